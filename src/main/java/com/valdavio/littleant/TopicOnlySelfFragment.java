/*
 * Topic list that shows only the logged-in user's topics: it replaces the base list's data request
 * with a per-user query for the given page.
 */
package com.valdavio.littleant;

import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * 只看自己的话题
 */
public class TopicOnlySelfFragment extends TopicListFragment {

	@Override
	protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request,Pagination pagination) {
		LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
		// With no logged-in user nothing is sent, so the request never receives a response.
		if(loginUsers != null){
			String id = loginUsers.getColUid() + "";
			String page = pagination.getPageNo() + "";
			// The user id and page number are both sent as decimal strings built by concatenation.
			WebService.getInsance(getActivity()).getTopicsByUserId(request, id, page);
		}
		
	}
}
