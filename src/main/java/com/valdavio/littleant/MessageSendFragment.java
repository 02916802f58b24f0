/*
 * Composes and sends a shared link as a chat message, either to each chosen contact or to one chat
 * group. The two constructors store the link data and swap a blank cover or title for defaults.
 * onCreateContentView binds the views that onActivityPrepared later fills with the title and
 * cover. The Send action builds a Message with a link attachment and pushes it through
 * MsgConnection. After a 150 ms delay it dismisses loading, shows a toast and finishes.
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
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MessageSendFragment extends BaseFragment {

    private EditText mEdit;

    private ImageView mCover;

    private TextView mContent;

    private String cover;

    private String title;

    private String link;

    /**
     * Only one of contacts and chatGroup is set, depending on the constructor. The send handler
     * checks contacts first.
     */
    private List<? extends Contact> contacts;

    private ChatGroup chatGroup;

    /**
     * Contact variant. A cover that is null or whitespace, such as "  ", trims to "" and becomes
     * the default icon under App.SERVER_ROOT. A blank title becomes fixed default text, while link
     * is stored unchanged.
     */
    public MessageSendFragment(String cover, String title, String link,List<? extends Contact> contacts) {
        super();

        this.cover = cover;
        this.title = title;
        this.link = link;
        this.contacts = contacts;
        if(cover == null || "".equals(cover.trim())) {
            this.cover = App.SERVER_ROOT + "/upload2/common/img/icon_links.png";
        }
        if(title == null || "".equals(title.trim())){
            this.title = "这是一个链接";
        }
    }
    /**
     * Group variant, with the same cover and title defaults as the contact constructor.
     */
    public MessageSendFragment(String cover, String title, String link,ChatGroup chatGroup) {
        super();

        this.cover = cover;
        this.title = title;
        this.link = link;
        this.chatGroup = chatGroup;
        if(cover == null || "".equals(cover.trim())) {
            this.cover = App.SERVER_ROOT + "/upload2/common/img/icon_links.png";
        }
        if(title == null || "".equals(title.trim())){
            this.title = "这是一个链接";
        }
    }

    @Override
    public boolean back() {
        // Closes the soft keyboard before normal back handling.
        Utils.closeSoftKeyboard(getActivity());
        return super.back();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.message_send_layout, container, false);
        mEdit = (EditText) view.findViewById(R.id.edit);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mContent = (TextView) view.findViewById(R.id.content);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The right action-bar text becomes the Send button. Each tap builds the messages anew
        // from the current edit text.
        setRightText(ResUtils.getString(R.string.btn_text_send));
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contacts != null){
                    showLoading();
                    for (Contact contact : contacts) {
                        // Each contact is cast to Users, so the list must hold Users instances.
                        Users toUsers = (Users) contact;
                        // Recipients whose colUid matches the logged-in user's are skipped, so the
                        // sender does not message themself.
                        if(toUsers.getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
                            Message message = new Message();
                            message.setCommand("message");
                            message.setContent(mEdit.getText().toString());
                            message.setCreateTime(new Date(System.currentTimeMillis()));
                            message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                            message.setState(Message.STATE_SENDING);
                            message.setToType(Message.TO_TYPE_USER);
                            message.setToId(toUsers.getColUid());
                            message.setToUser(toUsers);
                            // Each recipient gets its own Message with a fresh random UUID. Three
                            // contacts yield three messages with three distinct ids.
                            message.setUuid(UUID.randomUUID().toString());
                            MessageAttachMent attachMent = new MessageAttachMent();
                            attachMent.setAddress(link);
                            attachMent.setCreateTime(new Date(System.currentTimeMillis()));
                            // The attachment holds the link as its address, the cover, and the
                            // title as its content. A new attachment is built for every message
                            // rather than shared.
                            attachMent.setType(4);
                            attachMent.setCover(cover);
                            attachMent.setContent(title);
                            attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
                            message.setAttachment(attachMent);
                            // The message is wrapped in a MessageProtocol under the key "message"
                            // and passed to send. Nothing in this loop waits for a reply.
                            MessageProtocol protocol = new MessageProtocol("message");
                            protocol.put("message",message);
                            MsgConnection.getInstance(getActivity()).send(protocol);
                            Log.d("xgw2","Link::::::" + JSON.toJSONString(protocol));
                            Utils.closeSoftKeyboard(mEdit);
                        }
                    }
                    // The toast and finish follow a fixed 150 ms delay, not any delivery result.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtils.getInstance(getActivity()).show("分享成功");
                            finish();
                        }
                    },150);
                }else{
                    // The group branch sends a single message. If chatGroup is null nothing is
                    // sent, but the delayed toast and finish still run.
                    if(chatGroup != null){
                        Message message = new Message();
                        message.setCommand("message");
                        message.setContent(mEdit.getText().toString());
                        message.setCreateTime(new Date(System.currentTimeMillis()));
                        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                        message.setState(Message.STATE_SENDING);
                        // Group messages carry the group id and ChatGroup as target and set no
                        // toUser.
                        message.setToType(Message.TO_TYPE_CHAT_GROUP);
                        message.setToId(chatGroup.getChatGroupId());
                        message.setUuid(UUID.randomUUID().toString());
                        message.setToChatGroup(chatGroup);
                        MessageAttachMent attachMent = new MessageAttachMent();
                        attachMent.setAddress(link);
                        attachMent.setCreateTime(new Date(System.currentTimeMillis()));
                        attachMent.setType(4);
                        attachMent.setCover(cover);
                        attachMent.setContent(title);
                        attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
                        message.setAttachment(attachMent);
                        MessageProtocol protocol = new MessageProtocol("message");
                        protocol.put("message",message);
                        MsgConnection.getInstance(getActivity()).send(protocol);
                        Utils.closeSoftKeyboard(mEdit);
                    }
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
       // The cover was already defaulted in the constructor, so the loader always gets a non-blank
       // address.
       mContent.setText(title);
       App.getInstance(getActivity())
               .getBitmapUtils()
               .display(mCover, cover);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "分享链接";
    }
}
