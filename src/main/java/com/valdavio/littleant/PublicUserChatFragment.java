/*
 * Shows a one-to-one chat with a single user on top of PublicChatFragment. The constructor that
 * takes a user fills a MessageToType with the user target type, the user's uid and the user
 * object, and the base class reads it through onCreateMessageToType. Loading asks BusinessService
 * for user-to-user messages, and once the adapter holds messages it also passes the create time of
 * its first item.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

@SuppressLint("ValidFragment")
public class PublicUserChatFragment extends PublicChatFragment {

    private Users mChatUser;
    /**
     * Built once per instance and filled only by the user-taking constructor; setChatUser changes
     * mChatUser alone and leaves this target as it was.
     */
    private MessageToType mType = new MessageToType();

    public PublicUserChatFragment() {
        this.mChatUser = null;
    }

    public PublicUserChatFragment(Users chatUser) {
        this.mChatUser = chatUser;
        mType.setType(Message.TO_TYPE_USER);
        mType.setToId(mChatUser.getColUid());
        mType.setToUser(mChatUser);
    }

    public void setChatUser(Users mChatUser) {
        this.mChatUser = mChatUser;
    }

    public Users getChatUser() {
        return mChatUser;
    }


    @Override
    protected MessageToType onCreateMessageToType() {
        return mType;
    }

    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> messageCallback, Pagination pager) {
        // A missing or empty adapter means nothing is loaded yet, so only the user is sent;
        // otherwise item 0's create time goes along with the user.
        if (mAdapter == null || mAdapter.getCount() == 0)
            BusinessService.getInstance(getActivity()).getUser2UserMessages(messageCallback, mChatUser);
        else
            BusinessService.getInstance(getActivity()).getUser2UserMessages(messageCallback, mChatUser, mAdapter.getItem(0).getCreateTime());
    }

    @Override
    public String getTitle(Context context) {
        // A null user or a null context both fall back to the generic title.
        if (mChatUser == null)
            return "聊天";
        if (context == null)
            return "聊天";
        // Under isHanWangType the user named 蚂蚁君 is shown as 汉王, and every other user name is
        // shown unchanged.
        return BaseActivity.isHanWangType(context) ? (mChatUser.getUserName().equals("蚂蚁君") ? "汉王" : mChatUser.getUserName()) : mChatUser.getUserName();
    }

    @Override
    public void onClickPicture() {

    }
}
