// Stand-in backend for the app's server, which can't be had: the state that only the chat-side server methods
// need (red envelopes, duel equipment and duels, dings, notebooks, cloud files and their shares), seeded from
// seed-chat.json beside seed.json, and what ChatMethods and MessageSocket share: messages as a user sees them
// with their red envelope and ding, and the server's notices (retract, group dissolution, deletes, dings, red
// envelope status) stored for delivery and pushed to the connected apps. One per Store; callers hold its lock.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

class ChatState {

    /** A red envelope may be opened for a day. */
    static final long ENVELOPE_LIFETIME = 24L * 60 * 60 * 1000;

    /** Red envelope types and statuses, as the app's RedEnvelopes model names them. */
    static final int NORMAL = 1;
    static final int LUCKY = 2;
    static final int STATUS_OK = 1;
    static final int STATUS_FAIL = 2;
    static final int STATUS_GET = 3;

    static class Envelope {
        long id;
        String uuid;
        long creatorId;
        String title;
        int amount;
        int type;
        int number;
        /** The one receiver of an envelope sent to a user; null for a chat group's envelope. */
        Long receiverId;
        long createTime;
        String messageUuid;
        List<Receipt> receipts = new ArrayList<Receipt>();
    }

    static class Receipt {
        long id;
        long userId;
        int amount;
        long time;
    }

    static class Equipment {
        long id;
        String name;
        String icon;
        String function;
        int type;
    }

    /** A duel (题目决斗) offered to a user; refused with a shield or passed on with 斗转星移. */
    static class Duel {
        long id;
        long fromId;
        long toId;
        boolean refused;
    }

    /** A ding; its comments are dings too. Receivers: uid to read state (0 unread, 1 read). */
    static class Biu {
        long id;
        long userId;
        String content;
        int type;
        long createTime;
        String messageUuid;
        List<String> attachments = new ArrayList<String>();
        Map<Long, Integer> receivers = new LinkedHashMap<Long, Integer>();
        List<Biu> comments = new ArrayList<Biu>();
    }

    static class Notebook {
        long id;
        long userId;
        String title;
        long createTime;
        List<String> pictures = new ArrayList<String>();
    }

    static class CloudFile {
        long id;
        String uuid;
        String name;
        String path;
        long length;
        /** 0 at the owner's root. */
        long parentId;
        boolean directory;
        long createUid;
        long createTime;
    }

    static class Share {
        long id;
        long userId;
        List<Long> fileIds = new ArrayList<Long>();
        long createTime;
    }

    private static final Map<Store, ChatState> STATES = new WeakHashMap<Store, ChatState>();

    final Store store;
    /** The running message socket, once it has started. */
    MessageSocket socket;

    final Map<String, Envelope> envelopes = new LinkedHashMap<String, Envelope>();
    final Map<Long, Equipment> equipments = new LinkedHashMap<Long, Equipment>();
    /** Per user: equipment id to how many the user has. */
    final Map<Long, Map<Long, Integer>> userEquipments = new HashMap<Long, Map<Long, Integer>>();
    final Map<Long, Duel> duels = new LinkedHashMap<Long, Duel>();
    final Map<Long, Biu> bius = new LinkedHashMap<Long, Biu>();
    final Map<Long, Notebook> notebooks = new LinkedHashMap<Long, Notebook>();
    final Map<Long, CloudFile> cloudFiles = new LinkedHashMap<Long, CloudFile>();
    final Map<Long, Share> shares = new LinkedHashMap<Long, Share>();
    /** The emoticon sets the expression mall offers, as seeded (files named by cover and items' address). */
    final List<JSONObject> expressions = new ArrayList<JSONObject>();

    /** Per user: the count of changes to the user's message history made by deletes. */
    private final Map<Long, Long> historyVersion = new HashMap<Long, Long>();
    /** Per "uid machine": the history version that device has. */
    private final Map<String, Long> deviceVersion = new HashMap<String, Long>();

    private ChatState(Store store) {
        this.store = store;
    }

