/*
 * Topic list variant that fetches topics through the type-based query, sending the logged-in
 * user's id, a fixed second value and the current page.
 */
package com.valdavio.littleant;

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * 话题老师列表
 */
public class TopicOnlyTeacherListFragment extends TopicListFragment {

	@Override
	protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request,Pagination pagination) {
		// Nothing is requested while no user is logged in.
		if (App.getInstance(getActivity()).getLoginUsers() == null) {
			return;
		}
		String ident = App.getInstance(getActivity()).getLoginUsers().getColUid()+"";
		// Fixed value passed as the second query argument; it does not depend on the user.
		String studentUid = "1";
		String page = pagination.getPageNo()+"";
		WebService.getInsance(getActivity()).getTopicsByType(request, ident, studentUid, page);
	}
}
