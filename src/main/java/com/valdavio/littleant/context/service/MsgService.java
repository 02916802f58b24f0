/*
 * Runs as a background Android service that opens a websocket session for the logged-in user and
 * turns each pushed protocol into local storage changes, badge counts, notifications, sounds and
 * acknowledgements. onCreate builds the connect handshake and registers the service as a listener
 * on the shared MsgConnection. onMessage routes each command either to a handler of its own or
 * through controlMessageLuoji, which switches a second time on the command stored inside the
 * Message. Live messages are acknowledged one at a time with "messageRecievedResponse", while
 * offline batches from messageList are acknowledged once, together, after replay. A socket error
 * flags a forced reboot and stops the service, and onDestroy disconnects and unregisters.
 */
package com.valdavio.littleant.context.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.AudioUtils;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.EXAudioPlayer;
import com.valdavio.littleant.utils.ForceRebootUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ConnectedProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnWSListener so MsgConnection delivers parsed protocols and connection events here;
 * onBind returns null, so the service is only started and never bound.
 */
public class MsgService extends Service implements OnWSListener {

    /**
     * Set in onCreate and read only by vibrate().
     */
    private Vibrator vibrator;

    @SuppressLint ("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Drops any earlier registration of this instance on the singleton connection before it is
        // added again below.
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
        LoginUser loginUsers = App.getInstance(getApplicationContext()).getLoginUsers();
        // With no logged-in user, nothing connects and no listener is added, so the service stays
        // idle.
        if (loginUsers != null) {
            long userId = loginUsers.getColUid();
            String password = App.getInstance(getApplicationContext()).getLoginUsers().getColPasswd();
            ConnectedProtocol protocol = new ConnectedProtocol(userId, password);
            // machineType tells the server whether the client is a real device or an emulator, as
            // reported by App.isSimulator.
            if (!App.getInstance(this).isSimulator()) {
                protocol.put("machineType", "android");
            } else {
                protocol.put("machineType", "simulator");
            }
            // The same stored id is sent on every connect; see getDeviceUUID.
            protocol.put("machine", getDeviceUUID(getApplicationContext()));
            // getVersion returns the int versionCode; appending "" and parsing as a double turns a
            // code of 42 into 42.0, and a failed lookup into 0.0.
            protocol.put("version", Double.parseDouble(getVersion() + ""));
            MsgConnection.getInstance(getApplicationContext()).connect(App.MESSAGE_WS_URL, protocol);
            MsgConnection.getInstance(getApplicationContext()).addWSListener(this);
        }
    }