    /** The chat state of the store, made and seeded at the first call. */
    static synchronized ChatState of(Store store) {
        ChatState state = STATES.get(store);
        if (state == null) {
            state = new ChatState(store);
            try {
                state.load(new File(new File(System.getProperty("standin.seed", "stubs/standin/backend/seed.json"))
                        .getAbsoluteFile().getParentFile(), "seed-chat.json"));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend: cannot read seed-chat.json", e);
            }
            STATES.put(store, state);
        }
        return state;
    }

    // ---------------------------------------------------------------- seed

    /** Reads seed-chat.json and adds the files of the "files-chat" folder beside it to the stored files. */
    private void load(File seed) throws IOException {
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
        File[] seedFiles = new File(seed.getParentFile(), "files-chat").listFiles();
        if (seedFiles != null) {
            for (File f : seedFiles) {
                store.files.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
        long now = System.currentTimeMillis();
        for (JSONObject o : objects(s, "redEnvelopes")) {
            Envelope e = new Envelope();
            e.id = o.getLongValue("id");
            e.uuid = o.getString("uuid");
            e.creatorId = o.getLongValue("fromUserId");
            e.title = o.getString("title");
            e.amount = o.getIntValue("amount");
            e.type = o.getIntValue("type");
            e.number = o.getIntValue("number");
            int toType = o.getIntValue("toType");
            long toId = o.getLongValue("toId");
            e.receiverId = toType == Store.TO_USER ? toId : null;
            e.createTime = time(o, "createTime", now);
            for (JSONObject r : objects(o, "receipts")) {
                Receipt receipt = new Receipt();
                receipt.id = e.receipts.size() + 1;
                receipt.userId = r.getLongValue("userId");
                receipt.amount = r.getIntValue("amount");
                receipt.time = time(r, "time", now);
                e.receipts.add(receipt);
            }
            Store.Msg m = store.newMessage(e.creatorId, toType, toId, o.getString("messageUuid"), e.createTime,
                    envelopeMessageBody(e));
            if (m == null) {
                throw new IllegalArgumentException("seed red envelope " + e.uuid + " has no valid target");
            }
            if (o.getBooleanValue("delivered")) {
                m.delivered.addAll(m.recipients);
            }
            e.messageUuid = m.uuid;
            envelopes.put(e.uuid, e);
        }
        for (JSONObject o : objects(s, "equipments")) {
            Equipment q = new Equipment();
            q.id = o.getLongValue("id");
            q.name = o.getString("name");
            q.icon = o.getString("icon");
            q.function = o.getString("function");
            q.type = o.getIntValue("type");
            equipments.put(q.id, q);
        }
        for (JSONObject o : objects(s, "userEquipments")) {
            equipmentsOf(o.getLongValue("userId")).put(o.getLongValue("equipmentId"), o.getIntValue("count"));
        }
        for (JSONObject o : objects(s, "duels")) {
            Duel d = new Duel();
            d.id = o.getLongValue("id");
            d.fromId = o.getLongValue("fromUserId");
            d.toId = o.getLongValue("toUserId");
            duels.put(d.id, d);
        }
        for (JSONObject o : objects(s, "bius")) {
            Biu b = biu(o, now);
            JSONArray readBy = o.getJSONArray("readBy");
            JSONArray receivers = o.getJSONArray("receivers");
            for (int i = 0; receivers != null && i < receivers.size(); i++) {
                b.receivers.put(receivers.getLong(i), readBy != null && readBy.contains(receivers.get(i)) ? 1 : 0);
            }
            for (JSONObject c : objects(o, "comments")) {
                b.comments.add(biu(c, now));
            }
            bius.put(b.id, b);
        }
        for (JSONObject o : objects(s, "notebooks")) {
            Notebook n = new Notebook();
            n.id = o.getLongValue("id");
            n.userId = o.getLongValue("userId");
            n.title = o.getString("title");
            n.createTime = time(o, "createTime", now);
            JSONArray pictures = o.getJSONArray("pictures");
            for (int i = 0; pictures != null && i < pictures.size(); i++) {
                n.pictures.add(store.fileUrl(pictures.getString(i)));
            }
            notebooks.put(n.id, n);
        }
        for (JSONObject o : objects(s, "cloudFiles")) {
            CloudFile f = new CloudFile();
            f.id = o.getLongValue("id");
            f.uuid = UUID.nameUUIDFromBytes(("cloud-file-" + f.id).getBytes("UTF-8")).toString();
            f.name = o.getString("name");
            f.parentId = o.getLongValue("parentId");
            f.directory = o.getBooleanValue("directory");
            f.createUid = o.getLongValue("userId");
            f.createTime = time(o, "createTime", now);
            if (!f.directory) {
                byte[] data = store.files.get(o.getString("file"));
                f.path = store.fileUrl(o.getString("file"));
                f.length = data == null ? 0 : data.length;
            }
            cloudFiles.put(f.id, f);
        }
        for (JSONObject o : objects(s, "shares")) {
            Share sh = new Share();
            sh.id = o.getLongValue("id");
            sh.userId = o.getLongValue("userId");
            sh.createTime = time(o, "createTime", now);
            JSONArray ids = o.getJSONArray("fileIds");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                sh.fileIds.add(ids.getLong(i));
            }
            shares.put(sh.id, sh);
        }
        expressions.addAll(objects(s, "expressions"));
    }

    private Biu biu(JSONObject o, long now) {
        Biu b = new Biu();
        b.id = o.getLongValue("id");
        b.userId = o.getLongValue("userId");
        b.content = o.getString("content");
        b.type = o.getIntValue("type");
        b.createTime = time(o, "createTime", now);
        JSONArray attachments = o.getJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            b.attachments.add(store.fileUrl(attachments.getString(i)));
        }
        return b;
    }

