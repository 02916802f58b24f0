// Stand-in backend for the app's server, which can't be had: the server methods for messages, contacts, chat groups, red envelopes, emoticon sets, dings, notes, cloud files, favourites,
// one public Java method per server method (same name, taking the request's params), each answer computed from the
// Store and the ChatState. ServiceHandler finds them by name.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatMethods extends ServiceMethods {

    /** Messages per history page, as the app pages its own copy. */
    private static final int HISTORY_PAGE = 20;
    /** A message can be retracted for two minutes, as the app offers it. */
    private static final long RETRACT_TIME = 2 * 60 * 1000;

    private final ChatState chat;

    ChatMethods(Store store) {
        super(store);
        this.chat = ChatState.of(store);
    }

    // ---------------------------------------------------------------- helpers

    /** The logged-in user of the request (the app's accessUser header). */
    private Store.User viewer(ServiceMethods.Params p) throws ServiceMethods.Failure {
        try {
            return user(p, ServiceHandler.ACCESS_USER);
        } catch (ServiceMethods.Failure f) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "请先登录");
        }
    }

    private Store.ChatGroup group(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        Store.ChatGroup g = store.chatGroups.get(p.getLong(key));
        if (g == null || g.members.isEmpty()) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该群聊已解散");
        }
        return g;
    }

    /** A comma-separated list of ids ("12,34"); empty when the param is empty. */
    private static List<Long> ids(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        List<Long> list = new ArrayList<Long>();
        String text = optional(p, key);
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    try {
                        list.add(Long.parseLong(part.trim()));
                    } catch (NumberFormatException e) {
                        throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "参数格式错误：" + key);
                    }
                }
            }
        }
        return list;
    }

    /** One more than the largest id. */
    private static long nextId(Iterable<Long> ids) {
        long max = 0;
        for (Long id : ids) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    private JSONArray usersJson(Iterable<Long> ids) {
        JSONArray list = new JSONArray();
        for (Long id : ids) {
            list.add(store.userJson(store.users.get(id)));
        }
        return list;
    }

    private static final Comparator<Store.Msg> NEWEST_FIRST = new Comparator<Store.Msg>() {
        @Override
        public int compare(Store.Msg a, Store.Msg b) {
            return a.createTime > b.createTime ? -1 : (a.createTime == b.createTime ? Long.compare(b.id, a.id) : 1);
        }
    };

    /** Chat messages of a conversation the user has not deleted, newest first. */
    private List<Store.Msg> conversation(long uid, int toType, long otherId) {
        List<Store.Msg> list = new ArrayList<Store.Msg>();
        for (Store.Msg m : store.messages.values()) {
            if (!"message".equals(m.command) || m.toType != toType || m.removedBy.contains(uid)) {
                continue;
            }
            boolean in = toType == Store.TO_CHAT_GROUP ? m.toId == otherId
                    : (m.fromId == uid && m.toId == otherId) || (m.fromId == otherId && m.toId == uid);
            if (in) {
                list.add(m);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    /** One page of history: the messages before timeNode ("-1": the newest), newest first. */
    private JSONArray history(List<Store.Msg> conversation, long timeNode, long viewerId) {
        JSONArray list = new JSONArray();
        for (Store.Msg m : conversation) {
            if ((timeNode < 0 || m.createTime < timeNode) && list.size() < HISTORY_PAGE) {
                list.add(chat.messageJson(m, viewerId));
            }
        }
        return list;
    }

    private Store.Msg message(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        Store.Msg m = store.messages.get(p.get(key));
        if (m == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "消息不存在");
        }
        return m;
    }

    // ---------------------------------------------------------------- messages

    /** The history of two users' chat (also with a public account), as user1 sees it. */
    public Object getUser2UserMessages(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "user1Id");
        Store.User other = user(p, "user2Id");
        return history(conversation(u.uid, Store.TO_USER, other.uid), p.getLong("timeNode"), u.uid);
    }

    /** The history of a chat group, as the logged-in member sees it. */
    public Object getChatGroupMessages(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        Store.ChatGroup g = group(p, "chatGroupId");
        if (!g.members.contains(u.uid)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "您不在该群聊中");
        }
        return history(conversation(u.uid, Store.TO_CHAT_GROUP, g.id), p.getLong("timeNode"), u.uid);
    }

    /** One page of the chat messages the user sent (the record others look at), newest first. */
    public Object getUserSendedMessages(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Store.User v = viewer(p);
        List<Store.Msg> sent = new ArrayList<Store.Msg>();
        for (Store.Msg m : store.messages.values()) {
            if ("message".equals(m.command) && m.fromId == u.uid) {
                sent.add(m);
            }
        }
        Collections.sort(sent, NEWEST_FIRST);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Msg m : sent) {
            all.add(chat.messageJson(m, v.uid));
        }
        return page(all, p);
    }

    /**
     * The sender takes back a message within two minutes: it is gone for everyone, and its receivers get a
     * retractMessage notice (content: its uuid).
     */
    public Object retractMessage(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Store.Msg m = message(p, "messageUUID");
        if (m.fromId != u.uid) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "只能撤回自己发送的消息");
        }
        if (System.currentTimeMillis() - m.createTime > RETRACT_TIME) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "发送时间超过2分钟的消息不能撤回");
        }
        store.messages.remove(m.uuid);
        chat.notice(u.uid, m.toType, m.toId, "retractMessage", m.uuid);
        return true;
    }

    /** The logged-in user deletes messages from the own history; the user's apps are told. */
    public Object removeUserMessage(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        JSONArray deleted = new JSONArray();
        for (String uuid : p.get("uuids").split(",")) {
            Store.Msg m = store.messages.get(uuid.trim());
            if (m != null && (m.fromId == u.uid || m.recipients.contains(u.uid)) && m.removedBy.add(u.uid)) {
                deleted.add(store.messageJson(m, u.uid));
            }
        }
        if (!deleted.isEmpty()) {
            chat.pushDeleted(u.uid, "COMMAND_DELETE_RECORD_MESSAGE", deleted);
        }
        return true;
    }

    /**
     * The logged-in user deletes conversations from the recent list, each named by a message of it: the whole
     * conversation is deleted from the user's history (it comes back with a new message); the user's apps are told.
     */
    public Object removeUserRecentMessage(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        JSONArray deleted = new JSONArray();
        for (String uuid : p.get("uuids").split(",")) {
            Store.Msg last = store.messages.get(uuid.trim());
            if (last == null || !(last.fromId == u.uid || last.recipients.contains(u.uid))) {
                continue;
            }
            long otherId = last.toType == Store.TO_CHAT_GROUP ? last.toId : (last.fromId == u.uid ? last.toId : last.fromId);
            for (Store.Msg m : conversation(u.uid, last.toType, otherId)) {
                m.removedBy.add(u.uid);
            }
            deleted.add(store.messageJson(last, u.uid));
        }
        if (!deleted.isEmpty()) {
            chat.pushDeleted(u.uid, "COMMAND_DELETE_RECENT_MESSAGE", deleted);
        }
        return true;
    }

    /** Who of a message's receivers read it (type 0), or did not yet (type 1). */
    public Object getMessageReadUsers(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.Msg m = message(p, "messageUUID");
        boolean read = p.getLong("type") == 0;
        List<Long> ids = new ArrayList<Long>();
        for (Long r : m.recipients) {
            if (m.readers.contains(r) == read) {
                ids.add(r);
            }
        }
        return usersJson(ids);
    }

    // ---------------------------------------------------------------- red envelopes

    private ChatState.Envelope envelope(ServiceMethods.Params p) throws ServiceMethods.Failure {
        ChatState.Envelope e = chat.envelopes.get(p.get("uuid"));
        if (e == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "红包不存在");
        }
        return e;
    }

    /** A red envelope with its status for the logged-in user and who took which share. */
    public Object getRedEnvelopesByUUID(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return chat.envelopeJson(envelope(p), viewer(p).uid);
    }

    /** One page of the envelopes the user sent, newest first, with sendedStatistics: their count and coins. */
    public Object getUserSendedRedEnvelopes(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        List<ChatState.Envelope> sent = new ArrayList<ChatState.Envelope>();
        int coins = 0;
        for (ChatState.Envelope e : chat.envelopes.values()) {
            if (e.creatorId == u.uid) {
                sent.add(e);
                coins += e.amount;
            }
        }
        ServiceHandler.WithRoot reply = new ServiceHandler.WithRoot(page(envelopesJson(sent, u.uid, false), p));
        JSONObject statistics = new JSONObject();
        statistics.put("sendedCount", sent.size());
        statistics.put("sendedAntCoin", coins);
        reply.root.put("sendedStatistics", statistics);
        return reply;
    }

    /**
     * One page of the envelopes the user took a share of, newest first, each with the user's share as its amount,
     * with receivedStatistics: their count and the coins received.
     */
    public Object getUserReceivedRedEnvelopes(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        List<ChatState.Envelope> received = new ArrayList<ChatState.Envelope>();
        int coins = 0;
        for (ChatState.Envelope e : chat.envelopes.values()) {
            ChatState.Receipt r = chat.receiptOf(e, u.uid);
            if (r != null) {
                received.add(e);
                coins += r.amount;
            }
        }
        ServiceHandler.WithRoot reply = new ServiceHandler.WithRoot(page(envelopesJson(received, u.uid, true), p));
        JSONObject statistics = new JSONObject();
        statistics.put("recieveCount", received.size());
        statistics.put("recieveAntCoint", coins);
        reply.root.put("receivedStatistics", statistics);
        return reply;
    }

    private List<JSONObject> envelopesJson(List<ChatState.Envelope> list, long uid, boolean ownShare) {
        Collections.sort(list, new Comparator<ChatState.Envelope>() {
            @Override
            public int compare(ChatState.Envelope a, ChatState.Envelope b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (ChatState.Envelope e : list) {
            JSONObject o = chat.envelopeJson(e, uid);
            if (ownShare) {
                o.put("amount", chat.receiptOf(e, uid).amount);
            }
            all.add(o);
        }
        return all;
    }

    // ---------------------------------------------------------------- chat groups

    /** One page of the chat groups the user is in. */
    public Object getUserChatGroup(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.ChatGroup g : store.chatGroups.values()) {
            if (g.members.contains(u.uid)) {
                all.add(store.chatGroupJson(g));
            }
        }
        return page(all, p);
    }

    public Object getChatGroupById(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return store.chatGroupJson(group(p, "chatGroupId"));
    }

    /** The owner makes a group of the owner and the members. */
    public Object createChatGroup(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User owner = user(p, "ownerId");
        Store.ChatGroup g = new Store.ChatGroup();
        g.id = nextId(store.chatGroups.keySet());
        g.name = p.get("groupName");
        g.ownerId = owner.uid;
        g.type = 0;
        g.members.add(owner.uid);
        for (Long id : ids(p, "memberIds")) {
            if (store.users.containsKey(id) && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
        if (g.members.size() < 2) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "请选择群聊成员");
        }
        store.chatGroups.put(g.id, g);
        return store.chatGroupJson(g);
    }

    /** A member of the group adds users to it. */
    public Object addChatGroupMember(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        Store.ChatGroup g = group(p, "chatGroupId");
        if (!g.members.contains(u.uid)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "您不在该群聊中");
        }
        for (Long id : ids(p, "memberIds")) {
            if (!store.users.containsKey(id)) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
            }
            if (!g.members.contains(id)) {
                g.members.add(id);
            }
        }
        return true;
    }

    /**
     * Removes members: the owner removes anyone, a member only leaves. When the owner leaves, the next member owns
     * the group; when all members are removed the group is dissolved. Each removed user (but the one who asked)
     * gets a dissolutionChatGroup notice (content: the group), so the group leaves that user's app.
     */
    public Object deleteChatGroupMember(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        Store.ChatGroup g = group(p, "chatGroupId");
        Set<Long> removed = new LinkedHashSet<Long>(ids(p, "memberIds"));
        removed.retainAll(g.members);
        if (u.uid != g.ownerId && !(removed.size() == 1 && removed.contains(u.uid))) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "只有群主可以移除成员");
        }
        String groupJson = JSON.toJSONString(store.chatGroupJson(g));
        for (Long id : removed) {
            if (id != u.uid) {
                chat.notice(u.uid, Store.TO_USER, id, "dissolutionChatGroup", groupJson);
            }
        }
        g.members.removeAll(removed);
        if (!g.members.isEmpty() && !g.members.contains(g.ownerId)) {
            g.ownerId = g.members.get(0);
        }
        return true;
    }

    /** The owner renames the group. */
    public Object updateChatGroupName(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Store.ChatGroup g = group(p, "chatGroupId");
        if (g.ownerId != u.uid) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "只有群主可以修改群名称");
        }
        g.name = p.get("name");
        return true;
    }

    /** The owner hands the group to another member. */
    public Object changeChatGroupOwner(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.ChatGroup g = group(p, "chatGroupId");
        long newOwner = p.getLong("newOwnerId");
        if (g.ownerId != p.getLong("oldOwnerId")) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "只有群主可以转让群");
        }
        if (!g.members.contains(newOwner)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "新群主不在该群聊中");
        }
        g.ownerId = newOwner;
        return true;
    }

    // ---------------------------------------------------------------- contacts

    /** The user's classes (a parent: the children's classes). */
    public Object getClazzesByUserId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        JSONArray list = new JSONArray();
        for (Store.Clazz c : store.classesOf(user(p, "userId"))) {
            list.add(store.clazzJson(c));
        }
        return list;
    }

    /** A class's teachers, students and the students' parents. */
    public Object getClazzMemberByClazzId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.Clazz c = store.classes.get(p.getLong("clazzId"));
        if (c == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "班级不存在");
        }
        Set<Long> ids = new LinkedHashSet<Long>(c.teachers);
        ids.addAll(c.students);
        for (Long s : c.students) {
            for (Store.User parent : store.parentsOf(s)) {
                ids.add(parent.uid);
            }
        }
        return usersJson(ids);
    }

    public Object getFrendShipByUserId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return usersJson(user(p, "colUid").friends);
    }

    /** One page of the user's contacts (people, not public accounts) whose name holds userName (all when empty). */
    public Object getUsersByStructureContact(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String name = optional(p, "userName");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.User c : store.contactsOf(user(p, "colUid"))) {
            if (!c.isPublicAccount() && (name == null || c.name.contains(name))) {
                all.add(store.userJson(c));
            }
        }
        return page(all, p);
    }

    /**
     * One page of the contact picker's search: the user's contacts whose name holds the words (type 0), and for
     * dataType 0 (people and groups) also the user's chat groups whose name holds them (type 1). Public accounts
     * are left out when only people are picked (dataType 1).
     */
    public Object searchShareUsers(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        String words = optional(p, "searchKeyWords");
        long dataType = p.getLong("dataType");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.User c : store.contactsOf(u)) {
            if ((words == null || c.name.contains(words)) && !(dataType == 1 && c.isPublicAccount())) {
                JSONObject share = new JSONObject();
                share.put("type", 0);
                share.put("user", store.userJson(c));
                all.add(share);
            }
        }
        for (Store.ChatGroup g : store.chatGroups.values()) {
            if (dataType == 0 && g.members.contains(u.uid) && (words == null || g.name.contains(words))) {
                JSONObject share = new JSONObject();
                share.put("type", 1);
                share.put("chatGroup", store.chatGroupJson(g));
                all.add(share);
            }
        }
        return page(all, p);
    }

    // ---------------------------------------------------------------- duel

    private JSONObject equipmentJson(ChatState.Equipment q) {
        JSONObject o = new JSONObject();
        o.put("id", q.id);
        o.put("name", q.name);
        o.put("icon", store.fileUrl(q.icon));
        o.put("function", q.function);
        o.put("type", q.type);
        return o;
    }

    /** One page of the expression mall's emoticon sets, each with its items. */
    public Object getExpressions(ServiceMethods.Params p) throws ServiceMethods.Failure {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject e : chat.expressions) {
            JSONObject o = new JSONObject();
            o.put("id", e.getLongValue("id"));
            o.put("title", e.getString("title"));
            o.put("description", e.getString("description"));
            o.put("cover", store.fileUrl(e.getString("cover")));
            JSONArray items = new JSONArray();
            for (int i = 0; i < e.getJSONArray("items").size(); i++) {
                JSONObject seeded = e.getJSONArray("items").getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("id", seeded.getLongValue("id"));
                item.put("address", store.fileUrl(seeded.getString("address")));
                item.put("meaning", seeded.getString("meaning"));
                item.put("expressionId", o.getLongValue("id"));
                item.put("valid", 1);
                items.add(item);
            }
            o.put("items", items);
            all.add(o);
        }
        return page(all, p);
    }

    public Object getAllEquipment(ServiceMethods.Params p) {
        JSONArray list = new JSONArray();
        for (ChatState.Equipment q : chat.equipments.values()) {
            list.add(equipmentJson(q));
        }
        return list;
    }

    /** The equipment the user owns and how many of each. */
    public Object getUserEquipments(ServiceMethods.Params p) throws ServiceMethods.Failure {
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> e : chat.equipmentsOf(user(p, "ident").uid).entrySet()) {
            JSONObject o = new JSONObject();
            o.put("equipment", equipmentJson(chat.equipments.get(e.getKey())));
            o.put("count", e.getValue());
            list.add(o);
        }
        return list;
    }

    /**
     * The user, to whom a duel is offered, spends one piece of equipment on it: toUserId -1 (shield) refuses the
     * duel, a user id (斗转星移) passes it on to that user.
     */
    public Object refuseDuel(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        ChatState.Duel d = chat.duels.get(p.getLong("duelId"));
        if (d == null || d.toId != u.uid || d.refused) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该决斗已结束");
        }
        long equipmentId = p.getLong("equipmentId");
        Integer count = chat.equipmentsOf(u.uid).get(equipmentId);
        if (count == null || count <= 0) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "您没有该装备");
        }
        long toUserId = p.getLong("toUserId");
        if (toUserId != -1 && (!store.users.containsKey(toUserId) || toUserId == u.uid)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
        }
        chat.equipmentsOf(u.uid).put(equipmentId, count - 1);
        if (toUserId == -1) {
            d.refused = true;
        } else {
            d.toId = toUserId;
        }
        return true;
    }

    // ---------------------------------------------------------------- dings

    private ChatState.Biu biu(ServiceMethods.Params p) throws ServiceMethods.Failure {
        ChatState.Biu b = chat.bius.get(p.getLong("biuId"));
        if (b == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该叮已被删除");
        }
        return b;
    }

    private long nextBiuId() {
        long max = 0;
        for (ChatState.Biu b : chat.bius.values()) {
            max = Math.max(max, b.id);
            for (ChatState.Biu c : b.comments) {
                max = Math.max(max, c.id);
            }
        }
        return max + 1;
    }

    /** One page of the dings the user received (type 1) or sent (type 2), newest first. */
    public Object getBius(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        boolean sent = p.getLong("type") == 2;
        List<ChatState.Biu> list = new ArrayList<ChatState.Biu>();
        for (ChatState.Biu b : chat.bius.values()) {
            if (sent ? b.userId == u.uid : b.receivers.containsKey(u.uid)) {
                list.add(b);
            }
        }
        Collections.sort(list, new Comparator<ChatState.Biu>() {
            @Override
            public int compare(ChatState.Biu a, ChatState.Biu b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (ChatState.Biu b : list) {
            all.add(chat.biuJson(b));
        }
        return page(all, p);
    }

    public Object getBiuById(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return chat.biuJson(biu(p));
    }

    /** A receiver confirms having read the ding; false for a user the ding was not sent to. */
    public Object confirmReadBiu(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        ChatState.Biu b = biu(p);
        if (!b.receivers.containsKey(u.uid)) {
            return false;
        }
        b.receivers.put(u.uid, 1);
        return true;
    }

    /** Adds a reply (text and/or pictures) to a ding; answers its id. */
    public Object commentBiu(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        ChatState.Biu b = biu(p);
        if (b.userId != u.uid && !b.receivers.containsKey(u.uid)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "您不能回复该叮");
        }
        ChatState.Biu c = newBiu(u, p);
        if ((c.content == null || c.content.isEmpty()) && c.attachments.isEmpty()) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "请输入回复内容");
        }
        b.comments.add(c);
        return c.id;
    }

    public Object createBiu(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return sendBiu(p, null);
    }

    /** A ding made of a chat message. */
    public Object createMessageBiu(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return sendBiu(p, message(p, "messageUUID").uuid);
    }

    private ChatState.Biu newBiu(Store.User u, ServiceMethods.Params p) throws ServiceMethods.Failure {
        ChatState.Biu b = new ChatState.Biu();
        b.id = nextBiuId();
        b.userId = u.uid;
        b.content = optional(p, "biuContent");
        b.createTime = System.currentTimeMillis();
        String paths = optional(p, "attachmentPaths");
        if (paths != null) {
            for (String path : paths.split(",")) {
                if (!path.trim().isEmpty()) {
                    b.attachments.add(path.trim());
                }
            }
        }
        return b;
    }

    /** Sends a ding to its receivers; each gets a biu_message notice (content: the ding). Answers its id. */
    private Object sendBiu(ServiceMethods.Params p, String messageUuid) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        ChatState.Biu b = newBiu(u, p);
        b.type = (int) p.getLong("biuType");
        b.messageUuid = messageUuid;
        for (Long id : ids(p, "biuReceiverUids")) {
            if (!store.users.containsKey(id)) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
            }
            if (id != u.uid) {
                b.receivers.put(id, 0);
            }
        }
        if (b.receivers.isEmpty()) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "请选择接收人");
        }
        chat.bius.put(b.id, b);
        String content = JSON.toJSONString(chat.biuJson(b));
        for (Long id : b.receivers.keySet()) {
            chat.notice(u.uid, 0, id, "biu_message", content);
        }
        return b.id;
    }

    // ---------------------------------------------------------------- notes

    /** One page of the user's notebooks, oldest first. */
    public Object getNotesByUser(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (ChatState.Notebook n : chat.notebooks.values()) {
            if (n.userId == u.uid) {
                all.add(notebookJson(n));
            }
        }
        return page(all, p);
    }

    private static JSONObject notebookJson(ChatState.Notebook n) {
        JSONObject o = new JSONObject();
        o.put("id", n.id);
        o.put("userId", n.userId);
        o.put("title", n.title);
        o.put("createTime", n.createTime);
        return o;
    }

    /** A new notebook; answers its id. */
    public Object createNotes(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return newNotebook(user(p, "ident"), p.get("title")).id;
    }

    private ChatState.Notebook newNotebook(Store.User u, String title) {
        ChatState.Notebook n = new ChatState.Notebook();
        n.id = nextId(chat.notebooks.keySet());
        n.userId = u.uid;
        n.title = title;
        n.createTime = System.currentTimeMillis();
        chat.notebooks.put(n.id, n);
        return n;
    }

    /** Adds an uploaded picture to one of the user's notebooks; notesId -1: the default one, made when missing. */
    public Object addPictureNotesItemToNotes(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        ChatState.Notebook n = null;
        long id = p.getLong("notesId");
        for (ChatState.Notebook each : chat.notebooks.values()) {
            if (each.userId == u.uid && (id == -1 ? "默认分类".equals(each.title) : each.id == id)) {
                n = each;
            }
        }
        if (n == null) {
            if (id != -1) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "笔记本不存在");
            }
            n = newNotebook(u, "默认分类");
        }
        n.pictures.add(p.get("picturePath"));
        return true;
    }

    // ---------------------------------------------------------------- favourites of web pages

    private boolean isFavorite(Store.Favorite f, long uid, String address) {
        return f.userId == uid && address.equals(store.favoriteAddress(f));
    }

    public Object isFavorite(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        String address = p.get("address");
        for (Store.Favorite f : store.favorites) {
            if (isFavorite(f, u.uid, address)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a web page among the user's favourites (kind 0, other); false when it is one already. */
    public Object addFavorite(ServiceMethods.Params p) throws ServiceMethods.Failure {
        if ((Boolean) isFavorite(p)) {
            return false;
        }
        Store.Favorite f = new Store.Favorite();
        f.userId = user(p, "userId").uid;
        f.type = Store.FAV_OTHER;
        f.address = p.get("address");
        f.content = optional(p, "content");
        f.time = System.currentTimeMillis();
        store.favorites.add(f);
        return true;
    }

    /** Drops the page from the user's favourites; false when it was not one. */
    public Object removeFavorite(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        String address = p.get("address");
        boolean removed = false;
        for (Store.Favorite f : new ArrayList<Store.Favorite>(store.favorites)) {
            if (isFavorite(f, u.uid, address)) {
                store.favorites.remove(f);
                removed = true;
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- cloud files

    private ChatState.CloudFile cloudFile(long id) throws ServiceMethods.Failure {
        ChatState.CloudFile f = chat.cloudFiles.get(id);
        if (f == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "文件不存在");
        }
        return f;
    }

    /** The folder to put files in: the user's own folder, or the user's root for -1 (or 0). */
    private long folder(Store.User u, long id) throws ServiceMethods.Failure {
        if (id <= 0) {
            return 0;
        }
        ChatState.CloudFile f = cloudFile(id);
        if (!f.directory || f.createUid != u.uid) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "没有该文件夹的权限");
        }
        return f.id;
    }

    private JSONObject cloudFileJson(ChatState.CloudFile f) {
        JSONObject o = new JSONObject();
        Store.User creator = store.users.get(f.createUid);
        o.put("id", f.id);
        o.put("uuid", f.uuid);
        o.put("name", f.name);
        o.put("path", f.path);
        o.put("length", f.length);
        o.put("parentId", f.parentId);
        o.put("fileType", f.directory ? 1 : 0);
        o.put("directory", f.directory);
        o.put("createUid", f.createUid);
        o.put("schoolId", creator.schoolId);
        o.put("createTime", f.createTime);
        o.put("creator", store.userJson(creator));
        o.put("fromType", 0);
        o.put("permissions", new JSONArray());
        return o;
    }

    /** Folders first, then by name. */
    private ServiceMethods.Page filesPage(long ownerId, long parentId, boolean dirsOnly, ServiceMethods.Params p)
            throws ServiceMethods.Failure {
        List<ChatState.CloudFile> list = new ArrayList<ChatState.CloudFile>();
        for (ChatState.CloudFile f : chat.cloudFiles.values()) {
            if (f.parentId == parentId && (parentId != 0 || f.createUid == ownerId) && (f.directory || !dirsOnly)) {
                list.add(f);
            }
        }
        Collections.sort(list, new Comparator<ChatState.CloudFile>() {
            @Override
            public int compare(ChatState.CloudFile a, ChatState.CloudFile b) {
                return a.directory != b.directory ? (a.directory ? -1 : 1) : a.name.compareTo(b.name);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (ChatState.CloudFile f : list) {
            all.add(cloudFileJson(f));
        }
        return page(all, p);
    }

    private ChatState.CloudFile newCloudFile(Store.User u, long parentId, String name, boolean directory) {
        ChatState.CloudFile f = new ChatState.CloudFile();
        f.id = nextId(chat.cloudFiles.keySet());
        f.uuid = UUID.randomUUID().toString();
        f.name = name;
        f.parentId = parentId;
        f.directory = directory;
        f.createUid = u.uid;
        f.createTime = System.currentTimeMillis();
        chat.cloudFiles.put(f.id, f);
        return f;
    }

    private ChatState.CloudFile newFile(Store.User u, long parentId, String name, String path, long length) {
        ChatState.CloudFile f = newCloudFile(u, parentId, name, false);
        f.path = path;
        f.length = length;
        return f;
    }

    /** An uploaded file put in the user's cloud folder. */
    public Object createCloudFile(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        return cloudFileJson(newFile(u, folder(u, p.getLong("parentCloudFileId")), p.get("name"), p.get("path"),
                p.getLong("length")));
    }

    /** A new folder; refused when the folder holds one of that name. */
    public Object mkdir(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long parentId = folder(u, p.getLong("parentCloudFileId"));
        String name = p.get("name");
        for (ChatState.CloudFile f : chat.cloudFiles.values()) {
            if (f.parentId == parentId && f.createUid == u.uid && f.directory && f.name.equals(name)) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该文件夹已存在");
            }
        }
        return cloudFileJson(newCloudFile(u, parentId, name, true));
    }

    public Object getUserRootCloudFiles(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return filesPage(user(p, "userId").uid, 0, false, p);
    }

    public Object getUserRootCloudDir(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return filesPage(user(p, "userId").uid, 0, true, p);
    }

    /** The folders in a folder. */
    public Object listCloudDir(ServiceMethods.Params p) throws ServiceMethods.Failure {
        ChatState.CloudFile dir = cloudFile(p.getLong("cloudFileId"));
        return filesPage(dir.createUid, dir.id, true, p);
    }

    /** What a folder holds (the user's root for -1). */
    public Object listFiles(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long id = p.getLong("cloudFileId");
        return filesPage(u.uid, id <= 0 ? 0 : cloudFile(id).id, false, p);
    }

    /** Moves the user's files into one of the user's folders (not into themselves). */
    public Object moveCloudFiles(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long to = folder(u, p.getLong("toCloudFileId"));
        List<ChatState.CloudFile> moved = new ArrayList<ChatState.CloudFile>();
        for (Long id : ids(p, "fromCloudFileIds")) {
            ChatState.CloudFile f = cloudFile(id);
            if (f.createUid != u.uid) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "没有该文件的权限");
            }
            for (long at = to; at != 0; at = chat.cloudFiles.get(at).parentId) {
                if (at == f.id) {
                    throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "不能移动到自身或其子文件夹中");
                }
            }
            moved.add(f);
        }
        for (ChatState.CloudFile f : moved) {
            f.parentId = to;
        }
        return !moved.isEmpty();
    }

    /** Shares some of the user's files; answers the share's id. */
    public Object share(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        ChatState.Share s = new ChatState.Share();
        for (Long id : ids(p, "cloudFileIds")) {
            if (cloudFile(id).createUid != u.uid) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "没有该文件的权限");
            }
            s.fileIds.add(id);
        }
        if (s.fileIds.isEmpty()) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "请选择要分享的文件");
        }
        s.id = nextId(chat.shares.keySet());
        s.userId = u.uid;
        s.createTime = System.currentTimeMillis();
        chat.shares.put(s.id, s);
        return (int) s.id;
    }

    private ChatState.Share share(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        ChatState.Share s = chat.shares.get(p.getLong(key));
        if (s == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该分享已失效");
        }
        return s;
    }

    public Object getCloudFileShareById(ServiceMethods.Params p) throws ServiceMethods.Failure {
        ChatState.Share s = share(p, "shareId");
        JSONObject o = new JSONObject();
        o.put("id", s.id);
        o.put("user", store.userJson(store.users.get(s.userId)));
        o.put("createTime", s.createTime);
        JSONArray attachments = new JSONArray();
        for (Long id : s.fileIds) {
            ChatState.CloudFile f = chat.cloudFiles.get(id);
            if (f != null) {
                JSONObject a = new JSONObject();
                a.put("cloudFileId", id);
                a.put("cloudFile", cloudFileJson(f));
                attachments.add(a);
            }
        }
        o.put("attachments", attachments);
        return o;
    }

    /** Whether the file is one of the share's files or inside one of its folders. */
    private boolean inShare(ChatState.Share s, ChatState.CloudFile f) {
        for (ChatState.CloudFile at = f; at != null; at = chat.cloudFiles.get(at.parentId)) {
            if (s.fileIds.contains(at.id)) {
                return true;
            }
        }
        return false;
    }

    /** The logged-in user saves shared files (folders with what they hold) into a folder of the user's cloud. */
    public Object copySharedCloudFiles(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = viewer(p);
        ChatState.Share s = share(p, "shareId");
        long to = folder(u, p.getLong("toCloudFileId"));
        List<ChatState.CloudFile> copied = new ArrayList<ChatState.CloudFile>();
        for (Long id : ids(p, "fromCloudFileIds")) {
            ChatState.CloudFile f = cloudFile(id);
            if (!inShare(s, f)) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该文件不在分享中");
            }
            copied.add(f);
        }
        long firstCopy = nextId(chat.cloudFiles.keySet());
        for (ChatState.CloudFile f : copied) {
            copy(u, f, to, firstCopy);
        }
        return !copied.isEmpty();
    }

    /** Copies a file, or a folder with what it held before the copying began (ids below firstCopy). */
    private void copy(Store.User u, ChatState.CloudFile f, long parentId, long firstCopy) {
        if (!f.directory) {
            newFile(u, parentId, f.name, f.path, f.length);
            return;
        }
        ChatState.CloudFile dir = newCloudFile(u, parentId, f.name, true);
        for (ChatState.CloudFile child : new ArrayList<ChatState.CloudFile>(chat.cloudFiles.values())) {
            if (child.parentId == f.id && child.id < firstCopy) {
                copy(u, child, dir.id, firstCopy);
            }
        }
    }

    /** Only a school's administrators manage its cloud. */
    public Object isSchoolCloudFileSuperManager(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String type = user(p, "userId").type;
        return "EADM".equals(type) || "SUADM".equals(type);
    }

    /** Puts knowledge materials (their files) into the user's cloud folder. */
    public Object createCloudFiles(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long to = folder(u, p.getLong("parentCloudFileId"));
        List<Store.Material> materials = new ArrayList<Store.Material>();
        for (Long id : ids(p, "mids")) {
            Store.Material m = store.materials.get(id);
            if (m == null) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "资源不存在");
            }
            materials.add(m);
        }
        for (Store.Material m : materials) {
            byte[] data = store.files.get(m.file);
            String ext = m.file.lastIndexOf('.') < 0 ? "" : m.file.substring(m.file.lastIndexOf('.'));
            newFile(u, to, m.name.endsWith(ext) ? m.name : m.name + ext, store.fileUrl(m.file), data == null ? 0 : data.length);
        }
        return !materials.isEmpty();
    }

    /** Puts questions of the question bank into the user's cloud folder, each as a text file of question and answer. */
    public Object copySubjectsToCloudFile(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long to = folder(u, p.getLong("parentCloudFileId"));
        List<Store.Subject> subjects = new ArrayList<Store.Subject>();
        for (Long id : ids(p, "subjectId")) {
            Store.Subject s = store.subjects.get(id);
            if (s == null) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "题目不存在");
            }
            subjects.add(s);
        }
        for (Store.Subject s : subjects) {
            // The question is HTML, one paragraph per line of the text.
            String question = s.content == null ? "" : s.content.replaceAll("</p>", "\n").replaceAll("<[^>]*>", "");
            StringBuilder text = new StringBuilder(question);
            text.append("答案：").append(s.answer == null ? "" : s.answer).append("\n");
            byte[] data;
            try {
                data = text.toString().getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            String url = store.saveFile("subject-" + s.id + ".txt", data);
            newFile(u, to, (s.typeName == null ? "" : s.typeName) + "题" + s.id + ".txt", url, data.length);
        }
        return !subjects.isEmpty();
    }

    /** The user's school as the root of its structure (structureId -1 or the school's id); null for no school. */
    public Object getStructureById(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "operateUserId");
        long id = p.getLong("structureId");
        if (u.schoolId == null || (id != -1 && id != u.schoolId)) {
            return null;
        }
        int members = 0;
        for (Store.User each : store.users.values()) {
            if (u.schoolId.equals(each.schoolId) && Store.TEACHER.equals(each.type)) {
                members++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("id", u.schoolId);
        o.put("parentId", 0);
        o.put("name", store.schools.get(u.schoolId));
        o.put("schoolId", u.schoolId);
        o.put("schoolName", store.schools.get(u.schoolId));
        o.put("lever", 0);
        o.put("memberCount", members);
        o.put("hasSubStructure", false);
        o.put("children", new JSONArray());
        return o;
    }
}
