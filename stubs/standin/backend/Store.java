// Stand-in backend for the app's server, which can't be had: the server's state (users, children, schools,
// classes, friendships, chat groups, messages, topics, update packages, stored files; follows, SMS codes,
// evaluations, homework, virtual classes with their exercises and handouts, live recordings, knowledge points,
// materials, question bank, favourites, public-account articles, ant-coin records), kept in memory and
// seeded from seed.json. Every answer of the server is computed from it. Callers hold the lock (synchronized
// on the Store) while they read or change it.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
        String introduction;
        /** A teacher's subject. */
        Long courseId;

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
        /** The users who deleted it from their own history (ChatMethods). */
        Set<Long> removedBy = new LinkedHashSet<Long>();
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
        /** The topic (话题 or homework) this one answers; its root, never an answer itself. */
        Long parentId;
        /** Homework: the end of answering; answers of others are shown after it. */
        Long commentDisplayTime;
        /** The answer its author pinned to the top of the thread. */
        Long pinnedId;
        JSONObject topicVoice;
    }

    static class Apk {
        int type;
        int version;
        String versionName;
        String description;
        String file;
    }

    /** A code sent by SMS: what it is for ("register" or "findPassword") and the code itself. */
    static class MsgCode {
        String purpose;
        String code;
    }

    static class Evaluation {
        long id;
        long studentId;
        long teacherId;
        double score;
        String comment;
        long time;
    }

    /** Homework a teacher set a class for one day in one course; answers per student, "" for not answered. */
    static class Homework {
        long id;
        long clazzId;
        long courseId;
        long teacherId;
        long date;
        String title;
        List<String> questions = new ArrayList<String>();
        List<String> rightAnswers = new ArrayList<String>();
        Map<Long, List<String>> answers = new LinkedHashMap<Long, List<String>>();
    }

    /** A question of the question bank (in class exercises and favourites). */
    static class Subject {
        long id;
        String typeName;
        String subjectType;
        String content;
        String answer;
        int score;
        List<String> choices = new ArrayList<String>();
    }

    static class Handout {
        long id;
        String file;
        long pushTime;
        /** Per student: notes {type 0 blank page / 1 this page, file}. */
        Map<Long, List<JSONObject>> notes = new LinkedHashMap<Long, List<JSONObject>>();
    }

    /** A class held online (virtual class): its exercises with the students' answers, its handouts, parents' likes. */
    static class VClass {
        long vid;
        long clazzId;
        long courseId;
        long teacherId;
        String title;
        long start;
        /** Null while the class is still on. */
        Long finish;
        List<Long> students = new ArrayList<Long>();
        List<Long> subjects = new ArrayList<Long>();
        Map<Long, Map<Long, String>> answers = new LinkedHashMap<Long, Map<Long, String>>();
        List<Handout> handouts = new ArrayList<Handout>();
        Set<Long> zans = new LinkedHashSet<Long>();
    }

    /** The recording of a virtual class. */
    static class LiveRecord {
        long id;
        long vid;
        String title;
        String password;
        String cover;
        List<String> videos = new ArrayList<String>();
    }

    static class Point {
        long id;
        Long parentId;
        String description;
        String content;
        long createTime;
    }

    static class Material {
        long id;
        long userId;
        String name;
        int type;
        long pointId;
        String cover;
        String file;
        int duration;
        long createTime;
        /** Slides of a micro lesson: {path, timePoint}. */
        List<JSONObject> attachments = new ArrayList<JSONObject>();
    }

    /** Favourite types, as the collection screens ask for them. */
    static final int FAV_OTHER = 0;
    static final int FAV_SUBJECT = 1;
    static final int FAV_WEIKE = 2;
    static final int FAV_JIANGYI = 3;
    static final int FAV_VIDEO = 4;

    static class Favorite {
        long userId;
        int type;
        /** The material, question or recording (types 1 to 4). */
        Long refId;
        /** Type 0: the page ("/..." is on this server). */
        String address;
        String content;
        long time;
    }

    static class Article {
        long id;
        long accountId;
        String title;
        String content;
        long createTime;
    }

    static class CoinRecord {
        long userId;
        int amount;
        String reason;
        long time;
    }

    static class Level {
        String name;
        int minScore;
        String icon;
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

    final Map<Long, String> courses = new LinkedHashMap<Long, String>();
    /** Follower uid to the uids followed. */
    final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
    /** The last SMS code sent to each phone number. */
    final Map<String, MsgCode> msgCodes = new HashMap<String, MsgCode>();
    /** Phone numbers whose find-password code was confirmed, until the new password is set. */
    final Set<String> verifiedPhones = new LinkedHashSet<String>();
    final List<Evaluation> evaluations = new ArrayList<Evaluation>();
    final Map<Long, Homework> homeworks = new LinkedHashMap<Long, Homework>();
    final Map<Long, Subject> subjects = new LinkedHashMap<Long, Subject>();
    final Map<Long, VClass> vclasses = new LinkedHashMap<Long, VClass>();
    final Map<Long, LiveRecord> liveRecords = new LinkedHashMap<Long, LiveRecord>();
    final Map<Long, Point> points = new LinkedHashMap<Long, Point>();
    final Map<Long, Material> materials = new LinkedHashMap<Long, Material>();
    final List<Favorite> favorites = new ArrayList<Favorite>();
    final Map<Long, Article> articles = new LinkedHashMap<Long, Article>();
    final List<CoinRecord> coinRecords = new ArrayList<CoinRecord>();
    /** Ant levels, lowest first. */
    final List<Level> levels = new ArrayList<Level>();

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
            u.introduction = o.getString("introduction");
            u.courseId = o.getLong("courseId");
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
            JSONObject cloudFile = o.getJSONObject("cloudFile");
            if (cloudFile != null) {
                JSONObject file = new JSONObject();
                file.put("id", cloudFile.getLongValue("id"));
                file.put("uuid", cloudFile.getString("uuid"));
                file.put("name", cloudFile.getString("name"));
                file.put("path", fileUrl(cloudFile.getString("file")));
                file.put("length", cloudFile.getLongValue("length"));
                file.put("createUid", o.getLongValue("fromUserId"));
                body.put("cloudFile", file);
            }
            JSONObject attachment = o.getJSONObject("attachment");
            if (attachment != null) {
                // an image (type 1, a stored file) or a link (type 4, an address on this server)
                JSONObject att = new JSONObject();
                att.put("type", attachment.getIntValue("type"));
                String address = attachment.getString("address");
                att.put("address", address != null ? root + address : fileUrl(attachment.getString("file")));
                att.put("cover", fileUrl(attachment.getString("cover")));
                att.put("content", attachment.getString("content"));
                att.put("createTime", time(o.getString("createTime")));
                body.put("attachment", att);
            }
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
            t.parentId = o.getLong("parentId");
            t.commentDisplayTime = o.getString("commentDisplayTime") == null ? null : time(o.getString("commentDisplayTime"));
            t.topicVoice = o.getJSONObject("topicVoice");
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
        loadSpaces(s);
        loadFiles(new File(seed.getParentFile(), "files"), "");
    }

    /** The files under the folder, named by their path below "files" ("userPhoto/wanjian.gif"). */
    private void loadFiles(File folder, String prefix) throws IOException {
        File[] seedFiles = folder.listFiles();
        if (seedFiles != null) {
            for (File f : seedFiles) {
                if (f.isDirectory()) {
                    loadFiles(f, prefix + f.getName() + "/");
                } else {
                    files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        }
    }

    /** Follows, evaluations, homework, classes held online, knowledge, favourites, articles, coins, levels. */
    private void loadSpaces(JSONObject s) {
        for (JSONObject o : objects(s, "courses")) {
            courses.put(o.getLong("id"), o.getString("name"));
        }
        JSONArray followPairs = s.getJSONArray("follows");
        if (followPairs != null) {
            for (int i = 0; i < followPairs.size(); i++) {
                followsOf(followPairs.getJSONArray(i).getLongValue(0)).add(followPairs.getJSONArray(i).getLongValue(1));
            }
        }
        for (JSONObject o : objects(s, "evaluations")) {
            Evaluation e = new Evaluation();
            e.id = o.getLongValue("id");
            e.studentId = o.getLongValue("studentId");
            e.teacherId = o.getLongValue("teacherId");
            e.score = o.getDoubleValue("score");
            e.comment = o.getString("comment");
            e.time = time(o.getString("time"));
            evaluations.add(e);
        }
        for (JSONObject o : objects(s, "subjects")) {
            Subject q = new Subject();
            q.id = o.getLongValue("id");
            q.typeName = o.getString("typeName");
            q.subjectType = o.getString("subjectType");
            q.content = o.getString("content");
            q.answer = o.getString("answer");
            q.score = o.getIntValue("score");
            JSONArray choices = o.getJSONArray("choices");
            if (choices != null) {
                for (int i = 0; i < choices.size(); i++) {
                    q.choices.add(choices.getString(i));
                }
            }
            subjects.put(q.id, q);
        }
        for (JSONObject o : objects(s, "homeworks")) {
            Homework h = new Homework();
            h.id = o.getLongValue("id");
            h.clazzId = o.getLongValue("clazzId");
            h.courseId = o.getLongValue("courseId");
            h.teacherId = o.getLongValue("teacherId");
            h.date = time(o.getString("date"));
            h.title = o.getString("title");
            for (JSONObject q : objects(o, "questions")) {
                h.questions.add(q.getString("content"));
                h.rightAnswers.add(q.getString("answer"));
            }
            JSONObject answers = o.getJSONObject("answers");
            if (answers != null) {
                for (String sid : answers.keySet()) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < h.questions.size(); i++) {
                        String a = i < answers.getJSONArray(sid).size() ? answers.getJSONArray(sid).getString(i) : null;
                        list.add(a == null ? "" : a);
                    }
                    h.answers.put(Long.valueOf(sid), list);
                }
            }
            homeworks.put(h.id, h);
        }
        for (JSONObject o : objects(s, "virtualClasses")) {
            VClass v = new VClass();
            v.vid = o.getLongValue("vid");
            v.clazzId = o.getLongValue("clazzId");
            v.courseId = o.getLongValue("courseId");
            v.teacherId = o.getLongValue("teacherId");
            v.title = o.getString("title");
            v.start = time(o.getString("start"));
            v.finish = o.getString("finish") == null ? null : time(o.getString("finish"));
            v.students.addAll(ids(o, "students"));
            for (JSONObject q : objects(o, "subjects")) {
                long id = q.getLongValue("subjectId");
                v.subjects.add(id);
                Map<Long, String> answers = new LinkedHashMap<Long, String>();
                JSONObject given = q.getJSONObject("answers");
                if (given != null) {
                    for (String sid : given.keySet()) {
                        answers.put(Long.valueOf(sid), given.getString(sid));
                    }
                }
                v.answers.put(id, answers);
            }
            for (JSONObject ho : objects(o, "handouts")) {
                Handout h = new Handout();
                h.id = ho.getLongValue("id");
                h.file = ho.getString("file");
                h.pushTime = time(ho.getString("pushTime"));
                JSONObject notes = ho.getJSONObject("notes");
                if (notes != null) {
                    for (String sid : notes.keySet()) {
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < notes.getJSONArray(sid).size(); i++) {
                            JSONObject n = notes.getJSONArray(sid).getJSONObject(i);
                            JSONObject note = new JSONObject();
                            note.put("type", n.getIntValue("type"));
                            note.put("path", fileUrl(n.getString("file")));
                            list.add(note);
                        }
                        h.notes.put(Long.valueOf(sid), list);
                    }
                }
                v.handouts.add(h);
            }
            v.zans.addAll(ids(o, "zans"));
            vclasses.put(v.vid, v);
        }
        for (JSONObject o : objects(s, "liveInfos")) {
            LiveRecord r = new LiveRecord();
            r.id = o.getLongValue("id");
            r.vid = o.getLongValue("vid");
            r.title = o.getString("title");
            r.password = o.getString("password");
            r.cover = o.getString("cover");
            JSONArray videos = o.getJSONArray("videos");
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    r.videos.add(videos.getString(i));
                }
            }
            liveRecords.put(r.id, r);
        }
        for (JSONObject o : objects(s, "knowledgePoints")) {
            Point pt = new Point();
            pt.id = o.getLongValue("id");
            pt.parentId = o.getLong("parentId");
            pt.description = o.getString("description");
            pt.content = o.getString("content");
            pt.createTime = time(o.getString("createTime"));
            points.put(pt.id, pt);
        }
        for (JSONObject o : objects(s, "materials")) {
            Material m = new Material();
            m.id = o.getLongValue("id");
            m.userId = o.getLongValue("userId");
            m.name = o.getString("name");
            m.type = o.getIntValue("type");
            m.pointId = o.getLongValue("pointId");
            m.cover = o.getString("cover");
            m.file = o.getString("file");
            m.duration = o.getIntValue("duration");
            m.createTime = time(o.getString("createTime"));
            for (JSONObject a : objects(o, "attachments")) {
                JSONObject att = new JSONObject();
                att.put("path", fileUrl(a.getString("file")));
                att.put("timePoint", a.getString("timePoint"));
                m.attachments.add(att);
            }
            materials.put(m.id, m);
        }
        for (JSONObject o : objects(s, "favorites")) {
            Favorite f = new Favorite();
            f.userId = o.getLongValue("userId");
            f.type = o.getIntValue("type");
            f.refId = o.getLong("refId");
            f.address = o.getString("address");
            f.content = o.getString("content");
            f.time = time(o.getString("time"));
            favorites.add(f);
        }
        for (JSONObject o : objects(s, "articles")) {
            Article a = new Article();
            a.id = o.getLongValue("id");
            a.accountId = o.getLongValue("accountId");
            a.title = o.getString("title");
            a.content = o.getString("content");
            a.createTime = time(o.getString("createTime"));
            articles.put(a.id, a);
        }
        for (JSONObject o : objects(s, "coinRecords")) {
            CoinRecord c = new CoinRecord();
            c.userId = o.getLongValue("userId");
            c.amount = o.getIntValue("amount");
            c.reason = o.getString("reason");
            c.time = time(o.getString("time"));
            coinRecords.add(c);
        }
        for (JSONObject o : objects(s, "antLevels")) {
            Level l = new Level();
            l.name = o.getString("name");
            l.minScore = o.getIntValue("minScore");
            l.icon = o.getString("icon");
            levels.add(l);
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
        try {
            return root + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an uploaded file under a new name that keeps its own name's characters, and answers its URL. */
    String saveFile(String originalName, byte[] data) {
        String name = (nextFileNo++) + "-" + (originalName == null ? "file" : originalName);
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
            if (!"message".equals(m.command) || m.removedBy.contains(u.uid)) {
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
     * (classes, users) only if the user is its author, on the list, or in (or has a child in) a listed class;
     * an answer to a homework that has not ended only if the user wrote it, is the writer's parent or set it.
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
            // Until a homework ends, an answer is seen only by its writer, the writer's parents and the teacher.
            Topic root = rootOf(t);
            if (root != t && root.commentDisplayTime != null && System.currentTimeMillis() <= root.commentDisplayTime
                    && t.fromId != u.uid && root.fromId != u.uid && !u.children.contains(t.fromId)) {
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
        Topic root = rootOf(t);
        if (root != t) {
            JSONObject parent = new JSONObject();
            parent.put("id", root.id);
            parent.put("type", root.type);
            parent.put("title", root.title);
            parent.put("content", root.content);
            parent.put("fromUserId", root.fromId);
            parent.put("fromUser", userJson(users.get(root.fromId)));
            parent.put("createTime", root.createTime);
            parent.put("commentDisplayTime", root.commentDisplayTime);
            o.put("parent", parent);
        }
        // Answers carry their homework's end, which the thread screens compare with the server's time.
        o.put("commentDisplayTime", root.commentDisplayTime);
        o.put("topicVoice", t.topicVoice);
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

    // ---------------------------------------------------------------- spaces: ids, follows, topics' threads

    long nextUid() {
        long max = 0;
        for (Long id : users.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    long nextTopicId() {
        long max = 0;
        for (Long id : topics.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    long nextCommentId() {
        long max = 0;
        for (Topic t : topics.values()) {
            for (Comment c : t.comments) {
                max = Math.max(max, c.id);
            }
        }
        return max + 1;
    }

    /** The uids a user follows (the set itself, to change). */
    Set<Long> followsOf(long uid) {
        Set<Long> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            follows.put(uid, set);
        }
        return set;
    }

    /** The 话题 or homework a topic answers, or the topic itself. */
    Topic rootOf(Topic t) {
        if (t.parentId != null && topics.containsKey(t.parentId)) {
            return topics.get(t.parentId);
        }
        return t;
    }

    /** The answers under a 话题 or homework, newest first; the pinned one first of all. */
    List<Topic> answersOf(Topic root) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics.values()) {
            if (t.parentId != null && t.parentId == root.id) {
                list.add(t);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        if (root.pinnedId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == root.pinnedId) {
                    list.add(0, list.remove(i));
                    break;
                }
            }
        }
        return list;
    }

    static final Comparator<Topic> NEWEST_FIRST = new Comparator<Topic>() {
        @Override
        public int compare(Topic a, Topic b) {
            return a.createTime > b.createTime ? -1 : (a.createTime == b.createTime ? Long.compare(b.id, a.id) : 1);
        }
    };

    /** The people (not public accounts, not the author) whose feed shows the topic. */
    Set<Long> audienceOf(Topic t) {
        Set<Long> set = new LinkedHashSet<Long>();
        for (User u : users.values()) {
            if (!u.isPublicAccount() && u.uid != t.fromId && topicsFor(u).contains(t)) {
                set.add(u.uid);
            }
        }
        return set;
    }

    /** The students a homework topic is for: those of its classes, or of its author's classes. */
    Set<Long> homeworkStudents(Topic root) {
        Set<Long> set = new LinkedHashSet<Long>();
        List<Clazz> list = new ArrayList<Clazz>();
        if (root.whiteClasses.isEmpty()) {
            list.addAll(classesOf(users.get(root.fromId)));
        } else {
            for (Long id : root.whiteClasses) {
                if (classes.containsKey(id)) {
                    list.add(classes.get(id));
                }
            }
        }
        for (Clazz c : list) {
            set.addAll(c.students);
        }
        return set;
    }

    // ---------------------------------------------------------------- spaces: classes, scores, levels

    String clazzName(long clazzId) {
        Clazz c = classes.get(clazzId);
        if (c == null) {
            return "";
        }
        return (c.gradeId == null || grades.get(c.gradeId) == null ? "" : grades.get(c.gradeId)) + c.name;
    }

    /** The start of the day the time falls in. */
    static long dayOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static boolean isRight(String given, String right) {
        return given != null && right != null && given.trim().equals(right.trim());
    }

    /**
     * A user's points {points, reason, time}, newest first, by the rules the grade screen lists: a student gets
     * 3 for each right and 1 for each wrong answer in class and in homework, 1 for each like of a teacher on
     * the own posts and for each comment (over 10 characters) on a teacher's post; a teacher 50 for each class
     * held, 1 for each homework question set, 1 for each teaching aid and 2 for each micro lesson uploaded, 1 for
     * each topic posted.
     */
    List<JSONObject> scoreRecordsOf(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (VClass v : vclasses.values()) {
            if (v.teacherId == u.uid) {
                list.add(scoreRecord(50, "开课一次：" + courses.get(v.courseId) + "《" + v.title + "》", v.start));
            }
            for (Long q : v.subjects) {
                String given = v.answers.get(q).get(u.uid);
                if (given != null && !given.isEmpty()) {
                    boolean right = isRight(given, subjects.get(q).answer);
                    list.add(scoreRecord(right ? 3 : 1, (right ? "课堂练习答对一题：" : "课堂练习答错一题：") + v.title,
                            v.finish != null ? v.finish : v.start));
                }
            }
        }
        for (Homework h : homeworks.values()) {
            if (h.teacherId == u.uid) {
                list.add(scoreRecord(h.questions.size(), "布置作业" + h.questions.size() + "题：" + h.title, h.date));
            }
            List<String> given = h.answers.get(u.uid);
            if (given != null) {
                for (int i = 0; i < given.size(); i++) {
                    if (!given.get(i).isEmpty()) {
                        boolean right = isRight(given.get(i), h.rightAnswers.get(i));
                        list.add(scoreRecord(right ? 3 : 1, (right ? "课后作业答对一题：" : "课后作业答错一题：") + h.title, h.date));
                    }
                }
            }
        }
        for (Material m : materials.values()) {
            if (m.userId == u.uid) {
                boolean weike = m.type == 3;
                list.add(scoreRecord(weike ? 2 : 1, (weike ? "上传微课：" : "上传教案：") + m.name, m.createTime));
            }
        }
        for (Topic t : topics.values()) {
            if (t.fromId == u.uid && TEACHER.equals(u.type)) {
                list.add(scoreRecord(1, "发布话题：" + (t.title != null ? t.title : t.content), t.createTime));
            }
            boolean teacherTopic = users.containsKey(t.fromId) && TEACHER.equals(users.get(t.fromId).type);
            for (Comment c : t.comments) {
                if (!STUDENT.equals(u.type)) {
                    continue;
                }
                if (t.fromId == u.uid && c.type == 1 && users.containsKey(c.userId) && TEACHER.equals(users.get(c.userId).type)) {
                    list.add(scoreRecord(1, "蚁巢内容被" + users.get(c.userId).name + "老师点赞", c.createTime));
                }
                if (teacherTopic && c.userId == u.uid && c.type == 0 && c.content != null && c.content.length() > 10) {
                    list.add(scoreRecord(1, "评论老师的话题", c.createTime));
                }
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
            }
        });
        return list;
    }

    private static JSONObject scoreRecord(int points, String reason, long time) {
        JSONObject o = new JSONObject();
        o.put("points", points);
        o.put("reason", reason);
        o.put("time", time);
        return o;
    }

    int scoreOf(User u) {
        int sum = 0;
        for (JSONObject r : scoreRecordsOf(u)) {
            sum += r.getIntValue("points");
        }
        return sum;
    }

    /** The highest level whose threshold the score reaches. */
    Level levelOf(int score) {
        Level level = null;
        for (Level l : levels) {
            if (score >= l.minScore && (level == null || l.minScore >= level.minScore)) {
                level = l;
            }
        }
        return level;
    }

    JSONObject levelJson(Level l) {
        if (l == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("name", l.name);
        o.put("icon", fileUrl(l.icon));
        return o;
    }

    int coinsOf(long uid) {
        int sum = 0;
        for (CoinRecord c : coinRecords) {
            if (c.userId == uid) {
                sum += c.amount;
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- spaces: JSON views

    JSONObject vclassJson(VClass v) {
        JSONObject o = new JSONObject();
        o.put("colVid", v.vid);
        o.put("colCid", v.courseId);
        o.put("colTeacherUid", v.teacherId);
        o.put("colStartTime", v.start);
        o.put("colFinishTime", v.finish);
        o.put("cname", courses.get(v.courseId));
        o.put("clazzName", clazzName(v.clazzId));
        return o;
    }

    /** A handout; with a student, that student's notes on it. */
    JSONObject handoutJson(Handout h, Long studentId) {
        JSONObject o = new JSONObject();
        o.put("id", h.id);
        o.put("path", fileUrl(h.file));
        o.put("pushTime", h.pushTime);
        JSONArray notes = new JSONArray();
        if (studentId != null && h.notes.containsKey(studentId)) {
            notes.addAll(h.notes.get(studentId));
        }
        o.put("notes", notes);
        return o;
    }

    JSONObject liveInfoJson(LiveRecord r) {
        VClass v = vclasses.get(r.vid);
        User teacher = users.get(v.teacherId);
        JSONObject o = new JSONObject();
        o.put("id", r.id);
        o.put("vid", r.vid);
        o.put("title", r.title);
        o.put("password", r.password == null ? "" : r.password);
        o.put("schoolName", teacher.schoolId == null ? null : schools.get(teacher.schoolId));
        o.put("courseName", courses.get(v.courseId));
        o.put("user", userJson(teacher));
        JSONObject cover = new JSONObject();
        cover.put("cover", fileUrl(r.cover));
        o.put("liveCover", cover);
        o.put("startTime", v.start);
        JSONArray videos = new JSONArray();
        for (int i = 0; i < r.videos.size(); i++) {
            JSONObject video = new JSONObject();
            video.put("id", r.id * 100 + i + 1);
            video.put("liveId", r.id);
            video.put("path", fileUrl(r.videos.get(i)));
            videos.add(video);
        }
        o.put("liveVideos", videos);
        return o;
    }

    /** A knowledge point; its parent chain and, if asked, its whole subtree. */
    JSONObject pointJson(Point p, boolean withChildren) {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("description", p.description);
        o.put("content", p.content);
        o.put("createTime", p.createTime);
        if (p.parentId != null && points.containsKey(p.parentId)) {
            o.put("parent", pointJson(points.get(p.parentId), false));
        }
        if (withChildren) {
            JSONArray children = new JSONArray();
            for (Point c : points.values()) {
                if (c.parentId != null && c.parentId == p.id) {
                    JSONObject child = pointJson(c, true);
                    child.remove("parent");
                    children.add(child);
                }
            }
            o.put("children", children);
        }
        return o;
    }

    JSONObject materialJson(Material m) {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("userId", m.userId);
        o.put("user", userJson(users.get(m.userId)));
        o.put("name", m.name);
        o.put("cover", fileUrl(m.cover));
        o.put("path", fileUrl(m.file));
        o.put("type", m.type);
        o.put("valid", 0);
        o.put("pointId", m.pointId);
        if (points.containsKey(m.pointId)) {
            o.put("point", pointJson(points.get(m.pointId), false));
        }
        o.put("createTime", m.createTime);
        int collected = 0;
        for (Favorite f : favorites) {
            if ((f.type == FAV_WEIKE || f.type == FAV_JIANGYI) && f.refId != null && f.refId == m.id) {
                collected++;
            }
        }
        o.put("collectCount", collected);
        o.put("duration", m.duration);
        o.put("attachements", new JSONArray(new ArrayList<Object>(m.attachments)));
        return o;
    }

    JSONObject subjectJson(Subject q) {
        JSONObject o = new JSONObject();
        o.put("id", q.id);
        o.put("content", q.content);
        o.put("answer", q.answer);
        o.put("subjectType", q.subjectType);
        o.put("typeName", q.typeName);
        o.put("score", q.score);
        JSONArray choices = new JSONArray();
        for (String c : q.choices) {
            JSONObject choice = new JSONObject();
            choice.put("serial", c);
            choices.add(choice);
        }
        o.put("choosens", choices);
        return o;
    }

    /** The page a favourite opens, for the user who collected it. */
    String favoriteAddress(Favorite f) {
        if (f.type == FAV_WEIKE || f.type == FAV_JIANGYI) {
            Material m = materials.get(f.refId);
            return root + "/pc/material/show/" + m.userId + "/" + m.id + "/" + f.userId + "?type="
                    + (m.type == 2 ? 3 : 2) + "&fid=" + m.id;
        } else if (f.type == FAV_SUBJECT) {
            return root + "/pc/subject/show/" + f.refId;
        } else if (f.type == FAV_VIDEO) {
            return root + "/pc/liveinfo/show/" + f.userId + "/" + f.refId;
        }
        return f.address != null && f.address.startsWith("/") ? root + f.address : f.address;
    }

    JSONObject favoriteJson(Favorite f) {
        JSONObject o = new JSONObject();
        o.put("address", favoriteAddress(f));
        o.put("time", f.time);
        String content = f.content;
        if (f.type == FAV_WEIKE || f.type == FAV_JIANGYI) {
            o.put("material", materialJson(materials.get(f.refId)));
            content = content != null ? content : materials.get(f.refId).name;
        } else if (f.type == FAV_SUBJECT) {
            o.put("subjects", subjectJson(subjects.get(f.refId)));
        } else if (f.type == FAV_VIDEO) {
            o.put("liveInfo", liveInfoJson(liveRecords.get(f.refId)));
            content = content != null ? content : liveRecords.get(f.refId).title;
        }
        o.put("content", content);
        return o;
    }
}