    private static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = o.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** A seed time: "yyyy-MM-dd HH:mm:ss", or minutes before the start ("<key>MinutesAgo"), as something still open. */
    private static long time(JSONObject o, String key, long now) {
        if (o.containsKey(key + "MinutesAgo")) {
            return now - o.getLongValue(key + "MinutesAgo") * 60 * 1000;
        }
        String text = o.getString(key);
        if (text == null) {
            return now;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time in seed-chat.json: " + text, e);
        }
    }

    // ---------------------------------------------------------------- red envelopes

    /** The message that carries a red envelope: a text for the lists, the envelope itself comes with messageJson. */
    static JSONObject envelopeMessageBody(Envelope e) {
        JSONObject body = new JSONObject();
        body.put("content", "[红包]" + e.title);
        return body;
    }

    /**
     * The envelope's status as the user sees it: 3 once the user took a share or all shares are taken, else 2 a day
     * after it was sent, else 1.
     */
    int status(Envelope e, long viewerId) {
        if (receiptOf(e, viewerId) != null || e.receipts.size() >= e.number) {
            return STATUS_GET;
        }
        if (System.currentTimeMillis() - e.createTime > ENVELOPE_LIFETIME) {
            return STATUS_FAIL;
        }
        return STATUS_OK;
    }

    Receipt receiptOf(Envelope e, long uid) {
        for (Receipt r : e.receipts) {
            if (r.userId == uid) {
                return r;
            }
        }
        return null;
    }

    /** Whether the user is one the envelope was sent to: its receiver, or a member of its chat group but the sender. */
    boolean mayOpen(Envelope e, long uid) {
        if (uid == e.creatorId) {
            return false;
        }
        if (e.receiverId != null) {
            return e.receiverId == uid;
        }
        Store.Msg m = store.messages.get(e.messageUuid);
        return m != null && store.chatGroups.containsKey(m.toId) && store.chatGroups.get(m.toId).members.contains(uid);
    }

