// Stand-in backend for the app's server, which can't be had: the server's state (users, children, schools,
// classes, friendships, chat groups, messages, topics, update packages, stored files), kept in memory and
// seeded from seed.json. Every answer of the server is computed from it. Callers hold the lock (synchronized
// on the Store) while they read or change it.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static final String TEACHER = "TEAC";
    static final String STUDENT = "STUD";
    static final String PARENT = "PAREN";

    /** Message toType values, as the app's Message model names them. */
    static final int TO_USER = 1;
    static final int TO_CHAT_GROUP = 4;

    static class User {
        long uid;
        String account;
        String password;
        String type;
        String name;
        String phone;
        String avatar;
        Long schoolId;
        List<Long> children = new ArrayList<Long>();
        Set<Long> friends = new LinkedHashSet<Long>();
        long lastLaunch;

        boolean isPublicAccount() {
            return type.startsWith("SGZH");
        }
    }

    static class Clazz {
        long id;
        String name;
        Long gradeId;
        Long schoolId;
        List<Long> teachers = new ArrayList<Long>();
        List<Long> students = new ArrayList<Long>();
    }

    static class ChatGroup {
        long id;
        String name;
        long ownerId;
        int type;
        List<Long> members = new ArrayList<Long>();
    }

    static class Msg {
        long id;
        String uuid;
        String command;
        long fromId;
        int toType;
        long toId;
        long createTime;
        /** What the sender sent (content, attachment, ...), without the fields the server computes. */
        JSONObject body;
        Set<Long> recipients = new LinkedHashSet<Long>();
        Set<Long> delivered = new LinkedHashSet<Long>();
        Set<Long> readers = new LinkedHashSet<Long>();
    }

    static class Comment {
        long id;
        long userId;
        Long toUserId;
        int type;
        String content;
        long createTime;
    }

    static class Topic {
        long id;
        long fromId;
        int type;
        String title;
        String content;
        long createTime;
        List<JSONObject> attachments = new ArrayList<JSONObject>();
        List<Long> whiteClasses = new ArrayList<Long>();
        List<Long> whiteUsers = new ArrayList<Long>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    static class Apk {
        int type;
        int version;
        String versionName;
        String description;
        String file;
    }

    /** "http://host:port", the root the stored files' URLs are built on. */
    final String root;

    final Map<Long, String> schools = new LinkedHashMap<Long, String>();
    final Map<Long, String> grades = new LinkedHashMap<Long, String>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Clazz> classes = new LinkedHashMap<Long, Clazz>();
    final Map<Long, ChatGroup> chatGroups = new LinkedHashMap<Long, ChatGroup>();
    final Map<String, Msg> messages = new LinkedHashMap<String, Msg>();
    final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    final List<Apk> apks = new ArrayList<Apk>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private long nextMessageId = 1;
    private long nextFileNo = 1;

    Store(String root) {
        this.root = root;
    }

    // ---------------------------------------------------------------- seed

    /** Reads seed.json and the files of the "files" folder beside it. */
    void load(File seed) throws IOException {
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
        for (JSONObject o : objects(s, "schools")) {
            schools.put(o.getLong("id"), o.getString("name"));
        }
        for (JSONObject o : objects(s, "grades")) {
            grades.put(o.getLong("id"), o.getString("name"));
        }
        for (JSONObject o : objects(s, "users")) {
            User u = new User();
            u.uid = o.getLongValue("colUid");
            u.account = o.getString("account");
            u.password = o.getString("password");
            u.type = o.getString("type");
            u.name = o.getString("userName");
            u.phone = o.getString("phoneNumber");
            u.avatar = o.getString("avatar");
            u.schoolId = o.getLong("schoolId");
            u.children.addAll(ids(o, "children"));
            users.put(u.uid, u);
        }
        for (JSONObject o : objects(s, "classes")) {
            Clazz c = new Clazz();
            c.id = o.getLongValue("id");
            c.name = o.getString("name");
            c.gradeId = o.getLong("gradeId");
            c.schoolId = o.getLong("schoolId");
            c.teachers.addAll(ids(o, "teachers"));
            c.students.addAll(ids(o, "students"));
            classes.put(c.id, c);
        }
        JSONArray friendships = s.getJSONArray("friendships");
        if (friendships != null) {
            for (int i = 0; i < friendships.size(); i++) {
                JSONArray pair = friendships.getJSONArray(i);
                long a = pair.getLongValue(0);
                long b = pair.getLongValue(1);
                users.get(a).friends.add(b);
                users.get(b).friends.add(a);
            }
        }
        for (JSONObject o : objects(s, "chatGroups")) {
            ChatGroup g = new ChatGroup();
            g.id = o.getLongValue("chatGroupId");
            g.name = o.getString("name");
            g.ownerId = o.getLongValue("ownerId");
            g.type = o.getIntValue("type");
            g.members.addAll(ids(o, "members"));
            chatGroups.put(g.id, g);
        }
        for (JSONObject o : objects(s, "messages")) {
            JSONObject body = new JSONObject();
            body.put("content", o.getString("content"));
            Msg m = newMessage(o.getLongValue("fromUserId"), o.getIntValue("toType"), o.getLongValue("toId"),
                    o.getString("uuid"), time(o.getString("createTime")), body);
            if (m == null) {
                throw new IllegalArgumentException("seed message " + o.getString("uuid") + " has no valid target");
            }
            m.delivered.addAll(ids(o, "deliveredTo"));
            m.readers.addAll(ids(o, "readBy"));
        }
        for (JSONObject o : objects(s, "topics")) {
            Topic t = new Topic();
            t.id = o.getLongValue("id");
            t.fromId = o.getLongValue("fromUserId");
            t.type = o.getIntValue("type");
            t.title = o.getString("title");
            t.content = o.getString("content");
            t.createTime = time(o.getString("createTime"));
            for (JSONObject a : objects(o, "attachments")) {
                JSONObject att = new JSONObject();
                att.put("id", a.getLongValue("id"));
                att.put("type", a.getIntValue("type"));
                att.put("address", fileUrl(a.getString("file")));
                att.put("content", a.getString("content"));
                t.attachments.add(att);
            }
            t.whiteClasses.addAll(ids(o, "whiteClasses"));
            t.whiteUsers.addAll(ids(o, "whiteUsers"));
            for (JSONObject co : objects(o, "comments")) {
                Comment c = new Comment();
                c.id = co.getLongValue("id");
                c.userId = co.getLongValue("userId");
                c.toUserId = co.getLong("toUserId");
                c.type = co.getIntValue("type");
                c.content = co.getString("content");
                c.createTime = time(co.getString("createTime"));
                t.comments.add(c);
            }
            topics.put(t.id, t);
        }
        for (JSONObject o : objects(s, "apks")) {
            Apk a = new Apk();
            a.type = o.getIntValue("type");
            a.version = o.getIntValue("version");
            a.versionName = o.getString("versionName");
            a.description = o.getString("description");
            a.file = o.getString("file");
            apks.add(a);
        }
        File[] seedFiles = new File(seed.getParentFile(), "files").listFiles();
        if (seedFiles != null) {
            for (File f : seedFiles) {
                files.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = o.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    private static List<Long> ids(JSONObject o, String key) {
        List<Long> list = new ArrayList<Long>();
        JSONArray array = o.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getLong(i));
            }
        }
        return list;
    }

    private static long time(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time in seed: " + text, e);
        }
    }

    // ---------------------------------------------------------------- files

    String fileUrl(String name) {
        if (name == null || name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return root + "/files/" + name;
    }

    /** Stores an uploaded file under a new name and answers its URL. */
    String saveFile(String originalName, byte[] data) {
        String safe = originalName == null ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (nextFileNo++) + "-" + safe;
        files.put(name, data);
        return fileUrl(name);
    }

    // ---------------------------------------------------------------- users and their circles

    /** The account, or the phone number a parent registered with. */
    User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.account) || account.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    List<User> parentsOf(long studentId) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.children.contains(studentId)) {
                list.add(u);
            }
        }
        return list;
    }

    /** A teacher's classes, a student's classes, or the classes of a parent's children. */
    List<Clazz> classesOf(User u) {
        Set<Clazz> set = new LinkedHashSet<Clazz>();
        for (Clazz c : classes.values()) {
            if (c.teachers.contains(u.uid) || c.students.contains(u.uid)) {
                set.add(c);
            }
        }
        for (Long child : u.children) {
            set.addAll(classesOf(users.get(child)));
        }
        return new ArrayList<Clazz>(set);
    }

    /**
     * The people around a user: the user, friends, children, parents, and everyone in the user's (or the
     * children's) classes: teachers, students and the students' parents.
     */
    Set<Long> circleOf(User u) {
        Set<Long> set = new LinkedHashSet<Long>();
        set.add(u.uid);
        set.addAll(u.friends);
        set.addAll(u.children);
        for (User p : parentsOf(u.uid)) {
            set.add(p.uid);
        }
        for (Clazz c : classesOf(u)) {
            set.addAll(c.teachers);
            for (Long s : c.students) {
                set.add(s);
                for (User p : parentsOf(s)) {
                    set.add(p.uid);
                }
            }
        }
        return set;
    }

    /** The public accounts of the user's schools (own school and the classes' schools) and the school-less ones. */
    List<User> publicAccountsOf(User u) {
        Set<Long> schoolIds = new LinkedHashSet<Long>();
        if (u.schoolId != null) {
            schoolIds.add(u.schoolId);
        }
        for (Clazz c : classesOf(u)) {
            if (c.schoolId != null) {
                schoolIds.add(c.schoolId);
            }
        }
        List<User> list = new ArrayList<User>();
        for (User a : users.values()) {
            if (a.isPublicAccount() && (a.schoolId == null || schoolIds.contains(a.schoolId))) {
                list.add(a);
            }
        }
        return list;
    }

    /** Contacts: the user's circle without the user, then the public accounts. */
    List<User> contactsOf(User u) {
        List<User> list = new ArrayList<User>();
        for (Long id : circleOf(u)) {
            if (id != u.uid) {
                list.add(users.get(id));
            }
        }
        list.addAll(publicAccountsOf(u));
        return list;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Adds a message from a user to a user (toType 1) or to a chat group the sender is in (toType 4); its
     * receivers are the user, or the group's other members. Answers null when the target is not one of those.
     */
    Msg newMessage(long fromId, int toType, long toId, String uuid, long createTime, JSONObject body) {
        Set<Long> recipients = new LinkedHashSet<Long>();
        if (toType == TO_USER && users.containsKey(toId)) {
            recipients.add(toId);
        } else if (toType == TO_CHAT_GROUP && chatGroups.containsKey(toId)
                && chatGroups.get(toId).members.contains(fromId)) {
            recipients.addAll(chatGroups.get(toId).members);
        } else {
            return null;
        }
        recipients.remove(fromId);
        Msg m = new Msg();
        m.id = nextMessageId++;
        m.uuid = uuid != null ? uuid : UUID.randomUUID().toString();
        m.command = "message";
        m.fromId = fromId;
        m.toType = toType;
        m.toId = toId;
        m.createTime = createTime;
        m.body = body;
        m.recipients.addAll(recipients);
        messages.put(m.uuid, m);
        return m;
    }

    /** Messages for the user that the user's app has not yet confirmed, oldest first. */
    List<Msg> undeliveredFor(long uid) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : messages.values()) {
            if (m.recipients.contains(uid) && !m.delivered.contains(uid)) {
                list.add(m);
            }
        }
        Collections.sort(list, OLDEST_FIRST);
        return list;
    }

    /** The last chat message of each conversation the user takes part in, newest first. */
    List<Msg> recentConversations(User u) {
        Map<String, Msg> last = new LinkedHashMap<String, Msg>();
        for (Msg m : messages.values()) {
            if (!"message".equals(m.command)) {
                continue;
            }
            String key = null;
            if (m.toType == TO_USER && (m.fromId == u.uid || m.toId == u.uid)) {
                key = "u" + (m.fromId == u.uid ? m.toId : m.fromId);
            } else if (m.toType == TO_CHAT_GROUP && chatGroups.containsKey(m.toId)
                    && chatGroups.get(m.toId).members.contains(u.uid)) {
                key = "g" + m.toId;
            }
            if (key != null && (!last.containsKey(key) || last.get(key).createTime <= m.createTime)) {
                last.put(key, m);
            }
        }
        List<Msg> list = new ArrayList<Msg>(last.values());
        Collections.sort(list, Collections.reverseOrder(OLDEST_FIRST));
        return list;
    }

    private static final Comparator<Msg> OLDEST_FIRST = new Comparator<Msg>() {
        @Override
        public int compare(Msg a, Msg b) {
            return a.createTime < b.createTime ? -1 : (a.createTime == b.createTime ? Long.compare(a.id, b.id) : 1);
        }
    };

    // ---------------------------------------------------------------- topics

    /**
     * The topics a user sees, newest first: those posted by the user's circle; a topic with a white list
     * (classes, users) only if the user is its author, on the list, or in (or has a child in) a listed class.
     */
    List<Topic> topicsFor(User u) {
        Set<Long> circle = circleOf(u);
        Set<Long> classIds = new LinkedHashSet<Long>();
        for (Clazz c : classesOf(u)) {
            classIds.add(c.id);
        }
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics.values()) {
            if (!circle.contains(t.fromId)) {
                continue;
            }
            boolean restricted = !t.whiteClasses.isEmpty() || !t.whiteUsers.isEmpty();
            if (restricted && t.fromId != u.uid && !t.whiteUsers.contains(u.uid)
                    && Collections.disjoint(t.whiteClasses, classIds)) {
                continue;
            }
            list.add(t);
        }
        Collections.sort(list, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                return a.createTime > b.createTime ? -1 : (a.createTime == b.createTime ? Long.compare(b.id, a.id) : 1);
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- JSON views (field names as the app's model getters)

    JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        o.put("colUid", u.uid);
        o.put("colAccount", u.account);
        o.put("colUtype", u.type);
        o.put("userName", u.name);
        o.put("avatar", fileUrl(u.avatar));
        o.put("phoneNumber", u.phone);
        o.put("schoolId", u.schoolId);
        o.put("schoolName", u.schoolId == null ? null : schools.get(u.schoolId));
        return o;
    }

    JSONObject chatGroupJson(ChatGroup g) {
        JSONObject o = new JSONObject();
        o.put("chatGroupId", g.id);
        o.put("name", g.name);
        o.put("type", g.type);
        o.put("ownerId", g.ownerId);
        o.put("owner", userJson(users.get(g.ownerId)));
        JSONArray members = new JSONArray();
        StringBuilder avatar = new StringBuilder();
        for (Long id : g.members) {
            User m = users.get(id);
            members.add(userJson(m));
            // The group's picture is its first members' avatars, '#'-separated.
            if (members.size() <= 9) {
                avatar.append(avatar.length() == 0 ? "" : "#").append(fileUrl(m.avatar));
            }
        }
        o.put("avatar", avatar.toString());
        o.put("members", members);
        return o;
    }

    JSONObject clazzJson(Clazz c) {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("name", c.name);
        if (c.gradeId != null) {
            JSONObject grade = new JSONObject();
            grade.put("id", c.gradeId);
            grade.put("name", grades.get(c.gradeId));
            o.put("grade", grade);
        }
        return o;
    }

    /** A message as the given user sees it: readState 1 once that user read it (or, for its sender, anyone did). */
    JSONObject messageJson(Msg m, long viewerId) {
        JSONObject o = new JSONObject();
        o.putAll(m.body);
        o.put("id", m.id);
        o.put("uuid", m.uuid);
        o.put("command", m.command);
        o.put("createTime", m.createTime);
        o.put("state", 2);
        o.put("toType", m.toType);
        o.put("toId", m.toId);
        o.put("fromUser", userJson(users.get(m.fromId)));
        if (m.toType == TO_USER) {
            o.put("toUser", userJson(users.get(m.toId)));
        } else if (m.toType == TO_CHAT_GROUP) {
            o.put("toChatGroup", chatGroupJson(chatGroups.get(m.toId)));
        }
        boolean read = viewerId == m.fromId ? !m.readers.isEmpty() : m.readers.contains(viewerId);
        o.put("readState", read ? 1 : 0);
        o.put("readUserCount", m.readers.size());
        return o;
    }

    JSONObject topicJson(Topic t) {
        JSONObject o = new JSONObject();
        o.put("id", t.id);
        o.put("type", t.type);
        o.put("title", t.title);
        o.put("content", t.content);
        o.put("fromUserId", t.fromId);
        o.put("fromUser", userJson(users.get(t.fromId)));
        o.put("createTime", t.createTime);
        o.put("valid", 0);
        o.put("uuid", "topic-" + t.id);
        o.put("attachMents", new JSONArray(new ArrayList<Object>(t.attachments)));
        JSONArray comments = new JSONArray();
        for (Comment c : t.comments) {
            JSONObject co = new JSONObject();
            co.put("id", c.id);
            co.put("topicId", t.id);
            co.put("type", c.type);
            co.put("content", c.content);
            co.put("createTime", c.createTime);
            co.put("user", userJson(users.get(c.userId)));
            if (c.toUserId != null) {
                co.put("toUser", userJson(users.get(c.toUserId)));
            }
            comments.add(co);
        }
        o.put("comments", comments);
        boolean restricted = !t.whiteClasses.isEmpty() || !t.whiteUsers.isEmpty();
        o.put("applyWhiteList", restricted);
        JSONArray whiteList = new JSONArray();
        for (Long id : t.whiteClasses) {
            whiteList.add(clazzJson(classes.get(id)));
        }
        o.put("whiteList", whiteList);
        JSONArray whiteUsers = new JSONArray();
        for (Long id : t.whiteUsers) {
            whiteUsers.add(userJson(users.get(id)));
        }
        o.put("whiteUserList", whiteUsers);
        return o;
    }

    JSONObject apkJson(Apk a) {
        JSONObject o = new JSONObject();
        o.put("type", a.type);
        o.put("version", a.version);
        o.put("versionName", a.versionName);
        o.put("description", a.description);
        o.put("webPath", fileUrl(a.file));
        return o;
    }
}
