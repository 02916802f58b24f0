/*
 * Shows the signed-in user's recent conversations as a list, with one row per private chat or chat
 * group, sorted newest first. On startup it asks BusinessService for contacts, then for recent
 * messages, fills the adapter and only then registers with the shared message connection. After
 * that, pushed messages reach onMessage and go through updateRecent, which replaces the row for
 * the same conversation or adds a new row. A long press enters a multi-select delete mode whose
 * state is shared by deleteStatus, mChechedSubjects and a delete bar placed in the action bar.
 * Confirming a delete sends the selected uuids to WebService and removes local records and rows
 * only once the server reports success.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.SaveChatDraftUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.keyboard.utils.TextBrowUtils;
import com.utils.ExUploadImageUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for four sources, each wired in a different place: socket messages are
 * registered in startMsgService, list clicks in onCreateContentView, delete-bar buttons in
 * showDeleteActionBar, and in-app broadcasts in onActivityPrepared.
 */
public class RecentChatFragment extends PagerItemFragment implements OnWSListener, AdapterView.OnItemClickListener,
        View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {

    private RecentChatAdapter mAdapter;
    private ListView mList;
    /**
     * Rows selected in delete mode, keyed by message uuid. The LinkedHashMap keeps the order of
     * selection, and getDeleteId sends the ids in that order. Each row's check box state is read
     * from containsKey at bind time, so the map has to be cleared whenever delete mode ends or the
     * old ticks reappear.
     */
    private Map<String, Message> mChechedSubjects = new LinkedHashMap<String, Message>();
    private List<Users> userContacts = new ArrayList<Users>();

    /**
     * Holds a DeleteBaseInterface status constant; it stays 0 until the mode first changes, and
     * onItemClick treats 0 the same as the normal status.
     */
    private int deleteStatus;
    /**
     * Switches between normal and delete mode by updating deleteStatus and adding or removing the
     * delete bar; it is built in onActivityPrepared.
     */
    private DeleteBaseInterface deleteBaseInterface;
    /**
     * Inflated lazily on the first showDeleteActionBar call and then reused; each mode change adds
     * it to or removes it from actionBar.
     */
    private View deleteActionBar;
    private LinearLayout delete_more;
    /**
     * Taken from getActionBar every time the delete bar is shown; dismissDeleteActionBar removes
     * the bar from whichever group was captured last.
     */
    private ViewGroup actionBar;

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    /**
     * Builds only the list view; the adapter and deleteBaseInterface are attached later in
     * onActivityPrepared, and the listeners set here rely on both being present when they fire.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.recent_chat_layout, container, false);
        mList = (ListView) mRootView.findViewById(R.id.list);
        // 设置分割线高度
        mList.setDividerHeight(0);
        mList.setOnItemClickListener(this);
        // A long press starts delete mode with the pressed row already selected. It does nothing
        // while App reports isInclass or while delete mode is already on, so the delete bar is
        // never added twice.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!App.getInstance(getActivity()).isInclass() && getDeleteStatus() != DeleteBaseInterface.DELETE_DELETE_STATUS) {
                    deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
                    mChechedSubjects.put(mAdapter.getItem(position).getUuid(), mAdapter.getItem(position));
                    // Tells other receivers of the "delete_status" broadcast that delete mode has
                    // started; back() sends the same command with status 7 when the mode ends.
                    JsonProtocol jsonProtocol = new JsonProtocol("delete_status");
                    jsonProtocol.put("status", 8);
                    sendBroadcast(jsonProtocol);
                    // Redraws so every row shows its check box and the pressed row appears ticked.
                    mAdapter.notifyDataSetChanged();
                }

                // Returns true in every branch, which consumes the press so the regular item click
                // does not also fire.
                return true;
            }
        });
        return mRootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        addOnBroadcastRecieverListener(this);
        // This anonymous subclass re-sorts the data before each redraw, so every add, remove or
        // refresh path ends in newest-first order, and it switches the empty view on or off by row
        // count.
        mAdapter = new RecentChatAdapter() {
            public void notifyDataSetChanged() {
                // Sorts the adapter's own list in place by create time, descending; for example,
                // times 100, 300 and 200 end up as 300, 200, 100. A message with no create time
                // compares as equal to every other.
                Collections.sort(getDatas(), new Comparator<Message>() {
                    @Override
                    public int compare(Message m1, Message m2) {
                        int i = 0;
                        if (m1 != null && m2 != null && m1.getCreateTime() != null && m2.getCreateTime() != null) {
                            if (m1.getCreateTime().getTime() > m2.getCreateTime().getTime())
                                i = -1;
                            else if (m1.getCreateTime().getTime() < m2.getCreateTime().getTime())
                                i = 1;
                        }
                        return i;
                    }
                });
                super.notifyDataSetChanged();
                // showEmptyView displays the text from onCreateEmptyMessage.
                if (getCount() == 0) {
                    showEmptyView();
                } else {
                    dismissEmptyView();
                }
            }
        };
        mList.setAdapter(mAdapter);
        // 获取通讯录-》获取最近消息
        BusinessService.getInstance(getActivity()).getUserContacts(
                new ObjectRequest<Users, QXResponse<List<Users>>>() {
                    @Override
                    public void onRequestStart() {
                        // 显示对话框
                        showLoading();
                    }

                    // The contact list in this response is not stored. Whether contacts load or
                    // fail, recent messages are fetched next, and the message service starts only
                    // after they arrive, so pushed updates are applied on top of the initial rows.
                    @Override
                    public void onResponse(QXResponse<List<Users>> response) {
                        // 关闭对话框
                        dismissLoading();
                        // 获取最近消息
                        BusinessService.getInstance(getActivity()).getRecentMessages(
                                new ObjectRequest<Message, QXResponse<List<Message>>>() {
                                    @Override
                                    public void onRequestStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onResponse(QXResponse<List<Message>> response) {
                                        dismissLoading();
                                        mAdapter.addAll(response.getResult());
                                        // Called from inside the callback because the socket
                                        // listener must register after the first rows are in the
                                        // adapter.
                                        startMsgService();
                                    }
                                });
                    }

                    // Mirrors the success path so the recent list still loads when the contact
                    // request fails.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // 获取最近消息
                        BusinessService.getInstance(getActivity()).getRecentMessages(
                                new ObjectRequest<Message, QXResponse<List<Message>>>() {
                                    @Override
                                    public void onRequestStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onResponse(QXResponse<List<Message>> response) {
                                        dismissLoading();
                                        mAdapter.addAll(response.getResult());
                                        startMsgService();
                                    }
                                });
                    }
                });

        deleteBaseInterface = new DeleteBaseInterface() {
            @Override
            public void deleteStatus(int status) {
                // Any status other than DELETE_NORMAL_STATUS, not only DELETE_DELETE_STATUS, puts
                // the fragment into delete mode and shows the bar.
                if (status == DeleteBaseInterface.DELETE_NORMAL_STATUS) {
                    setDeleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);
                    dismissDeleteActionBar();
                } else {
                    setDeleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
                    showDeleteActionBar();
                }
            }

            @Override
            public void deleteNum(int num) {

            }
        };

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * The text showEmptyView displays when the adapter has no rows.
     */
    @Override
    protected String onCreateEmptyMessage() {
        return "你还没有聊天记录哦";
    }

    // 连接消息提醒
    private void startMsgService() {
        // Guards the asynchronous callback, because the activity may be gone or finishing by the
        // time recent messages arrive.
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity()))
            return;
        // Starts MsgService and adds this fragment to the singleton MsgConnection so pushes reach
        // onMessage; onDestroy removes it again.
        Intent intent = new Intent(getActivity(), MsgService.class);
        getActivity().startService(intent);
        MsgConnection.getInstance(getActivity()).addWSListener(this);
    }

    /**
     * Unregisters from the singleton connection so that messages arriving later are not delivered
     * to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    /**
     * Fetches recent messages again, without a loading indicator, and replaces every row through
     * clearAndAddAll. The "refreshRecent" broadcast and the COMMAND_DELETE_RECORD_MESSAGE push
     * both trigger it.
     */
    public void refreshRecent() {
        // 获取最近消息
        BusinessService.getInstance(getActivity()).getRecentMessages(
                new ObjectRequest<Message, QXResponse<List<Message>>>() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onResponse(QXResponse<List<Message>> response) {
                        mAdapter.clearAndAddAll(response.getResult());
                    }
                });
    }

    /**
     * Lets callers outside this class force a re-sort and redraw; the null check covers calls made
     * before onActivityPrepared has created the adapter.
     */
    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles four commands. "messageList" carries a batch, and each message has its own command.
     * "message" and "messageSend" each carry one message and both go to updateRecent, so received
     * and sent messages alike move their conversation to the top. "userChangeAvatar" refreshes
     * avatars.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(JsonProtocol protocol) {

        if ("messageList".equals(protocol.getCommand())) {
            List<Message> unreadMessages = protocol.getArray("messages", Message.class);
            if (unreadMessages != null && unreadMessages.size() > 0) {
                for (Message msg : unreadMessages) {
                    if (msg != null) {
                        // 接收普通消息
                        if ("message".equals(msg.getCommand())) {
                            updateRecent(msg);
                        } else if ("userChangeAvatar".equals(msg.getCommand())) {
                            changeAvatar(msg);
                        } else if (msg.getCommand().equals("dissolutionChatGroup")) {
                            updateRecent(msg);
                        } else if (msg.getCommand().equals("user_punished")) {
                            String content = msg.getContent();
                            JSONObject userImobject = JSONObject.parseObject(content, JSONObject.class);
                            // messageContent 为json 格式，需要传的参数为 punishedUserId
                            long punishedUserId = userImobject.getLong("punishedUserId");
                            // Matches are collected first and removed in one call afterwards, so
                            // the list is not changed while the indexed loop is still walking it.
                            ArrayList<Message> removeMessages = new ArrayList<>();
                            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                                if (mAdapter.getDatas().get(i).getFromUser().getColUid() == punishedUserId) {
                                    removeMessages.add(mAdapter.getDatas().get(i));
                                }
                            }
                            mAdapter.getDatas().removeAll(removeMessages);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else if ("message".equals(protocol.getCommand())) {
            Message message = protocol.getObject("message", Message.class);
            // Processes a single received message in the same way as a "message" entry inside a
            // batch.
            updateRecent(message);
        } else if ("messageSend".equals(protocol.getCommand())) {
            Message message = protocol.getObject("message", Message.class);
            updateRecent(message);
        } else if ("userChangeAvatar".equals(protocol.getCommand())) {
            Message msg = protocol.getObject("message", Message.class);
            changeAvatar(msg);
        }
    }

    /**
     * 改变头像
     */
    private void changeAvatar(Message msg) {
        // Nothing changes when the logged-in user is the one who changed avatar. Otherwise each
        // row where that user is the recipient or the sender gets the message content, which is
        // the new avatar address, written to both participants.
        if (msg.getFromUser() != null && msg.getToUser() != null) {
            if (msg.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                for (Message m : mAdapter.getDatas()) {
                    if (m.getToUser() == null)
                        continue;
                    // Both sides are overwritten because getView reads the recipient's avatar on
                    // rows the logged-in user sent and the sender's avatar on other rows, so the
                    // new picture shows whichever side the changed user is on.
                    if (m.getToUser().getColUid() == msg.getFromUser().getColUid()) {
                        m.getToUser().setAvatar(msg.getContent());
                        m.getFromUser().setAvatar(msg.getContent());
                    } else if (m.getFromUser().getColUid() == msg.getFromUser().getColUid()) {
                        m.getToUser().setAvatar(msg.getContent());
                        m.getFromUser().setAvatar(msg.getContent());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据消息更新最近聊天列表
     */
    protected void updateRecent(Message message) {

        // Rejects messages that cannot be shown as a row: those with no sender, a target id of 0
        // or less, a toType that is neither user nor group, a "robot_tip" or "retractMessage"
        // command, or a private target without a recipient. This guard runs before the command
        // branches below, so delete and punishment commands also need a sender and a positive
        // target to take effect.
        if (message.getFromUser() == null || message.getToId() <= 0
                || (message.getToType() != Message.TO_TYPE_USER && message.getToType() != Message.TO_TYPE_CHAT_GROUP) || message.getCommand().equals("robot_tip")
                || (message.getToType() == Message.TO_TYPE_USER && message.getToUser() == null)
                || message.getCommand().equals("retractMessage")) {
            return;
        }
        // A dissolution carries the group as ChatGroup JSON in its content, and the row for that
        // group id is removed. The break right after the removal ends the for-each before it
        // advances over the changed list, so only the first matching row goes.
        if (message.getCommand().equals("dissolutionChatGroup")) {
            // 群聊解散
            String content = message.getContent();
            ChatGroup chatGroup = JSON.parseObject(content, ChatGroup.class);
            if (chatGroup != null) {
                for (Message msg : mAdapter.getDatas()) {
                    if (msg.getToType() == Message.TO_TYPE_CHAT_GROUP && msg.getToId() == chatGroup.getChatGroupId()) {
                        mAdapter.remove(msg);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (message.getCommand().equals("user_punished")) {
            String content = message.getContent();
            JSONObject userImobject = JSONObject.parseObject(content, JSONObject.class);
            // messageContent 为json 格式，需要传的参数为 punishedUserId
            long punishedUserId = userImobject.getLong("punishedUserId");
            ArrayList<Message> removeMessages = new ArrayList<>();
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                if (mAdapter.getDatas().get(i).getFromUser().getColUid() == punishedUserId) {
                    removeMessages.add(mAdapter.getDatas().get(i));
                }
            }
            mAdapter.getDatas().removeAll(removeMessages);
            mAdapter.notifyDataSetChanged();
            return;

        }
        else if (message.getCommand().equals("COMMAND_DELETE_RECENT_MESSAGE")) {

            // The content is a JSON array of messages, and any row whose uuid equals one of them
            // is removed. For example, entries with uuids a and c against rows a, b and c leave
            // only b. When nothing matches, the method returns without a redraw.
            String content = message.getContent();
            List<Message> messages = null;
            messages =JSONObject.parseArray(content, Message.class);
            if (messages == null || messages.size() == 0) {
                return;
            }
            ArrayList<Message> removeMessages = new ArrayList<>();
            Message deleted = null;
            for (int i = 0; i < messages.size(); i++) {
                deleted = messages.get(i);
                for (int j = 0; j < mAdapter.getDatas().size(); j++) {
                    if (deleted.getUuid().equals(mAdapter.getDatas().get(j).getUuid())) {
                        removeMessages.add(mAdapter.getDatas().get(j));
                    }
                }
            }
            if (removeMessages.size() == 0) {
                return;
            }
            mAdapter.getDatas().removeAll(removeMessages);
            mAdapter.notifyDataSetChanged();
            return;
        }
        else if (message.getCommand().equals("COMMAND_DELETE_RECORD_MESSAGE")) {
            refreshRecent();
            return;
        }

        // Keeps one row per conversation. A row with the same uuid means the message is already
        // shown and nothing changes. A private row matches in either direction: a row from 5 to 9
        // matches a new message from 5 to 9 or from 9 to 5. A group row matches on group id. The
        // matched row is replaced by the new message; each branch returns right after removing, so
        // iteration never continues over the changed list.
        Message msg = null;
        for (Iterator<Message> iterator = mAdapter.getDatas().iterator(); iterator.hasNext(); ) {
            msg = iterator.next();
            if (msg.getUuid().equals(message.getUuid())) {
                return;
            } else if (msg.getToType() == message.getToType() && message.getToType() == Message.TO_TYPE_USER
                    && ((msg.getToId() == message.getToId() && msg.getFromUser().getColUid() == message
                    .getFromUser().getColUid())
                    || (msg.getFromUser().getColUid() == message.getToId() && msg.getToId() == message
                    .getFromUser().getColUid()))) {
                mAdapter.remove(msg);
                mAdapter.add(message, true);
                // onHiddenChanged(false) is used here only as a redraw, and the redraw re-sorts by
                // create time, so the row's final place follows its timestamp rather than its
                // insertion point.
                onHiddenChanged(false);
                return;
            } else if (msg.getToType() == message.getToType() && message.getToType() == Message.TO_TYPE_CHAT_GROUP
                    && msg.getToId() == message.getToId()) {
                mAdapter.remove(msg);
                mAdapter.add(message, true);
                onHiddenChanged(false);
                return;
            }
        }
        // No row exists for this conversation yet, so a new one is added, subject to the adapter's
        // own add filter.
        mAdapter.add(message, true);
        onHiddenChanged(false);
    }

    /**
     * The connection-state callbacks are left empty; the list reacts only to onMessage.
     */
    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {
    }

    @Override
    public void onConnect(boolean connected) {

    }

    /**
     * In normal mode, meaning status 0 or DELETE_NORMAL_STATUS, a tap opens the conversation; in
     * delete mode it toggles the row's selection.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // 选择删除的消息
        if (getDeleteStatus() == 0 || getDeleteStatus() == DeleteBaseInterface.DELETE_NORMAL_STATUS) {
            /**
             * 跳转到聊天界面
             */
            Message message = mAdapter.getItem(position);
            // A row with no sender, or a private row with no recipient, opens nothing.
            if (message.getFromUser() == null || ((message.getToType() == Message.TO_TYPE_USER && message.getToUser() == null)))
                return;

            // 私聊
            if (message.getToType() == Message.TO_TYPE_USER) {
                if (message.getFromUser() != null) {
                    // A sender of type "SGZH_WEB" opens a web page at PHONE_SERVICE_ROOT +
                    // "/gongzhonghao/show/" + sender id + "/" + own id. Every field of the content
                    // JSON except messageTip is appended as a URL-encoded query pair; for example,
                    // {"a":"x y","messageTip":"t"} adds "?a=x+y".
                    if (message.getFromUser().getColUtype().equals("SGZH_WEB")) {
                        try {
                            String content = message.getContent();
                            JSONObject userImobject = JSONObject.parseObject(content, JSONObject.class);
                            String urlContent = "";
                            for (Map.Entry<String, Object> entries : userImobject.entrySet()) {
                                if ("messageTip".equals(entries.getKey()))
                                    continue;
                                // The first pair starts with "?" and each later one with "&"; when
                                // messageTip is the only field, urlContent stays empty and no
                                // query is added.
                                if ("".equals(urlContent)) {
                                    urlContent += "?" + URLEncoder.encode(entries.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entries.getValue()), "UTF-8");
                                } else {
                                    urlContent += "&" + URLEncoder.encode(entries.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entries.getValue()), "UTF-8");
                                }
                            }
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/"
                                    + message.getFromUser().getColUid() + "/"
                                    + App.getInstance(getActivity()).getLoginUsers().getColUid() + urlContent) {
                                // Once the web page is destroyed, the sender's unread count is
                                // cleared in both SaveBadgeUtils and BadgeUtils, so the row's
                                // badge is gone after returning.
                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(
                                            message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                    BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
                                            message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                }
                            });
                            return;
                        } catch (Exception e) {
                            // If the content is not JSON or encoding throws, the same page opens
                            // without any query string.
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/"
                                    + message.getFromUser().getColUid() + "/"
                                    + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(
                                            message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                    BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
                                            message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                }
                            });
                            return;
                        }
                    } else if (message.getFromUser().getColUtype().equals("SGZH_NATIVE")) {

                        // A sender of type "SGZH_NATIVE" opens the native chat screen with that
                        // sender.
                        startFragment(new UserChatFragment(message.getFromUser()));
                        return;
                    }
                }

                // Only when the sender matched neither type is the recipient checked the same way;
                // the web page for a recipient never gets a query string.
                if (message.getToUser() != null) {
                    if (message.getToUser().getColUtype().equals("SGZH_WEB")) {
                        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/"
                                + message.getToUser().getColUid() + "/"
                                + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            @Override
                            public void onDestroy() {
                                super.onDestroy();
                                SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(
                                        message.getToUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
                                        message.getToUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                            }
                        });
                        return;
                    } else if (message.getToUser().getColUtype().equals("SGZH_NATIVE")) {
                        startFragment(new UserChatFragment(message.getToUser()));
                        return;
                    }
                }
            }
            // A group row opens the group chat only if the message carries its group object;
            // otherwise the tap does nothing.
            if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                ChatGroup toChatGroup = message.getToChatGroup();
                if (toChatGroup != null) {
                    startFragment(new UserChatFragment(message.getToChatGroup()));
                }

            } else {
                // For the remaining private rows, a sender or recipient of type "SGZH" opens the
                // public chat screen with the sender. Otherwise the chat opens with the party who
                // is not the logged-in user: if the recipient is self, the sender is the partner.
                if (message.getFromUser().getColUtype().equals("SGZH")
                        || message.getToUser().getColUtype().equals("SGZH")) {
                    startFragment(new PublicUserChatFragment(message.getFromUser()));
                } else {
                    if (message.getToType() == Message.TO_TYPE_USER) {
                        if (message.getToUser().getColUid() == App.getInstance(getActivity()).getLoginUsers()
                                .getColUid()) {
                            startFragment(new UserChatFragment(message.getFromUser()));
                        } else {
                            startFragment(new UserChatFragment(message.getToUser()));
                        }
                    }
                }
            }
        } else {
                // Toggles the row's selection by uuid; the redraw updates its check box.
                if (mChechedSubjects.containsKey(mAdapter.getItem(position).getUuid())) {
                    mChechedSubjects.remove(mAdapter.getItem(position).getUuid());
                } else {
                    mChechedSubjects.put(mAdapter.getItem(position).getUuid(), mAdapter.getItem(position));
                }
                mAdapter.notifyDataSetChanged();
            }
    }

    /**
     * Redraws each time the fragment becomes visible, because badges and drafts are read only at
     * bind time. updateRecent also calls this with false just to force a redraw.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter for recent messages. Its add methods drop messages that cannot render, and
     * getView builds the same row layout for private and group conversations, switching the
     * visible parts by toType.
     */
    public class RecentChatAdapter extends EXBaseAdapter<Message> {

        private static final int CHAT_TYPE_USER_CHAT = 0;
        private static final int CHAT_TYPE_GROUP_CHAT = 1;

        /**
         * Accepts only a message that has a sender and, for private messages, a positive target
         * id; other messages are dropped without notice, and first is passed on to the base add.
         */
        @Override
        public void add(Message data, boolean first) {
            if (data != null && data.getFromUser() != null
                    && (data.getToType() != Message.TO_TYPE_USER || data.getToId() > 0))
                super.add(data, first);
        }

        @Override
        public void addAll(List<Message> datas, boolean first) {
            // Removes null and invalid entries from the caller's own list before passing it on, so
            // the list passed in shrinks too. For example, [valid, null, private with toId 0]
            // becomes [valid]. A null or empty list is passed straight through.
            if (datas != null && datas.size() > 0) {
                List<Message> toBeRemoved = new ArrayList<Message>();
                for (Message data : datas) {
                    if (data == null || data.getFromUser() == null
                            || (data.getToType() == Message.TO_TYPE_USER && data.getToId() <= 0))
                        toBeRemoved.add(data);
                }
                datas.removeAll(toBeRemoved);
            }
            super.addAll(datas, first);
        }

        @Override
        public void addAll(Set<Message> datas) {
            if (datas != null && datas.size() > 0) {
                List<Message> toBeRemoved = new ArrayList<Message>();
                for (Message data : datas) {
                    if (data == null || data.getFromUser() == null
                            || (data.getToType() == Message.TO_TYPE_USER && data.getToId() <= 0))
                        toBeRemoved.add(data);
                }
                datas.removeAll(toBeRemoved);
            }
            super.addAll(datas);
        }

        @Override
        public int getItemViewType(int position) {
            Message item = getItem(position);
            return item.getToType() == Message.TO_TYPE_CHAT_GROUP ? CHAT_TYPE_GROUP_CHAT : CHAT_TYPE_USER_CHAT;
        }

        /**
         * Inflates one row and stores its child views in a ViewHolder tag, so recycled rows skip
         * the findViewById lookups.
         */
        private View buildUserChatView(ViewGroup parent) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_chat_item_layout,
                    parent, false);
            ViewHolder holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.badgeView = (TextView) convertView.findViewById(R.id.badger);
            holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
            holder.grid = (GridView) convertView.findViewById(R.id.gridView);
            holder.chatIconView = (ChatIconView) convertView.findViewById(R.id.chatview);
            convertView.setTag(holder);
            return convertView;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a reused view arrives still showing the previous row's text,
            // visibility and images.
            if (convertView == null) {
                convertView = buildUserChatView(parent);
            }
            Message message = getItem(position);

            ViewHolder holder = (ViewHolder) convertView.getTag();


            // The check box is shown only in delete mode; its ticked state comes from
            // mChechedSubjects by uuid in either mode.
            if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            holder.check.setChecked(mChechedSubjects.containsKey(message.getUuid()));
            holder.date.setText(DateUtil.formatPrettyNoHasYear(message.getCreateTime()));

            // 私聊
            if (message.getToType() == Message.TO_TYPE_USER) {
                holder.gridLayout.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                if (message.getFromUser().getColUid() == App.getInstance(parent.getContext()).getLoginUsers()
                        .getColUid()) {
                    if (message.getToType() == Message.TO_TYPE_USER && message.getToUser() != null) {
                        holder.name.setText(message.getToUser().getUserName());
                        /**
                         * 显示未读气泡数
                         */
                        int badgeCount = SaveBadgeUtils.getInstance(parent.getContext())
                                .getBadgeCountWithId(message.getToUser().getColUid(), false);
                        if (badgeCount > 0) {
                            holder.badgeView.setText(badgeCount + "");
                            holder.badgeView.setVisibility(View.VISIBLE);
                        } else {
                            holder.badgeView.setVisibility(View.GONE);
                        }
                    }
                    if (message.getToUser() != null && message.getToUser().getAvatar() != null) {
                        // Requests the avatar with "?size=100x100" appended to its address, using
                        // header_default as the placeholder image.
                        ExUploadImageUtils.getInstance(parent.getContext()).display(
                                message.getToUser().getAvatar() + "?size=100x100", holder.avatar,
                                R.drawable.header_default);
                    }

                } else {
                    if (message.getToType() == Message.TO_TYPE_USER) {
                        // When BaseActivity.isHanWangType is true, a sender with one particular
                        // fixed name is shown under a replacement name, and all other names appear
                        // unchanged.
                        if (BaseActivity.isHanWangType(getActivity())) {
                            if (message.getFromUser().getUserName().equals("蚂蚁君")) {
                                holder.name.setText("汉王");
                            } else {
                                holder.name.setText(message.getFromUser().getUserName());
                            }
                        } else {
                            holder.name.setText(message.getFromUser().getUserName());
                        }
                        /**
                         * 显示未读气泡数
                         */
                        int badgeCount = SaveBadgeUtils.getInstance(parent.getContext())
                                .getBadgeCountWithId(message.getFromUser().getColUid(), false);
                        if (badgeCount > 0) {
                            holder.badgeView.setText(badgeCount + "");
                            holder.badgeView.setVisibility(View.VISIBLE);
                        } else {
                            holder.badgeView.setVisibility(View.GONE);
                        }
                    }
                    ExUploadImageUtils.getInstance(parent.getContext()).display(
                            message.getFromUser().getAvatar() + "?size=100x100", holder.avatar,
                            R.drawable.header_default);
                }
            } else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                // A group row hides the single avatar and shows the composite icon. The name is
                // shortened by getGroupName, and the badge is keyed by the group id in toId. The
                // group's avatar string is split on "#" into a list of addresses; for example,
                // "u1#u2#u3" gives three images for ChatIconView.
                holder.gridLayout.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
                if (message.getToChatGroup() != null) {
                    holder.name.setText(getGroupName(message.getToChatGroup().getName()));
                    /**
                     * 显示未读气泡数
                     */
                    int badgeCount = SaveBadgeUtils.getInstance(parent.getContext()).getBadgeCountWithId(
                            message.getToId(), true);
                    if (badgeCount > 0) {
                        holder.badgeView.setText(badgeCount + "");
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.GONE);
                    }

                    ChatGroup chatGroup = message.getToChatGroup();
                    String avatar = chatGroup.getAvatar();
                    String[] split = avatar.split("#");
                    ArrayList<String> strings = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        strings.add(split[i]);
                    }
                    holder.chatIconView.setAvatar(strings);
                }

            } else {
                // Any other toType falls back to the single avatar and shows the sender's picture.
                holder.gridLayout.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                if (message.getToType() == Message.TO_TYPE_USER) {
                    holder.name.setText(message.getFromUser().getUserName());
                    /**
                     * 显示未读气泡数
                     */
                    int badgeCount = SaveBadgeUtils.getInstance(parent.getContext())
                            .getBadgeCountWithId(message.getFromUser().getColUid(), false);
                    if (badgeCount > 0) {
                        holder.badgeView.setText(badgeCount + "");
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.GONE);
                    }
                }
                ExUploadImageUtils.getInstance(parent.getContext()).display(
                        message.getFromUser().getAvatar() + "?size=100x100", holder.avatar,
                        R.drawable.header_default);
            }

            // The preview text is chosen in this order: attachment type 1, 2, 4 or 3 maps to the
            // image, voice, link or short-video tag; a cloud file shows the file tag; anything
            // else shows the text content.
            if (message.getAttachment() != null) {
                if (message.getAttachment().getType() == 1)
                    holder.message.setText("[图片]");
                else if (message.getAttachment().getType() == 2)
                    holder.message.setText("[语音]");
                else if (message.getAttachment().getType() == 4)
                    holder.message.setText("[链接]");
                else if (message.getAttachment().getType() == 3)
                    holder.message.setText("[小视频]");
            } else if (message.getCloudFile() != null) {
                holder.message.setText("[文件]");
            } else {
                if (BaseActivity.isHanWangType(getActivity())) {
                    // Under isHanWangType, content holding both marker phrases is shown with each
                    // phrase replaced; any other content is rendered through setBrowText.
                    if (message.getContent().contains("蚂蚁君") && message.getContent().contains("回到小蚂蚁")) {
                        String newContent = message.getContent().replace("蚂蚁君", "汉王").replace("回到小蚂蚁", "回来");
                        holder.message.setText(newContent);
                    } else {
                        TextBrowUtils.getInstance(parent.getContext()).setBrowText(holder.message,
                                message.getContent());
                    }
                } else if (message.getFromUser() != null && message.getFromUser().getColUtype().equals("SGZH_WEB")) {
                    // For a "SGZH_WEB" sender the content is JSON, and only its messageTip field
                    // is previewed; if parsing throws, the raw content is shown.
                    String messageTip;
                    try {
                        String content = message.getContent();
                        JSONObject userImobject = JSONObject.parseObject(content, JSONObject.class);
                        messageTip = userImobject.getString("messageTip");
                        TextBrowUtils.getInstance(parent.getContext()).setBrowText(holder.message, messageTip);
                    } catch (Exception e) {
                        TextBrowUtils.getInstance(parent.getContext()).setBrowText(holder.message,
                                message.getContent());
                    }
                } else {
                    TextBrowUtils.getInstance(parent.getContext()).setBrowText(holder.message,
                            message.getContent());
                }
            }

            // 显示草稿
            if (message.getToType() == Message.TO_TYPE_USER) {
                // A saved draft overrides the preview. It is looked up by the partner's id as a
                // string: the sender's id when self is the recipient, the recipient's id when self
                // is the sender, and the group id for groups. For partner 42 the key is "42". A
                // non-empty draft is shown after the "[草稿]" prefix.
                if (message.getToUser() != null
                        && message.getToUser().getColUid() == App.getInstance(parent.getContext()).getLoginUsers()
                        .getColUid()) {
                    if (!"".equals(SaveChatDraftUtils.getInstance(parent.getContext()).getUserChatDraftContent(
                            "" + message.getFromUser().getColUid()))) {
                        TextBrowUtils.getInstance(parent.getContext())
                                .setChatDraftText(
                                        holder.message,
                                        "[草稿]  "
                                                + SaveChatDraftUtils.getInstance(parent.getContext())
                                                .getUserChatDraftContent(
                                                        "" + message.getFromUser().getColUid()), "[草稿]");
                    }
                } else if (message.getToUser() != null
                        && message.getFromUser().getColUid() == App.getInstance(parent.getContext()).getLoginUsers()
                        .getColUid()) {
                    if (!"".equals(SaveChatDraftUtils.getInstance(parent.getContext()).getUserChatDraftContent(
                            "" + message.getToUser().getColUid()))) {
                        TextBrowUtils.getInstance(parent.getContext())
                                .setChatDraftText(
                                        holder.message,
                                        "[草稿]  "
                                                + SaveChatDraftUtils.getInstance(parent.getContext())
                                                .getUserChatDraftContent(
                                                        "" + message.getToUser().getColUid()), "[草稿]");
                    }
                }
            } else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                if (message.getToChatGroup() != null) {
                    if (!"".equals(SaveChatDraftUtils.getInstance(parent.getContext()).getUserChatDraftContent(
                            "" + message.getToChatGroup().getChatGroupId()))) {
                        TextBrowUtils.getInstance(parent.getContext())
                                .setChatDraftText(
                                        holder.message,
                                        "[草稿]  "
                                                + SaveChatDraftUtils.getInstance(parent.getContext())
                                                .getUserChatDraftContent(
                                                        "" + message.getToChatGroup().getChatGroupId()),
                                        "[草稿]");
                    }
                }
            }
            return convertView;
        }

        /**
         * Keeps the first eight characters and appends "..." to longer names, so "ABCDEFGHIJ"
         * becomes "ABCDEFGH..."; names of eight characters or fewer are returned unchanged.
         */
        public String getGroupName(String gpName) {
            String name = gpName;
            if (gpName.length() > 8) {
                name = gpName.substring(0, 8);
                name += "...";
            }

            return name;
        }

        private class GroupAdapter extends EXBaseAdapter<String> {

            class ViewHolder {
                private ImageView image;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    ViewHolder viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_group_grid_item_layout,
                            parent, false);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                    convertView.setTag(viewHolder);
                }
                ViewHolder holder = (ViewHolder) convertView.getTag();

                String user = getItem(position);
                if (user != null && !"".equals(user)) {
                    ExUploadImageUtils.getInstance(getActivity()).display(user + "?size=100x100", holder.image,
                            R.drawable.header_default);
                }

                return convertView;
            }

        }

        /**
         * Child views of one row, stored as the row's tag by buildUserChatView.
         */
        private class ViewHolder {
            public LinearLayout gridLayout;
            public TextView name;
            public TextView message;
            public TextView date;
            public CheckBox check;
            public CircleImageView avatar;
            public TextView badgeView;
            public GridView grid;
            public ChatIconView chatIconView;
        }

    }

    /**
     * 显示删除actionBar
     */
    public void showDeleteActionBar() {
        // The first call inflates the bar, wires back_delete, delete and delete_more to onClick,
        // sets the title and copies the action bar's layout params; later calls reuse it. The
        // animation replays every time. Because addView fails for a view that already has a
        // parent, each call must be paired with dismissDeleteActionBar before the next one.
        actionBar = getActionBar();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        if (deleteActionBar == null) {
            deleteActionBar = layoutInflater.inflate(R.layout.delete_actionbar_layout, actionBar, false);
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim);
            deleteActionBar.startAnimation(loadAnimation);
            deleteActionBar.findViewById(R.id.back_delete).setOnClickListener(this);
            deleteActionBar.findViewById(R.id.delete).setOnClickListener(this);
            delete_more = (LinearLayout) deleteActionBar.findViewById(R.id.delete_more);
            ((TextView) deleteActionBar.findViewById(R.id.deleteTitle)).setText("选择移除项");
            delete_more.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            deleteActionBar.setLayoutParams(layoutParams);

        } else {
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim);
            deleteActionBar.startAnimation(loadAnimation);
        }
        if (actionBar != null) {
            actionBar.addView(deleteActionBar);
        }
    }

    /**
     * Only detaches the bar; the inflated view stays in deleteActionBar for reuse.
     */
    public void dismissDeleteActionBar() {
        if (actionBar != null) {
            actionBar.removeView(deleteActionBar);
        }
    }

    @Override
    public void onClick(View v) {

        // back_delete leaves delete mode through back(). delete with nothing selected shows a
        // toast, and otherwise asks for confirmation. delete_more opens a popup whose two items
        // select every row or clear the selection.
        if (v.getId() == R.id.back_delete) {
            back();
        } else if (v.getId() == R.id.delete) {

            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("没有选择!");
            } else {
                showDeleteDialog();
            }
        } else if (v.getId() == R.id.delete_more) {
            PopupMenuCompat org_orderMenu = PopupMenuCompat.newInstance(getActivity(), delete_more);
            org_orderMenu.inflate(R.menu.menu_delete_actionbar);
            org_orderMenu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_select_all) {
                        deleteItem(DeleteBaseInterface.DELETE_ALL);
                    } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                        deleteItem(DeleteBaseInterface.DELETE_NOT_ALL);
                    }
                    return true;
                }
            });
            org_orderMenu.show();

        }
    }

    private void showDeleteDialog() {
        // Only the left-button callback without text acts, running the real deletion; the other
        // three callbacks are empty.
        showPromptDialog("是否删除选中的消息 ? ", true, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                deleteItem(DeleteBaseInterface.DELETE_DELETE);
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    /**
     * DELETE_ALL selects every current row by uuid, and DELETE_NOT_ALL clears the selection.
     * DELETE_DELETE with an empty selection shows a toast and returns without a redraw; otherwise
     * it starts the server deletion. Every other path ends in a redraw.
     */
    protected void deleteItem(int i) {
        if (i == DeleteBaseInterface.DELETE_ALL) {
            // 全选
            List<Message> datas = mAdapter.getDatas();
            for (int j = 0; j < datas.size(); j++) {
                mChechedSubjects.put(datas.get(j).getUuid(), datas.get(j));
            }
        } else if (i == DeleteBaseInterface.DELETE_NOT_ALL) {
            // 取消全选
            mChechedSubjects.clear();
        } else if (i == DeleteBaseInterface.DELETE_DELETE) {

            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("您还没有选择!");
                return;
            } else {
                deleteMessage();

            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the joined uuids to the server. Records and rows are removed only when the result is
     * true; on false or a request error, both the selection and the rows stay as they were.
     */
    private void deleteMessage() {
        String deleteId = getDeleteId();
        Log.d("kk", "ids:" + deleteId);
        if (deleteId != null)
            WebService.getInsance(getActivity()).removeUserRecentMessage(
                    new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            Boolean result = response.getResult();
                            if (result) {
                                EXToastUtils.getInstance(getActivity()).show("删除成功");
                                deleteLocalMsg();
                            } else {
                                EXToastUtils.getInstance(getActivity()).show("删除失败");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }
                    }, deleteId);

    }

    /**
     * 获得聊天记录uuid
     */
    private String getDeleteId() {
        // Returns null for an empty selection, so deleteMessage sends nothing. Otherwise it joins
        // the uuids with commas and trims the last one: uuids a and b become "a,b," and then
        // "a,b".
        if (mChechedSubjects.size() == 0)
            return null;
        StringBuffer stringBuffer = new StringBuffer();

        Set<String> strings = mChechedSubjects.keySet();
        for (String id : strings) {
            stringBuffer.append(id + ",");
        }
        if (',' == stringBuffer.charAt(stringBuffer.length() - 1)) {
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        return stringBuffer.toString();

    }

    /**
     * Copies the selected messages, then deletes each one's local records: user rows through
     * deleteMessageUser, and group rows by group id when the group object is present. Each row is
     * then removed from the adapter.
     */
    private void deleteLocalMsg() {
        ArrayList<Message> messages = new ArrayList<Message>();
        for (Map.Entry<String, Message> entries : mChechedSubjects.entrySet()) {
            messages.add(entries.getValue());
        }

        // 删除本地消息
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getToType() == Message.TO_TYPE_USER) {
                BusinessService.getInstance(getActivity()).deleteMessageUser(messages.get(i));
            } else if (messages.get(i).getToType() == Message.TO_TYPE_CHAT_GROUP) {

                ChatGroup toChatGroup = messages.get(i).getToChatGroup();
                if (toChatGroup != null) {
                    BusinessService.getInstance(getActivity()).deleteChatGroupMessage(
                            messages.get(i).getToChatGroup().getChatGroupId());
                }

            }
            mAdapter.remove(messages.get(i));
        }
        // When no rows are left, back() ends delete mode, since this path runs only from delete
        // mode; the selection is cleared in either case.
        if (mAdapter.getDatas().size() == 0) {
            back();
        }
        mChechedSubjects.clear();

    }

    @Override
    public void onReceive(JsonProtocol data) {
        // Only the "refreshRecent" broadcast is acted on; it reloads the list from the server.
        if (data.getCommand().equals("refreshRecent")) {
            refreshRecent();
        }
    }

    @Override
    public boolean back() {

        // 退出编辑
        if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
            deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);
            mChechedSubjects.clear();
            JsonProtocol jsonProtocol = new JsonProtocol("delete_status");
            jsonProtocol.put("status", 7);
            sendBroadcast(jsonProtocol);
            mAdapter.notifyDataSetChanged();
            return true;
        } else {
            return super.back();
        }
    }
}