    /**
     * Gives the user a share of the envelope if the user may open it and its status for the user is 1: the whole
     * amount to a user's receiver, an even share, or for a lucky envelope a random share (at least 1, the last one
     * the rest). The coins go to the user's records. Answers the receipt, or null.
     */
    Receipt open(Envelope e, long uid) {
        if (!mayOpen(e, uid) || status(e, uid) != STATUS_OK) {
            return null;
        }
        int left = e.amount;
        for (Receipt r : e.receipts) {
            left -= r.amount;
        }
        int sharesLeft = e.number - e.receipts.size();
        Receipt r = new Receipt();
        r.id = e.receipts.size() + 1;
        r.userId = uid;
        if (sharesLeft == 1) {
            r.amount = left;
        } else if (e.type == LUCKY) {
            r.amount = 1 + new java.util.Random().nextInt(Math.max(1, 2 * left / sharesLeft - 1));
            r.amount = Math.min(r.amount, left - (sharesLeft - 1));
        } else {
            r.amount = left / sharesLeft;
        }
        r.time = System.currentTimeMillis();
        e.receipts.add(r);
        Store.CoinRecord coins = new Store.CoinRecord();
        coins.userId = uid;
        coins.amount = r.amount;
        coins.reason = "领取" + store.users.get(e.creatorId).name + "的红包";
        coins.time = r.time;
        store.coinRecords.add(coins);
        return r;
    }

    JSONObject envelopeJson(Envelope e, long viewerId) {
        JSONObject o = new JSONObject();
        o.put("id", e.id);
        o.put("uuid", e.uuid);
        o.put("cuser", store.userJson(store.users.get(e.creatorId)));
        o.put("tittle", e.title);
        o.put("createTime", e.createTime);
        o.put("amount", e.amount);
        o.put("creater", e.creatorId);
        o.put("reciever", e.receiverId == null ? 0 : e.receiverId);
        o.put("recieverNumber", e.number);
        o.put("type", e.type);
        o.put("status", status(e, viewerId));
        if (e.receiverId != null) {
            o.put("recieverUser", store.userJson(store.users.get(e.receiverId)));
        }
        JSONArray receipts = new JSONArray();
        for (Receipt r : e.receipts) {
            JSONObject ro = new JSONObject();
            ro.put("id", r.id);
            ro.put("redEnvelopesId", e.id);
            ro.put("reciever", r.userId);
            ro.put("recieveAmount", r.amount);
            ro.put("recieveTime", r.time);
            ro.put("ruser", store.userJson(store.users.get(r.userId)));
            receipts.add(ro);
        }
        o.put("redEnvelopesRecieves", receipts);
        return o;
    }