    /**
     * Reads versionCode from this app's own PackageInfo; any lookup failure is printed and the
     * method returns 0.
     */
    public int getVersion() {
        int code = 0;
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates a random UUID on the first call and keeps it in the private "deviceUUID"
     * preferences, so later calls return the same value until app data is cleared. commit() writes
     * synchronously, so the value is stored before it is returned. The method is static, so
     * callers need only a Context.
     */
    public static String getDeviceUUID(Context context) {

        SharedPreferences mShare = context.getSharedPreferences("deviceUUID", Context.MODE_PRIVATE);
        String uuid = mShare.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            mShare.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        // Commands "message", "userChangeAvatar", "friendPraiseTopic", "friendCommentTopic",
        // "redEnvelopesStatusChange" and "dissolutionChatGroup" only pull out the "message" object
        // and pass it on with acknowledgement enabled. controlMessageLuoji then branches on
        // Message.getCommand(), so the inner command picks the handler. A missing message object
        // is ignored.
        String command = protocol.getCommand();
        // The server's reply that the handshake was accepted.
        if (command.equals("messagerConnect")) {
            onMessagerConnected();
        } else if (command.equals("messageList")) {
            onMessageList(protocol);
        } else if (command.equals("message")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals("userChangeAvatar")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals("friendPraiseTopic")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals("friendCommentTopic")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals("redEnvelopesStatusChange")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals(MessageProtocol.Command_notify_class_opend)) {
            Message chat = new Message();
            chat.setCommand(MessageProtocol.Command_notify_class_opend);
            // The class-open notification is shown only when the user is not in a class, or is in
            // a video class; NotificationUtils receives the raw protocol.
            if (!App.getInstance(getApplicationContext()).isInclass() || App.getInstance(getApplicationContext()).isInVideoClass()) {
                NotificationUtils.notifyClassOpenNtification(getApplicationContext(), protocol);
            }
        } else if (command.equals("dissolutionChatGroup")) {
            Message chat = protocol.getObject("message", Message.class);
            if (chat != null) {
                controlMessageLuoji(chat, true, protocol);
            }
        } else if (command.equals("message_read")) {
            // Top-level read receipts; passing true only changes the debug log line.
            updateMessageReadState(protocol, true);
        } else if (command.equals("clear_messages")) {
            // Wipes every stored message through BusinessService; nothing is acknowledged.
            removeBussinessMessages();
        }
    }

    private void removeBussinessMessages() {
        BusinessService.getInstance(getApplicationContext()).clearAllMessages();
    }

    /**
     * Shows the notification even during batch replay, when the flag is false, but acknowledges
     * only live pushes. The list always holds exactly one entry, so the send always happens when
     * the flag is set.
     */
    private void onFriendCommentTopic(Message message, boolean sendRecievedToServer) {
        NotificationUtils.showMessageNotification(getApplicationContext(), message);
        if (sendRecievedToServer) {
            MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
            List<String> uuids = new ArrayList<>();
            uuids.add(message.getUuid());
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * Same flow as onFriendCommentTopic: notify every time, acknowledge only when live.
     */
    private void onFriendPraiseTopic(Message message, boolean sendRecievedToServer) {
        NotificationUtils.showMessageNotification(getApplicationContext(), message);
        if (sendRecievedToServer) {
            MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
            List<String> uuids = new ArrayList<>();
            uuids.add(message.getUuid());
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * For another user's change, acknowledges when live and stores the message content as that
     * user's new avatar. For the logged-in user's own change, no acknowledgement is sent; instead
     * the stored copy of the message takes the server's state and createTime.
     */
    private void onUserChangeAvatar(Message message, boolean sendRecievedToServer) {
        Users users = message.getFromUser();
        if (users.getColUid() != App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
            if (sendRecievedToServer) {
                MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                List<String> uuids = new ArrayList<>();
                uuids.add(message.getUuid());
                pro.put("uuids", uuids);
                if (uuids.size() > 0) {
                    MsgConnection.getInstance(getApplicationContext()).send(pro);
                }
            }
            BusinessService.getInstance(getApplicationContext()).updateUserAvatar(users.getColUid(), message.getContent());
        } else {
            BusinessService.getInstance(getApplicationContext()).updateMessageState(message.getUuid(), message.getState());
            BusinessService.getInstance(getApplicationContext()).updateMessageCreateTime(message.getUuid(), message.getCreateTime());
        }
    }


    /**
     * Messages with no sender are dropped. A message from someone else is saved, may raise a
     * notification, is acknowledged when live and adds to the unread badge. The logged-in user's
     * own message goes through saveOrUpdateMessage and is acknowledged only when that creates a
     * new row, so an echo of a message already stored here is not acknowledged.
     */
    private void onChatMessage(final Message message, final boolean sendRecieveStateToServer, JsonProtocol protocol) {

        Users users = message.getFromUser();
        if (users != null) {
            if (users.getColUid() != App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                //保存消息并且更新user badge
                BusinessService.getInstance(getApplicationContext()).saveMessage(message);

                if (sendRecieveStateToServer) {
                    // During a class, or for a silent message, no notification is shown, but the
                    // message is still saved and acknowledged.
                    if (!App.getInstance(getApplicationContext()).isInclass() && !message.isSilence()) {
                        NotificationUtils.showMessageNotification(getApplicationContext(), message);
                    }

                    MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                    List<String> uuids = new ArrayList<>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }

                // Tip messages never add to badges. Direct messages count against the sender's
                // uid, and group messages against the group id from getToId. Both BadgeUtils and
                // SaveBadgeUtils are updated together, so the two counts stay aligned.
                if (message.getToType() == Message.TO_TYPE_USER) {
                    if (message.getShowType() != Message.SHOW_TYPE_TIP){
                        //消息数量角标
                        BadgeUtils.getInstance(getApplicationContext()).addUserMessageBadge(users.getColUid(), SaveBadgeUtils.TYPE_USER);
                        SaveBadgeUtils.getInstance(getApplicationContext()).updateBadgeCount(users.getColUid(), SaveBadgeUtils.TYPE_USER);
                    }
                } else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                    // Group messages whose sender type is "CHAT_GROUP_INFORMER" add no badge.
                    if (!message.getFromUser().getColUtype().equals("CHAT_GROUP_INFORMER")) {
                        if (message.getShowType() != Message.SHOW_TYPE_TIP){
                            BadgeUtils.getInstance(getApplicationContext()).addUserMessageBadge(message.getToId(), SaveBadgeUtils.TYPE_GROUP);
                            SaveBadgeUtils.getInstance(getApplicationContext()).updateBadgeCount(message.getToId(), SaveBadgeUtils.TYPE_GROUP);
                        }
                    }
                }
            } else {
                // onCreate fires when no stored copy existed; an update of an existing copy does
                // nothing further.
                BusinessService.getInstance(getApplicationContext()).saveOrUpdateMessage(message, new BusinessService.OnMessageCreateOrUpdateListener() {
                    @Override
                    public void onCreate() {
                        if (sendRecieveStateToServer) {
                            MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                            List<String> uuids = new ArrayList<>();
                            uuids.add(message.getUuid());
                            pro.put("uuids", uuids);
                            if (uuids.size() > 0) {
                                MsgConnection.getInstance(getApplicationContext()).send(pro);
                            }
                        }
                    }

                    @Override
                    public void onUpdate() {

                    }
                });
            }
        }

    }

    /**
     * Second dispatch, on the Message's own command. "robot_tip" messages and commands with no
     * matching branch are silently ignored. The flag is true for live pushes and false during
     * messageList replay, where onMessageList sends one combined acknowledgement instead.
     */
    private void controlMessageLuoji(Message message, boolean sendRecieveStateToServer, JsonProtocol protocol) {

        //私聊 群聊
        if (!message.getCommand().equals("robot_tip")) {
            if (message.getCommand().equals("message")) {
                onChatMessage(message, sendRecieveStateToServer, protocol);
            } else if (message.getCommand().equals("userChangeAvatar")) {
                onUserChangeAvatar(message, sendRecieveStateToServer);
            } else if (message.getCommand().equals("redEnvelopesStatusChange")) {
                onRedEnvelopesStatusChanged(message, sendRecieveStateToServer);
            } else if (message.getCommand().equals("friendCommentTopic")) {
                onFriendCommentTopic(message, sendRecieveStateToServer);
            } else if (message.getCommand().equals("friendPraiseTopic")) {
                onFriendPraiseTopic(message, sendRecieveStateToServer);
            } else if (message.getCommand().equals("retractMessage")) {
                // The content holds the uuid of the message to delete locally.
                String messageUuid = message.getContent();
                if (messageUuid != null) {
                    BusinessService.getInstance(getApplicationContext()).deleteMessage(messageUuid);
                }
            } else if (message.getCommand().equals("message_read")) {
                // The content is itself a JSON protocol string. It is parsed and applied like a
                // top-level read receipt, with isProtocol false. The acknowledgement is sent
                // whatever the content holds.
                String uuid = message.getContent();
                if (sendRecieveStateToServer) {
                    MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                    List<String> uuids = new ArrayList<>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }
                if (uuid != null) {
                    JsonProtocol jsonProtocol = JSONObject.parseObject(uuid, JsonProtocol.class);
                    if (jsonProtocol != null) {
                        updateMessageReadState(jsonProtocol, false);
                    }
                }
            } else if (message.getCommand().equals("user_punished")) {
                // The content is JSON carrying punishedUserId. That user's messages are deleted,
                // and then every badge count is cleared, not only that user's.
                String user = message.getContent();
                JSONObject json = JSONObject.parseObject(user, JSONObject.class);
                long userId = json.getLong("punishedUserId");
                BusinessService.getInstance(getApplicationContext()).deleteMessage(userId);

                //clear redpoint
                SaveBadgeUtils.getInstance(getApplicationContext()).clearBadgeCount();
                BadgeUtils.getInstance(getApplicationContext()).clearMessageBadge();
            } else if (message.getCommand().equals("dissolutionChatGroup")) {
                onDissolutionChatGroup(message, sendRecieveStateToServer);
            } else if (message.getCommand().equals("biu_message")) {
                // Biu messages are acknowledged before their content is parsed.
                if (sendRecieveStateToServer) {
                    MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                    List<String> uuids = new ArrayList<>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }

                // The content is parsed as a Biu. Its id is linked to the stored message named by
                // getMessageUUID, and a ding notification is shown unless the message is silent.
                // Only a biu from another user adds a biu badge and plays the ding sound, and the
                // sound is skipped when message prompts are closed.
                Biu biu = JSONObject.parseObject(message.getContent(), Biu.class);
                if (biu != null && biu.getUser() != null) {
                    BusinessService.getInstance(getApplicationContext()).updateMessageBiuId(biu.getMessageUUID(), biu.getId());
                    if (!message.isSilence()) {
                        NotificationUtils.notificationDing(getApplicationContext(), biu);
                    }
                    if (biu.getUser().getColUid() != App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                        SaveBadgeUtils.getInstance(getApplicationContext()).updateBadgeCount(biu.getId(), SaveBadgeUtils.TYPE_BIU);
                        if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
                            playBiuVoice();
                        }
                    }
                }
            } else if (message.getCommand().equals("COMMAND_DELETE_RECENT_MESSAGE")) {
                // The content is a JSON array of messages. A direct-chat entry is deleted only
                // when both its sender and recipient are present. A group entry clears that whole
                // group's messages by group id. Entries of any other toType are skipped.
                String jsonList = message.getContent();
                List<Message> message5 = JSONObject.parseArray(jsonList, Message.class);
                if (message5 != null && message5.size() != 0) {
                    for (int i = 0; i < message5.size(); i++) {
                        if (message5.get(i).getToType() == Message.TO_TYPE_USER) {
                            if (message5.get(i).getFromUser() != null) {
                                if (message5.get(i).getToUser() != null) {
                                    BusinessService.getInstance(getApplicationContext()).deleteMessageUser(message5.get(i));
                                }
                            }
                        } else if (message5.get(i).getToType() == Message.TO_TYPE_CHAT_GROUP) {
                            if (message5.get(i).getToChatGroup() != null) {
                                BusinessService.getInstance(getApplicationContext()).deleteChatGroupMessage(message5.get(i).getToChatGroup().getChatGroupId());
                            }
                        }
                    }
                }
            } else if (message.getCommand().equals("COMMAND_DELETE_RECORD_MESSAGE")) {
                // Deletes each listed message individually; an empty or unparsable list does
                // nothing.
                String jsonList = message.getContent();
                List<Message> message5 = JSONObject.parseArray(jsonList, Message.class);
                if (message5 != null && message5.size() != 0) {
                    for (int i = 0; i < message5.size(); i++) {
                        BusinessService.getInstance(getApplicationContext()).deleteMessage(message5.get(i));
                    }
                }
            }
        }

    }

    /**
     * Reads readState and readUserCount from the top level of the protocol and the target uuid
     * from its "message" object, then stores both numbers on the matching local message.
     */
    public void updateMessageReadState(JsonProtocol protocol, boolean isProtocol) {
        int readState = protocol.getObject("readState", Integer.class);
        int readUserCount = protocol.getObject("readUserCount", Integer.class);
        Message message = protocol.getObject("message", Message.class);
        if (message != null) {
            Log.d("xgw2", "未读消息:::::::::" + message.getUuid() + isProtocol);
            BusinessService.getInstance(getApplicationContext()).updateMessageReadState(message.getUuid(), readState, readUserCount);
        }
    }

    /**
     * Plays R.raw.chat_voice once through AudioUtils and ignores every playback callback;
     * onMessageList uses it to sound once per offline batch.
     */
    private void playChatVoice() {
        AudioUtils.getInstance().startPlay(getApplicationContext(), R.raw.chat_voice, new AudioUtils.AudioPlayListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSeekComplete() {

            }
        });
    }

    /**
     * Plays R.raw.ding_voice for an incoming biu, with no callback handling.
     */
    private void playBiuVoice() {
        AudioUtils.getInstance().startPlay(getApplicationContext(), R.raw.ding_voice, new AudioUtils.AudioPlayListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSeekComplete() {

            }
        });
    }

    /**
     * The content is ChatGroup JSON. The group is deleted locally, its badge is removed from both
     * trackers, and a live push is acknowledged. A message with null content does nothing and is
     * not acknowledged.
     */
    private void onDissolutionChatGroup(Message message, boolean sendRecieveStateToServer) {
        if (message != null && message.getContent() != null) {
            String groupJson = message.getContent();
            ChatGroup chatGroup = JSON.parseObject(groupJson, ChatGroup.class);
            long id = chatGroup.getChatGroupId();
            BusinessService.getInstance(getApplicationContext()).deleteChatGroup(id);

            //群聊清除角标
            BadgeUtils.getInstance(getApplicationContext()).removeUserMessageBadge(id, SaveBadgeUtils.TYPE_GROUP);
            SaveBadgeUtils.getInstance(getApplicationContext()).removeBadgeCount(id, SaveBadgeUtils.TYPE_GROUP);

            if (sendRecieveStateToServer) {
                MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                List<String> uuids = new ArrayList<>();
                uuids.add(message.getUuid());
                pro.put("uuids", uuids);
                if (uuids.size() > 0) {
                    MsgConnection.getInstance(getApplicationContext()).send(pro);
                }
            }
        }
    }

    /**
     * Updates the stored envelope by the envelope's own uuid and status, while the acknowledgement
     * carries the message uuid. When the envelope is missing, nothing is stored or acknowledged.
     */
    private void onRedEnvelopesStatusChanged(Message message, boolean sendRecievedToServer) {

        if (message != null) {
            RedEnvelopes redEnvelopes = message.getRedEnvelopes();
            if (redEnvelopes != null) {
                BusinessService.getInstance(getApplicationContext()).updateRedEnvelopesState(redEnvelopes.getUuid(), redEnvelopes.getStatus());
                if (sendRecievedToServer) {
                    MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
                    List<String> uuids = new ArrayList<>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }
            }
        }
    }

    /**
     * Handles the offline backlog. It first refreshes contacts with an empty request. Only the
     * first message decides whether the chat sound plays: it must be a "message" while the user is
     * not in a class, and prompts must be open. Each message is then replayed without its own
     * acknowledgement, and finally one response lists every non-null uuid; three messages with one
     * null send two uuids. Chat messages raise no notifications during replay, but friend comment
     * and praise messages still do.
     */
    private void onMessageList(JsonProtocol protocol) {
        BusinessService.getInstance(getApplicationContext()).getUserContacts(new ObjectRequest<>());
        List<Message> unreadMessages = protocol.getArray("messages", Message.class);
        if (unreadMessages != null && unreadMessages.size() != 0) {
            if (unreadMessages.get(0) != null && unreadMessages.get(0).getCommand().equals("message") && !App.getInstance(getApplicationContext()).isInclass()) {
                if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
                    playChatVoice();
                }
            }

            for (Message msg : unreadMessages) {
                if (msg != null) {
                    controlMessageLuoji(msg, false, protocol);
                }
            }
            MessageProtocol pro = new MessageProtocol("messageRecievedResponse");
            List<String> uuids = new ArrayList<>();
            for (Message msg : unreadMessages) {
                if (msg != null) {
                    uuids.add(msg.getUuid());
                }
            }
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * Order on each confirmed connect: revalidate credentials first, then resend messages left in
     * the sending state.
     */
    private void onMessagerConnected() {
        validateAccessToken();

        reSendMessageOfSendingState();
    }

    /**
     * Sends the stored password under "validateAccessToken"; does nothing when no user is logged
     * in.
     */
    private void validateAccessToken() {
        LoginUser user = App.getInstance(getApplicationContext()).getLoginUsers();
        if (user != null) {
            MessageProtocol protocol = new MessageProtocol("validateAccessToken");
            protocol.put("password", user.getColPasswd());
            MsgConnection.getInstance(getApplicationContext()).send(protocol);
        }
    }

    /**
     * Asks BusinessService for stored messages matching state 0 and resends each one under its own
     * command. The protocol class follows the attachment type. Messages whose attachment has any
     * other type are not resent.
     */
    private void reSendMessageOfSendingState() {
        BusinessService.getInstance(getApplicationContext()).getMessagesByState(new ObjectRequest<Message, QXResponse<List<Message>>>() {

            @Override
            public void onResponse(QXResponse<List<Message>> response) {
                List<Message> messages = response.getResult();
                if (messages != null && messages.size() > 0) {
                    for (Message msg : messages) {
                        MessageAttachMent attachMent = msg.getAttachment();
                        if (attachMent != null) {
                            // 1: image attachment, 2: audio attachment
                            if (attachMent.getType() == 1) {
                                ImageMessageProtocol pt = new ImageMessageProtocol(msg.getCommand());
                                pt.put("message", msg);
                                MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                            } else if (attachMent.getType() == 2) {
                                AudioMessageProtocol pt = new AudioMessageProtocol(msg.getCommand());
                                pt.put("message", msg);
                                MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                            }
                        } else {
                            MessageProtocol pt = new MessageProtocol(msg.getCommand());
                            pt.put("message", msg);
                            MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * Following Android's Vibrator pattern format: wait 100 ms, vibrate 280 ms, pause 100 ms,
     * vibrate 280 ms; -1 means play once, with no repeat.
     */
    private void vibrate() {
        long[] pattern = {100, 280, 100, 280};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void onConnect(boolean isReconnet) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onWarn(String warn) {

    }

    /**
     * Marks a forced reboot through ForceRebootUtils, then stops the service, which leads to
     * onDestroy tearing the connection down.
     */
    @Override
    public void onError(String error) {
        ForceRebootUtils.getInstance(getApplicationContext()).setForceReboot(true);
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onDestroy() {
        // Stops any EXAudioPlayer playback, closes the socket and unregisters, so the shared
        // connection no longer calls back into this destroyed service.
        super.onDestroy();
        EXAudioPlayer.getInstance().stopPlay();
        MsgConnection.getInstance(getApplicationContext()).disconnect();
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
    }
}
