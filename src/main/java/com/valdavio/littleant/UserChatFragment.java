package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;

/**
 * One-to-one chat (type 1, built from a Users or MessageUser) or group chat (type 4, built from a
 * ChatGroup). Sending, the input bar, voice and the list all live in ChatFragment; this class only
 * fixes the target and loads the history.
 */
@SuppressLint("ValidFragment")
public class UserChatFragment extends ChatFragment {

    private Users mChatUser;
    private ChatGroup mChatGroup;
    private MessageToType mType = new MessageToType();

    /**
     * Leaves the target empty. Subclasses such as QuizChatFragment set it through setChatUser or
     * their own onCreateMessageToType.
     */
    public UserChatFragment() {
    }

    /**
     * chatUser must be non-null. The target is type 1 with the user's uid as its id.
     */
    public UserChatFragment(Users chatUser) {
        setChatUser(chatUser);
    }

    /**
     * chatGroup must be non-null. The target is type 4 with the group id as its id.
     */
    public UserChatFragment(ChatGroup chatGroup) {
        this.mChatGroup = chatGroup;
        mType.setType(Message.TO_TYPE_CHAT_GROUP);
        mType.setToId(chatGroup.getChatGroupId());
        mType.setChatGroup(chatGroup);
    }

    /**
     * Makes this a one-to-one chat with chatUser.
     */
    public void setChatUser(Users chatUser) {
        this.mChatUser = chatUser;
        mType.setType(Message.TO_TYPE_USER);
        mType.setToId(chatUser.getColUid());
        mType.setToUser(chatUser);
    }

    /**
     * Null for a group chat.
     */
    public Users getChatUser() {
        return mChatUser;
    }

    /**
     * The group id for a group chat, 0 for a one-to-one chat.
     */
    public long getToId() {
        return mChatGroup == null ? 0 : mType.getToId();
    }

    @Override
    protected MessageToType onCreateMessageToType() {
        return mType;
    }

    /**
     * A one-to-one chat shows the right logo for every user type (the base screen shows it only to
     * teachers and students); ChatFragment's click on it opens the note menu with the partner's
     * chat record.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (mType.getType() == Message.TO_TYPE_USER && getRightLogo().getVisibility() != View.VISIBLE) {
            setRightLogo(R.drawable.icon_add_white);
        }
    }

    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> messageCallback, Pagination pager) {
        // An empty list loads the latest messages. Otherwise the first item's create time is the
        // paging anchor, so each call fetches the page before the oldest message shown.
        if (mChatGroup != null) {
            if (mAdapter == null || mAdapter.getCount() == 0)
                BusinessService.getInstance(getActivity()).getChatGroupMessages(messageCallback, mChatGroup.getChatGroupId());
            else
                BusinessService.getInstance(getActivity()).getChatGroupMessages(messageCallback, mChatGroup.getChatGroupId(), mAdapter.getItem(0).getCreateTime());
        } else if (mChatUser != null) {
            if (mAdapter == null || mAdapter.getCount() == 0)
                BusinessService.getInstance(getActivity()).getUser2UserMessages(messageCallback, mChatUser);
            else
                BusinessService.getInstance(getActivity()).getUser2UserMessages(messageCallback, mChatUser, mAdapter.getItem(0).getCreateTime());
        }
    }

    @Override
    public String getTitle(Context context) {
        if (mChatGroup != null)
            return mChatGroup.getName();
        if (mChatUser != null)
            return mChatUser.getUserName();
        return "聊天";
    }

    /**
     * The group settings screen broadcasts changeGroupName after a rename; a group chat shows the
     * new name at once. Everything else goes to ChatFragment.
     */
    @Override
    public void onReceive(JsonProtocol data) {
        if (data.getCommand().equals("changeGroupName")) {
            if (mChatGroup != null && data.get("groupName") != null) {
                setTitle((String) data.get("groupName"));
            }
        } else {
            super.onReceive(data);
        }
    }
}
