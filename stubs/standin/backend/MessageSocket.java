// Stand-in backend for the app's server, which can't be had: the message WebSocket at App.MESSAGE_WS_URL.
// Frames are JSON, {"command":...,<key>:<value>...} from the app, {"statusCode":1,"infoResult":{"command":...}}
// (or statusCode -1 with errorResult, 0 with warnResult) from the server. It checks the messagerConnect handshake
// against the Store, stores and routes messages (echo to the sender's connections, delivery to the receiver or to
// the chat group's members), passes typing and message_read between connected users, sends the messages not yet
// confirmed as messageList on connect and marks them delivered on messageRecievedResponse. With ChatState: opens
// red envelopes (receiveRedEnvelopes), pushes the chat methods' notices, and sends clear_messages to a device
// that missed deletes of the user's messages while it was offline. Passes the feed's like and comment notices
// (friendPraiseTopic, friendCommentTopic) on to the topic's publisher, and a user's avatar change
// (userChangeAvatar) to the user's connected contacts.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class MessageSocket extends WebSocketServer {

    /** The app's keep-alive texts (autobahn ReconnectingWebSocketClient): a ping is answered with a pong. */
    private static final String PING = "ping_0123456789_abcdefg";
    private static final String PONG = "pong_0123456789_abcdefg";

    private final Store store;
    /** Connections that passed the handshake, and whose user they are. Guarded by the store. */
    private final Map<WebSocket, Long> sessions = new HashMap<WebSocket, Long>();
    /** The device (machine uuid of the handshake) of each such connection. Guarded by the store. */
    private final Map<WebSocket, String> machines = new HashMap<WebSocket, String>();
    private final ChatState chat;
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Java-WebSocket's selector sets a connection back to reading when it has written the connection's queue out; a
     * frame that another thread queues in that moment loses its write demand and stays queued. This asks again for
     * the frames still queued.
     */
    private final ScheduledExecutorService flusher =
            Executors.newSingleThreadScheduledExecutor(StandInServer.daemons("standin-socket-flusher"));

    MessageSocket(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setDaemon(true);
        chat = ChatState.of(store);
        chat.socket = this;
    }

    /** Starts and waits until the port is bound. */
    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("message socket did not start");
        }
    }

    @Override
    public void onStart() {
        flusher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    try {
                        if (conn.hasBufferedData()) {
                            onWriteDemand(conn);
                        }
                    } catch (RuntimeException e) {
                        // the connection is closing
                    }
                }
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/ws")) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            sessions.remove(conn);
            machines.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("stand-in backend, message socket: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        if (text.contains(PING)) {
            conn.send(PONG);
            return;
        }
        JSONObject frame;
        try {
            frame = JSON.parseObject(text);
        } catch (RuntimeException e) {
            conn.send(warn("无法识别的消息"));
            return;
        }
        String command = frame.getString("command");
        synchronized (store) {
            if ("messagerConnect".equals(command)) {
                messagerConnect(conn, frame);
                return;
            }
            Long uid = sessions.get(conn);
            if (uid == null) {
                return;
            }
            if ("validateAccessToken".equals(command)) {
                validateAccessToken(conn, uid, frame);
            } else if ("app_launched".equals(command)) {
                store.users.get(uid).lastLaunch = System.currentTimeMillis();
            } else if ("message".equals(command)) {
                message(conn, uid, frame);
            } else if ("typing".equals(command)) {
                typing(uid, frame);
            } else if ("message_read".equals(command)) {
                messageRead(uid, frame);
            } else if ("messageRecievedResponse".equals(command)) {
                messageRecievedResponse(uid, frame);
            } else if ("receiveRedEnvelopes".equals(command)) {
                receiveRedEnvelopes(conn, uid, frame);
            } else if ("friendPraiseTopic".equals(command) || "friendCommentTopic".equals(command)) {
                topicNotice(uid, frame, command);
            } else if ("userChangeAvatar".equals(command)) {
                avatarNotice(uid, frame);
            }
        }
    }

    // ---------------------------------------------------------------- commands

    private void messagerConnect(WebSocket conn, JSONObject frame) {
        Store.User u = store.users.get(frame.getLongValue("userId"));
        if (u == null || u.password == null || !u.password.equals(frame.getString("password"))) {
            conn.send(error("账号或密码错误，请重新登录"));
            conn.close();
            return;
        }
        sessions.put(conn, u.uid);
        machines.put(conn, String.valueOf(frame.getString("machine")));
        conn.send(info(new JSONObject(), "messagerConnect"));
        if (chat.deviceNeedsClear(u.uid, machines.get(conn))) {
            conn.send(info(new JSONObject(), "clear_messages"));
        }
        List<Store.Msg> waiting = store.undeliveredFor(u.uid);
        if (!waiting.isEmpty()) {
            JSONArray messages = new JSONArray();
            for (Store.Msg m : waiting) {
                messages.add(chat.messageJson(m, u.uid));
            }
            JSONObject list = new JSONObject();
            list.put("messages", messages);
            conn.send(info(list, "messageList"));
        }
    }

    /** A password changed since the app logged in ends the session. */
    private void validateAccessToken(WebSocket conn, long uid, JSONObject frame) {
        if (!store.users.get(uid).password.equals(frame.getString("password"))) {
            sessions.remove(conn);
            conn.send(error("密码已修改，请重新登录"));
            conn.close();
        }
    }

    private void message(WebSocket conn, long uid, JSONObject frame) {
        JSONObject sent = frame.getJSONObject("message");
        if (sent == null) {
            return;
        }
        Store.Msg m = store.messages.get(sent.getString("uuid"));
        if (m == null) {
            JSONObject body = new JSONObject();
            body.putAll(sent);
            for (String computed : new String[]{"id", "uuid", "command", "createTime", "state", "toType", "toId",
                    "hostId", "fromUser", "toUser", "toChatGroup", "readState", "readUserCount"}) {
                body.remove(computed);
            }
            m = store.newMessage(uid, sent.getIntValue("toType"), sent.getLongValue("toId"), sent.getString("uuid"),
                    System.currentTimeMillis(), body);
            if (m == null) {
                conn.send(warn("消息发送失败：接收者不存在"));
                return;
            }
            for (Long r : m.recipients) {
                sendTo(r, info(message(m, r), "message"));
            }
        }
        // A resent message (same uuid) is only echoed again: the echo tells the sender it arrived.
        sendTo(uid, info(message(m, uid), "message"));
    }

    /**
     * A like or comment the app tells a topic's publisher of (message.toId, content = the topic): kept like a
     * message, so an offline publisher gets it in the next messageList, and passed on under its own command.
     */
    private void topicNotice(long uid, JSONObject frame, String command) {
        JSONObject sent = frame.getJSONObject("message");
        if (sent == null) {
            return;
        }
        JSONObject body = new JSONObject();
        body.put("content", sent.getString("content"));
        Store.Msg m = store.newMessage(uid, Store.TO_USER, sent.getLongValue("toId"), sent.getString("uuid"),
                System.currentTimeMillis(), body);
        if (m == null) {
            return;
        }
        m.command = command;
        for (Long r : m.recipients) {
            sendTo(r, info(message(m, r), command));
        }
    }

    /** The user's new avatar (as upadteAvatar stored it), passed on to the user's connected contacts. */
    private void avatarNotice(long uid, JSONObject frame) {
        JSONObject sent = frame.getJSONObject("message");
        Store.User u = store.users.get(uid);
        for (Store.User c : store.contactsOf(u)) {
            JSONObject m = new JSONObject();
            m.put("uuid", sent == null ? null : sent.getString("uuid"));
            m.put("command", "userChangeAvatar");
            m.put("content", store.fileUrl(u.avatar));
            m.put("createTime", System.currentTimeMillis());
            m.put("toType", Store.TO_USER);
            m.put("toId", c.uid);
            m.put("fromUser", store.userJson(u));
            m.put("toUser", store.userJson(c));
            JSONObject o = new JSONObject();
            o.put("message", m);
            sendTo(c.uid, info(o, "userChangeAvatar"));
        }
    }

    private JSONObject message(Store.Msg m, long viewerId) {
        JSONObject o = new JSONObject();
        o.put("message", store.messageJson(m, viewerId));
        return o;
    }

    private void typing(long uid, JSONObject frame) {
        long to = frame.getLongValue("toUserId");
        if (store.users.containsKey(to)) {
            JSONObject o = new JSONObject();
            o.put("toUserId", to);
            o.put("fromUserId", uid);
            o.put("typing", frame.getBooleanValue("typing"));
            sendTo(to, info(o, "typing"));
        }
    }

    /** The reader read a message sent to it: the sender's and the reader's connections get the new read state. */
    private void messageRead(long uid, JSONObject frame) {
        Store.Msg m = store.messages.get(frame.getString("messageUUID"));
        if (m == null || !m.recipients.contains(uid)) {
            return;
        }
        m.readers.add(uid);
        JSONObject o = new JSONObject();
        o.put("readState", 1);
        o.put("readUserCount", m.readers.size());
        o.put("message", store.messageJson(m, m.fromId));
        sendTo(m.fromId, info(o, "message_read"));
        sendTo(uid, info(o, "message_read"));
    }

    private void messageRecievedResponse(long uid, JSONObject frame) {
        JSONArray uuids = frame.getJSONArray("uuids");
        if (uuids == null) {
            return;
        }
        for (int i = 0; i < uuids.size(); i++) {
            Store.Msg m = store.messages.get(uuids.getString(i));
            if (m != null && m.recipients.contains(uid)) {
                m.delivered.add(uid);
            }
        }
    }

    /**
     * The user opens a red envelope: the user's share comes back as receiveRedEnvelopes {redEnvelopes}; when the
     * envelope can't be opened (expired, all taken, already opened) its status comes back as redEnvelopesStatusChange
     * {message}. Its sender is told with a redEnvelopesStatusChange notice once all shares are taken.
     */
    private void receiveRedEnvelopes(WebSocket conn, long uid, JSONObject frame) {
        ChatState.Envelope e = chat.envelopes.get(frame.getString("uuid"));
        if (e == null || !chat.mayOpen(e, uid) || !store.messages.containsKey(e.messageUuid)) {
            conn.send(warn("红包不存在"));
            return;
        }
        JSONObject o = new JSONObject();
        if (chat.open(e, uid) != null) {
            o.put("redEnvelopes", chat.envelopeJson(e, uid));
            conn.send(info(o, "receiveRedEnvelopes"));
            if (chat.status(e, e.creatorId) == ChatState.STATUS_GET) {
                JSONObject body = new JSONObject();
                body.put("content", "红包已被领完");
                body.put("redEnvelopes", chat.envelopeJson(e, e.creatorId));
                chat.notice(uid, Store.TO_USER, e.creatorId, "redEnvelopesStatusChange", body);
            }
        } else {
            o.put("message", chat.messageJson(store.messages.get(e.messageUuid), uid));
            conn.send(info(o, "redEnvelopesStatusChange"));
        }
    }

    // ---------------------------------------------------------------- frames

    /** Sends an info frame to the user's connections (ChatState's notices). */
    void push(long uid, JSONObject protocol, String command) {
        sendTo(uid, info(protocol, command));
    }

    /** The devices the user is connected with now. */
    List<String> machinesOf(long uid) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<WebSocket, Long> e : sessions.entrySet()) {
            if (e.getValue() == uid && e.getKey().isOpen()) {
                list.add(machines.get(e.getKey()));
            }
        }
        return list;
    }

    private void sendTo(long uid, String frame) {
        List<WebSocket> targets = new ArrayList<WebSocket>();
        for (Map.Entry<WebSocket, Long> e : sessions.entrySet()) {
            if (e.getValue() == uid && e.getKey().isOpen()) {
                targets.add(e.getKey());
            }
        }
        for (WebSocket conn : targets) {
            conn.send(frame);
        }
    }

    private static String info(JSONObject protocol, String command) {
        protocol.put("command", command);
        JSONObject frame = new JSONObject();
        frame.put("statusCode", 1);
        frame.put("infoResult", protocol);
        return JSON.toJSONString(frame, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static String warn(String message) {
        return status(0, "warnResult", message);
    }

    private static String error(String message) {
        return status(-1, "errorResult", message);
    }

    private static String status(int code, String key, String message) {
        JSONObject result = new JSONObject();
        result.put("message", message);
        JSONObject frame = new JSONObject();
        frame.put("statusCode", code);
        frame.put(key, result);
        return JSON.toJSONString(frame);
    }
}
