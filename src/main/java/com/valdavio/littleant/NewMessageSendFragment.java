/*
 * Shares a link with chosen contacts through the message connection. The constructor fills in a
 * default cover and title when they are blank, and onActivityPrepared shows the title and cover
 * preview and wires the send button. On send, each contact gets its own message carrying the typed
 * text and a type-4 attachment holding the link, cover and title. Contacts of type 0 are sent to
 * as users, skipping the logged-in user, and contacts of type 1 as chat groups. After a fixed 150
 * ms delay the loading state is cleared, a success toast is shown and the fragment finishes,
 * without waiting for any delivery result.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class NewMessageSendFragment extends BaseFragment {
    private String cover;
    private String title;
    private String link;

    /**
     * Blank means null or only whitespace; the default cover is a fixed icon path under
     * App.SERVER_ROOT. The link itself gets no default.
     */
    public NewMessageSendFragment(String cover, String title, String link, List<ShareUser> contacts) {
        this.cover = cover;
        this.title = title;
        this.link = link;
        this.contacts = contacts;
        if (cover == null || cover.trim().equals("")) {
            this.cover = App.SERVER_ROOT + "/upload2/common/img/icon_links.png";
        }
        if (title == null || title.trim().equals("")) {
            this.title = "这是一个链接";
        }
    }

    /**
     * When null, tapping send does nothing: no loading, no messages and no finish.
     */
    private List<ShareUser> contacts;
    private EditText mEdit;
    private ImageView mCover;
    private TextView mContent;

    /**
     * Closes the soft keyboard before leaving so it does not stay open over the previous screen.
     */
    @Override
    public boolean back() {
        Utils.closeSoftKeyboard(getActivity());
        return super.back();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container without being attached, so the base fragment decides
        // where the view goes.
        View view = inflater.inflate(R.layout.message_send_layout, container, false);
        mEdit = (EditText) view.findViewById(R.id.edit);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mContent = (TextView) view.findViewById(R.id.content);
        return view;
    }


    @Override
    public String getTitle(Context context) {
        return "分享链接";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The right action-bar text is the send button; each tap builds fresh messages for every
        // contact.
        setRightText(ResUtils.getString(R.string.btn_text_send));
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contacts != null) {
                    showLoading();
                    for (ShareUser user : contacts) {
                        // Type 0 is a single user; contacts with no user, or whose colUid equals
                        // the logged-in user's, are skipped so the sender never messages
                        // themselves.
                        if (user.getType() == 0) {
                            Users toUsers = user.getUser();
                            if (toUsers != null && toUsers.getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                Message message = new Message();
                                message.setCommand("message");
                                message.setContent(mEdit.getText().toString());
                                message.setCreateTime(new Date(System.currentTimeMillis()));
                                message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                                message.setState(Message.STATE_SENDING);
                                message.setToType(Message.TO_TYPE_USER);
                                message.setToId(toUsers.getColUid());
                                message.setToUser(toUsers);
                                // A new random UUID per message gives each recipient's copy its
                                // own identity.
                                message.setUuid(UUID.randomUUID().toString());
                                MessageAttachMent att = new MessageAttachMent();
                                att.setAddress(link);
                                att.setCreateTime(new Date(System.currentTimeMillis()));
                                // Both branches build the same type-4 attachment; only the target
                                // fields differ (user id and user against chat group id and
                                // group).
                                att.setType(4);
                                att.setCover(cover);
                                att.setContent(title);
                                att.setUser(App.getInstance(getActivity()).getLoginUsers());
                                message.setAttachment(att);
                                MessageProtocol protocol = new MessageProtocol("message");
                                protocol.put("message", message);
                                MsgConnection.getInstance(getActivity()).send(protocol);
                                Log.d("xgw2", "Link::::::" + JSON.toJSONString(protocol));
                                Utils.closeSoftKeyboard(mEdit);

                            }
                        } else if (user.getType() == 1) {
                            ChatGroup chatGroup = user.getChatGroup();
                            if (chatGroup != null) {
                                Message message = new Message();
                                message.setCommand("message");
                                message.setContent(mEdit.getText().toString());
                                message.setCreateTime(new Date(System.currentTimeMillis()));
                                message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                                message.setState(Message.STATE_SENDING);
                                message.setToType(Message.TO_TYPE_CHAT_GROUP);
                                message.setToId(chatGroup.getChatGroupId());
                                message.setUuid(UUID.randomUUID().toString());
                                message.setToChatGroup(chatGroup);
                                MessageAttachMent att = new MessageAttachMent();
                                att.setAddress(link);
                                att.setCreateTime(new Date(System.currentTimeMillis()));
                                att.setType(4);
                                att.setCover(cover);
                                att.setContent(title);
                                att.setUser(App.getInstance(getActivity()).getLoginUsers());
                                message.setAttachment(att);
                                MessageProtocol protocol = new MessageProtocol("message");
                                protocol.put("message", message);
                                MsgConnection.getInstance(getActivity()).send(protocol);
                                Utils.closeSoftKeyboard(mEdit);

                            }
                        }
                    }//END for

                    // The success toast and finish follow a fixed 150 ms delay whatever happened
                    // to the sends, even when no contact matched either type.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtils.getInstance(getActivity()).show("分享成功");
                            finish();
                        }
                    },150);
                }
            }
        });
        // The preview shows the title and cover after the constructor's defaults, so the
        // placeholder title and icon appear when none were given.
        mContent.setText(title);
        App.getInstance(getActivity()).getBitmapUtils().display(mCover, cover);
    }
}
