package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Recent conversations, chat, messages arriving while the app runs, a user's sent-message record. */
public class ChatTest extends StandInTestCase {

    @Test
    public void recentListOpensChatsAndDeletesAConversation() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        ListView list = recentList(main);
        assertTrue(rows(list).toString(), rowTexts(list, "李娜").contains("周末一起带孩子去科技馆吧？"));
        UserChatFragment group = openChat(main, "三年级2班家长群");
        assertTrue(texts(group.getActionBar()).contains("三年级2班家长群"));
        group.finish();
        waitForTop(main, IndexTabHostFragment.class);

        int before = rows(list).size();
        int at = rows(list).indexOf(rowTexts(list, "李娜"));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        main.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_class).performClick();
        waitFor("row removed", () -> rows(list).size() == before - 1);
        assertTrue(rows(list).toString(), !rows(list).toString().contains("李娜"));
        for (Message m : fetch(r -> WebService.getInsance(main).getUserRecentMessages(r, "3001"))) {
            assertTrue(m.getContent(), m.getFromUser().getColUid() != 3002 && m.getToId() != 3002);
        }
    }

    @Test
    public void textWithEmojiIsSentTypedReadAndAnswered() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        waitFor("history", () -> shown(list(chat)).contains("周末一起带孩子去科技馆吧？"));
        waitFor("read receipt of the shown message", () -> lina.received("message_read") != null);
        assertEquals("seed-msg-0006", lina.received("message_read").getJSONObject("message").getString("uuid"));

        chat.mToolbar.getEt_chat().setText("明天见");
        chat.mToolbar.getEt_chat().setSelection(3);
        waitFor("typing at the other side", () -> lina.received("typing") != null);
        click(chat.mToolbar, "表情");
        GridView faces = findShown(chat.mToolbar, GridView.class);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        click(chat.mToolbar, "发送");
        waitFor("server's echo", () -> shown(list(chat)).contains("明天见\uD83D\uDE0A"));
        assertTrue(rowTexts(list(chat), "明天见\uD83D\uDE0A").contains("未读"));
        waitFor("message at the other side", () -> lina.received("message") != null);
        JSONObject sent = lina.received("message").getJSONObject("message");
        assertEquals("明天见[微笑]", sent.getString("content"));

        lina.command("message_read", "messageUUID", sent.getString("uuid"));
        waitFor("read mark", () -> rowTexts(list(chat), "明天见\uD83D\uDE0A").contains("已读"));
        lina.command("typing", "toUserId", 3001, "fromUserId", 3002, "typing", true);
        waitFor("typing title", () -> texts(chat.getActionBar()).contains("李娜-正在输入..."));
        String link = App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/9001/3001";
        lina.say(1, 3001, "地址在这里 " + link);
        waitFor("answer in the chat", () -> shown(list(chat)).contains("地址在这里 " + link));
        TextView answer = (TextView) rowView(list(chat), "地址在这里 " + link).findViewById(R.id.message);
        Spanned text = (Spanned) answer.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(answer);
        WebViewFragment page = waitForTop(main, WebViewFragment.class);
        assertEquals(link, shadowOf(page.mWeb).getLastLoadedUrl());
    }

    /** The emoticon tab's '+' opens the expression mall; a set taken there joins the keyboard and its gifs are sent. */
    @Test
    public void expressionMallSetJoinsTheKeyboard() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        click(chat.mToolbar, "表情");
        ViewGroup panel = (ViewGroup) findShown(chat.mToolbar, GridView.class).getParent();
        click(panel, "+");
        ExpressionListFragment mall = waitForTop(main, ExpressionListFragment.class);
        ListView sets = (ListView) mall.getView().findViewById(R.id.list_view);
        waitFor("sets", () -> items(sets) > 0);
        assertEquals(List.of("小蚂蚁", "小蚂蚁的日常表情"), texts(sets.getAdapter().getView(0, null, sets)));
        sets.performItemClick(null, 0, 0);
        TextView use = (TextView) waitForShown(main, ExpressionDetailFragment.class).getView().findViewById(R.id.tv_use);
        use.performClick();
        assertEquals("移除", use.getText().toString());
        main.onBackPressed();
        waitForShown(main, ExpressionListFragment.class);
        main.onBackPressed();
        waitForShown(main, UserChatFragment.class);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        assertEquals(3, tabs.getChildCount()); // the faces, the new set, '+'
        tabs.getChildAt(1).performClick();
        GridView gifs = (GridView) panel.getChildAt(0);
        gifs.performItemClick(null, 0, 0);
        waitFor("gif at the other side", () -> lina.received("message") != null);
        JSONObject item = lina.received("message").getJSONObject("message").getJSONObject("expressionItem");
        assertEquals(11, item.getIntValue("id"));
        assertTrue(item.getString("address"), item.getString("address").endsWith("/expression_1_1.png"));
    }

    @Test
    public void groupMessageReachesMembersAndCountsReaders() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "三年级2班家长群");
        // Only the group's last message is kept on the phone; a pull at the top of the list loads the older ones.
        waitFor("last message", () -> list(chat).getAdapter().getCount() == 2);
        list(chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list(chat).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 80, 0));
        waitFor("older messages", () -> shown(list(chat)).contains("各位家长好，本周五下午三点召开家长会，请准时参加。"));

        send(chat, "周五见");
        assertTrue(rowTexts(list(chat), "周五见").contains("已读0人"));
        waitFor("message at a member", () -> lina.received("message") != null);
        JSONObject sent = lina.received("message").getJSONObject("message");
        assertEquals(4, sent.getIntValue("toType"));
        assertEquals(5001, sent.getLongValue("toId"));

        lina.command("message_read", "messageUUID", sent.getString("uuid"));
        waitFor("reader count", () -> rowTexts(list(chat), "周五见").contains("已读1人"));
    }

    @Test
    public void messageMenuForwardsAndRetracts() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        waitFor("history", () -> shown(list(chat)).contains("周末一起带孩子去科技馆吧？"));

        AlertDialog menu = contextMenu(rowView(list(chat), "周末一起带孩子去科技馆吧？"));
        assertEquals(List.of("复制", "转发", "删除"), items(menu));
        shadowOf(menu).clickOnItem(1);
        SelectContactsFragment picker = waitForTop(main, SelectContactsFragment.class);
        ListView recent = (ListView) picker.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> recent.getAdapter().getCount() > 0);
        clickRow(recent, "三年级2班家长群  [群组]");
        picker.getView().findViewById(R.id.sureSelect).performClick();
        waitFor("forwarded to the group", () -> lina.received("message") != null);
        JSONObject forwarded = lina.received("message").getJSONObject("message");
        assertEquals("周末一起带孩子去科技馆吧？", forwarded.getString("content"));
        assertEquals(5001, forwarded.getLongValue("toId"));
        assertEquals(3001, forwarded.getJSONObject("fromUser").getLongValue("colUid"));

        assertTrue(waitForTop(main, UserChatFragment.class) == chat);
        send(chat, "说错了");
        menu = contextMenu(rowView(list(chat), "说错了"));
        assertEquals(List.of("复制", "转发", "删除", "撤回"), items(menu));
        shadowOf(menu).clickOnItem(3);
        waitFor("retracted", () -> !shown(list(chat)).contains("说错了"));
        waitFor("retract notice", () -> lina.received("message", "retractMessage") != null);
    }

    @Test
    public void messageFromAnotherUserReachesRecentListBadgeAndNotification() throws Exception {
        Peer wang = Peer.connect(3003, "Wq123456c");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        ListView list = recentList(main);
        // The seed leaves messages to 张伟 undelivered: once the app counted them, the server took its handshake.
        waitFor("offline messages counted", () -> rowBadges(list) > 0);
        wang.say(1, 3001, "您好，我是王浩然的家长");
        waitFor("new conversation row", () -> rowTexts(list, "王强") != null);
        List<String> row = rowTexts(list, "王强");
        assertEquals("1", row.get(0));
        assertTrue(row.toString(), row.contains("您好，我是王浩然的家长"));
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView tabBadge = (TextView) host.getTabView("index").findViewById(com.valdavio.littleant.parent.R.id.badger);
        assertEquals(String.valueOf(rowBadges(list)), tabBadge.getText().toString());
        boolean notified = false;
        for (Notification n : shadowOf((NotificationManager) main.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified |= "您好，我是王浩然的家长".equals(String.valueOf(n.tickerText));
        }
        assertTrue(notified);

        clickRow(list, "王强");
        UserChatFragment chat = waitForTop(main, UserChatFragment.class);
        waitFor("message in the chat", () -> shown(list(chat)).contains("您好，我是王浩然的家长"));
        chat.finish();
        waitForTop(main, IndexTabHostFragment.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(rowTexts(list, "王强").contains("1"));
        assertEquals(String.valueOf(rowBadges(list)), tabBadge.getText().toString());
    }

    /** A contact's new avatar reaches the recent list, whose group rows have no recipient user. */
    @Test
    public void contactsNewAvatarReachesRecentList() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        ListView list = recentList(main);
        assertTrue(rows(list).toString(), rowTexts(list, "三年级2班家长群") != null);
        call(3002, "upadteAvatar", "ident", 3002, "avatar", "topic_1.png");
        lina.command("userChangeAvatar", "message", new JSONObject());
        Message row = (Message) list.getAdapter().getItem(rows(list).indexOf(rowTexts(list, "李娜")) + list.getHeaderViewsCount());
        waitFor("new avatar", () -> row.getFromUser().getAvatar().endsWith("/files/topic_1.png"));
    }

    /** The chat menu shows the partner's sent messages, which a re-created screen shows again. */
    @Test
    public void chatMenuShowsThePartnersSentMessages() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        assertEquals(View.VISIBLE, chat.getRightLogo().getVisibility());
        chat.getRightLogo().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_chat_record));
        StudentChatRecordFragment record = waitForTop(main, StudentChatRecordFragment.class);
        ListView list = (ListView) record.getView().findViewById(R.id.list_view);
        waitFor("record", () -> list.getAdapter().getCount() > 0);
        assertTrue(texts(record.getActionBar()).contains("李娜聊天记录"));
        assertTrue(shown(list).toString(), shown(list).contains("周末一起带孩子去科技馆吧？") && shown(list).contains("收到，谢谢王老师！"));

        // the system re-creates the screen: the record comes back
        LittleAntActivity again = recreated(main);
        StudentChatRecordFragment restored = waitForTop(again, StudentChatRecordFragment.class);
        ListView restoredList = (ListView) restored.getView().findViewById(R.id.list_view);
        waitFor("the record again", () -> shown(restoredList).contains("收到，谢谢王老师！"));
        assertTrue(texts(restored.getActionBar()).contains("李娜聊天记录"));
    }

    /** A ding made of the teacher's message opens from the chat, and a re-created screen shows the ding again. */
    @Test
    public void dingOfAMessageOpensFromTheChatAndIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        Peer wang = Peer.connect(1001, "Wlh2024abc");
        wang.say(1, 3001, "请带好数学作业本");
        waitFor("message sent", () -> wang.received("message") != null);
        call(1001, "createMessageBiu", "userId", 1001, "messageUUID", wang.received("message").getJSONObject("message").getString("uuid"),
                "biuType", 0, "biuContent", "请带好数学作业本", "biuReceiverUids", 3001);
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "王丽华");
        waitFor("the message", () -> shown(list(chat)).contains("请带好数学作业本"));
        rowView(list(chat), "请带好数学作业本").findViewById(R.id.message).performClick();
        waitForTop(main, DetailsBiuFragment.class);

        LittleAntActivity again = recreated(main);
        DetailsBiuFragment details = waitForTop(again, DetailsBiuFragment.class);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitFor("the ding again", () -> texts(details.getView()).contains("请带好数学作业本"));
    }

    /** Pulled down, the record adds the partner's older page. */
    @Test
    public void chatRecordPulledDownAddsTheOlderPage() throws Exception {
        Peer lina = Peer.connect(3002, "Ln123456b");
        for (int i = 1; i <= 10; i++) {
            lina.say(1, 3001, "第" + i + "条");
        }
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        chat.getRightLogo().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_chat_record));
        StudentChatRecordFragment record = waitForTop(main, StudentChatRecordFragment.class);
        ListView list = (ListView) record.getView().findViewById(R.id.list_view);
        waitFor("newest page", () -> shown(list).contains("第10条"));
        assertFalse(shown(list).contains("周末一起带孩子去科技馆吧？"));
        ((com.valdavio.littleant.widget.ExSwipeRefreshLayout) record.getView().findViewById(R.id.pull_to_refresh)).autoRefresh();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitFor("older page", () -> shown(list).contains("周末一起带孩子去科技馆吧？"));
    }

    /** The same chat menu scans a QR code with the camera; a scanned web address opens as a page. */
    @Test
    public void chatMenuScansACodeAndOpensItsAddress() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openChat(main, "李娜");
        chat.getRightLogo().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_sacn));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.surfaceCreated(null);

        // The camera hands the preview frame (NV21: the luminance plane first) to the screen.
        String link = App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/9001/3001";
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = i >= size.width * size.height ? (byte) 128
                    : code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        capture.onPreviewFrame(frame, camera);
        waitFor("code read", capture::isFinishing);
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        NoActionWebViewFragment page = waitForShown(main, NoActionWebViewFragment.class);
        assertEquals(link, shadowOf(page.mWeb).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** The recent conversations of the first tab, once loaded. */
    static ListView recentList(MainActivity main) throws Exception {
        RecentChatFragment recent = (RecentChatFragment) ((IndexTabHostFragment) top(main)).getCurrentTabFragment();
        ListView list = (ListView) recent.getView().findViewById(R.id.list);
        waitFor("recent conversations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Opens the chat of a recent conversation, as a tap on its row does. */
    private static UserChatFragment openChat(MainActivity main, String name) throws Exception {
        clickRow(recentList(main), name);
        return waitForTop(main, UserChatFragment.class);
    }

    /** Types the text and taps send; waits for the server's echo in the chat. */
    private static void send(ChatFragment chat, String text) throws Exception {
        chat.mToolbar.getEt_chat().setText(text);
        click(chat.mToolbar, "发送");
        waitFor("server's echo", () -> shown(list(chat)).contains(text));
    }

    /** The chat's message list; the chat rebuilds its view after the first resume. */
    private static ListView list(ChatFragment chat) {
        return (ListView) chat.getView().findViewById(R.id.list);
    }

    /** The texts of each adapter row of the list (headers left out). */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts of all adapter rows of the list, in order. */
    private static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<String>();
        for (List<String> row : rows(list)) {
            shown.addAll(row);
        }
        return shown;
    }

    /** The texts of the first row that shows the text, or null. */
    private static List<String> rowTexts(ListView list, String text) {
        for (List<String> row : rows(list)) {
            if (row.contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** The unread counts the recent rows show, summed. */
    private static int rowBadges(ListView list) {
        int sum = 0;
        for (List<String> row : rows(list)) {
            sum += row.get(0).matches("\\d+") ? Integer.parseInt(row.get(0)) : 0;
        }
        return sum;
    }

    /** Clicks the first row that shows the text, as a tap on it does. */
    private static void clickRow(ListView list, String text) {
        int at = rows(list).indexOf(rowTexts(list, text));
        assertTrue(text + " not in " + rows(list), at >= 0);
        int position = at + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The laid-out row of the list that shows the text. */
    private static View rowView(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown in " + texts(list));
    }

    /** Long-presses a chat row's message, as a user opens its menu. */
    private static AlertDialog contextMenu(View row) {
        assertTrue(row.findViewById(R.id.message).performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        return items;
    }

    /** Clicks the visible text views under root that show the text. */
    private static void click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The first visible view of the type under root. */
    private static <T extends View> T findShown(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findShown(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A list the server answers to the logged-in user's app. */
    private static List<Message> fetch(java.util.function.Consumer<ObjectRequest<Message, QXResponse<List<Message>>>> call)
            throws Exception {
        AtomicReference<List<Message>> result = new AtomicReference<List<Message>>();
        call.accept(new ObjectRequest<Message, QXResponse<List<Message>>>() {
            @Override
            public void onResponse(QXResponse<List<Message>> response) {
                result.set(response.getResult());
            }
        });
        waitFor("server's list", () -> result.get() != null);
        return result.get();
    }

    /** Another user's app: a plain WebSocket client speaking the app's protocol to the stand-in. */
    static class Peer extends WebSocketClient {
        private final List<JSONObject> frames = new CopyOnWriteArrayList<JSONObject>();

        private Peer() throws Exception {
            super(new URI(App.MESSAGE_WS_URL));
        }

        /** Connects and logs in as the user, as the app's handshake does. */
        static Peer connect(long uid, String password) throws Exception {
            Peer peer = new Peer();
            assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
            peer.command("messagerConnect", "userId", uid, "password", password, "machineType", "android",
                    "machine", "peer-" + uid, "version", 113.0);
            waitFor("peer connected", () -> peer.received("messagerConnect") != null);
            return peer;
        }

        /** Sends a frame: the command and its key/values. */
        void command(String command, Object... keyValues) {
            JSONObject frame = new JSONObject();
            frame.put("command", command);
            for (int i = 0; i < keyValues.length; i += 2) {
                frame.put((String) keyValues[i], keyValues[i + 1]);
            }
            send(frame.toJSONString());
        }

        /** Sends a text message to a user (toType 1) or a chat group (4). */
        void say(int toType, long toId, String text) {
            JSONObject message = new JSONObject();
            message.put("uuid", UUID.randomUUID().toString());
            message.put("command", "message");
            message.put("content", text);
            message.put("toType", toType);
            message.put("toId", toId);
            command("message", "message", message);
        }

        /** The first info frame of the command received, or null. */
        JSONObject received(String command) {
            for (JSONObject f : frames) {
                JSONObject info = f.getJSONObject("infoResult");
                if (info != null && command.equals(info.getString("command"))) {
                    return info;
                }
            }
            return null;
        }

        /** The first info frame of the command whose message has the message command, or null. */
        JSONObject received(String command, String messageCommand) {
            for (JSONObject f : frames) {
                JSONObject info = f.getJSONObject("infoResult");
                if (info != null && command.equals(info.getString("command")) && info.getJSONObject("message") != null
                        && messageCommand.equals(info.getJSONObject("message").getString("command"))) {
                    return info;
                }
            }
            return null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            if (text.startsWith("{")) {
                frames.add(JSON.parseObject(text));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