    Envelope envelopeOfMessage(String messageUuid) {
        for (Envelope e : envelopes.values()) {
            if (e.messageUuid.equals(messageUuid)) {
                return e;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- messages as a user sees them

    /**
     * Store.messageJson, with the message's red envelope (its status for the user: 1 or 3; an expired one's 2 comes
     * only from getRedEnvelopesByUUID, once the row is tapped) and the ding made of it.
     */
    JSONObject messageJson(Store.Msg m, long viewerId) {
        JSONObject o = store.messageJson(m, viewerId);
        Envelope e = envelopeOfMessage(m.uuid);
        if (e != null) {
            JSONObject envelope = envelopeJson(e, viewerId);
            if (envelope.getIntValue("status") == STATUS_FAIL) {
                envelope.put("status", STATUS_OK);
            }
            o.put("redEnvelopes", envelope);
        }
        for (Biu b : bius.values()) {
            if (m.uuid.equals(b.messageUuid)) {
                o.put("biuId", b.id);
            }
        }
        return o;
    }

    JSONObject biuJson(Biu b) {
        JSONObject o = new JSONObject();
        o.put("id", b.id);
        o.put("userId", b.userId);
        o.put("user", store.userJson(store.users.get(b.userId)));
        o.put("content", b.content);
        o.put("createTime", b.createTime);
        o.put("messageUUID", b.messageUuid);
        JSONArray attachments = new JSONArray();
        for (int i = 0; i < b.attachments.size(); i++) {
            JSONObject a = new JSONObject();
            a.put("id", b.id * 100 + i + 1);
            a.put("biuId", b.id);
            a.put("address", b.attachments.get(i));
            attachments.add(a);
        }
        o.put("attachments", attachments);
        JSONArray receivers = new JSONArray();
        for (Map.Entry<Long, Integer> r : b.receivers.entrySet()) {
            JSONObject ro = new JSONObject();
            ro.put("id", b.id * 1000 + receivers.size() + 1);
            ro.put("biuId", b.id);
            ro.put("userId", r.getKey());
            ro.put("receiveState", r.getValue());
            ro.put("user", store.userJson(store.users.get(r.getKey())));
            receivers.add(ro);
        }
        o.put("receivers", receivers);
        JSONArray comments = new JSONArray();
        for (Biu c : b.comments) {
            comments.add(biuJson(c));
        }
        o.put("comments", comments);
        return o;
    }

    // ---------------------------------------------------------------- notices and pushes

    /**
     * A server notice from a user to a user or to a chat group's other members, stored like a message (so an app
     * that is offline gets it in its messageList) and pushed to the receivers connected now. A notice with toType 0
     * (a ding) reaches its receiver but belongs to no conversation.
     */
    Store.Msg notice(long fromId, int toType, long toId, String command, String content) {
        JSONObject body = new JSONObject();
        body.put("content", content);
        return notice(fromId, toType, toId, command, body);
    }

    /** A notice with more than a content (e.g. the red envelope whose status changed). */
    Store.Msg notice(long fromId, int toType, long toId, String command, JSONObject body) {
        Store.Msg m = store.newMessage(fromId, toType == 0 ? Store.TO_USER : toType, toId, null,
                System.currentTimeMillis(), body);
        if (m == null) {
            return null;
        }
        m.command = command;
        m.toType = toType;
        for (Long r : m.recipients) {
            JSONObject protocol = new JSONObject();
            protocol.put("message", messageJson(m, r));
            // The app takes a red envelope's status change by its own command; the others come as "message".
            push(r, protocol, "redEnvelopesStatusChange".equals(command) ? command : "message");
        }
        return m;
    }

    /**
     * Tells the user's connected apps that messages were deleted (COMMAND_DELETE_RECENT_MESSAGE: conversations,
     * COMMAND_DELETE_RECORD_MESSAGE: single messages), content = the deleted messages. Not stored: a device that
     * is offline now gets clear_messages at its next connect instead (see deviceNeedsClear).
     */
    void pushDeleted(long uid, String command, JSONArray deleted) {
        JSONObject me = store.userJson(store.users.get(uid));
        JSONObject m = new JSONObject();
        m.put("uuid", UUID.randomUUID().toString());
        m.put("command", command);
        m.put("content", deleted.toJSONString());
        m.put("createTime", System.currentTimeMillis());
        m.put("state", 2);
        m.put("toType", Store.TO_USER);
        m.put("toId", uid);
        m.put("fromUser", me);
        m.put("toUser", me);
        JSONObject protocol = new JSONObject();
        protocol.put("message", m);
        push(uid, protocol, "message");
        Long version = historyVersion.get(uid);
        version = version == null ? 1 : version + 1;
        historyVersion.put(uid, version);
        if (socket != null) {
            for (String machine : socket.machinesOf(uid)) {
                deviceVersion.put(uid + " " + machine, version);
            }
        }
    }

    /**
     * Whether a device that connects has missed deletes of the user's messages made while it was offline, so that
     * its local messages must be cleared and loaded again. The device is up to date afterwards.
     */
    boolean deviceNeedsClear(long uid, String machine) {
        Long version = historyVersion.get(uid);
        Long seen = deviceVersion.put(uid + " " + machine, version == null ? 0 : version);
        return version != null && seen != null && seen < version;
    }

    void push(long uid, JSONObject protocol, String command) {
        if (socket != null) {
            socket.push(uid, protocol, command);
        }
    }

    Map<Long, Integer> equipmentsOf(long uid) {
        Map<Long, Integer> map = userEquipments.get(uid);
        if (map == null) {
            map = new LinkedHashMap<Long, Integer>();
            userEquipments.put(uid, map);
        }
        return map;
    }
}
