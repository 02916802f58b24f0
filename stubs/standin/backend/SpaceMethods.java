// Stand-in backend for the app's server, which can't be had: the server methods for accounts, children, the feed, teachers' and students' spaces, knowledge points, collections,
// one public Java method per server method (same name, taking the request's params), each answer computed from the
// Store. ServiceHandler finds them by name.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaceMethods extends ServiceMethods {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String REGISTER = "register";
    private static final String FIND_PASSWORD = "findPassword";

    /** The methods of the running server, for lastMsgCode. */
    private static volatile SpaceMethods current;


    SpaceMethods(Store store) {
        super(store);
        current = this;
    }

    /**
     * The SMS code the running stand-in last "sent" to the phone number (register or find password), or null;
     * there is no SMS gateway, so tests read the code here.
     */
    public static String lastMsgCode(String phoneNumber) {
        SpaceMethods methods = current;
        if (methods == null) {
            return null;
        }
        synchronized (methods.store) {
            Store.MsgCode code = methods.store.msgCodes.get(phoneNumber);
            return code == null ? null : code.code;
        }
    }

    // ---------------------------------------------------------------- helpers

    private Store.Topic topic(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        Store.Topic t = store.topics.get(p.getLong(key));
        if (t == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该内容已被删除");
        }
        return t;
    }

    private Store.VClass vclass(ServiceMethods.Params p, String key) throws ServiceMethods.Failure {
        Store.VClass v = store.vclasses.get(p.getLong(key));
        if (v == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该课堂不存在");
        }
        return v;
    }

    private List<JSONObject> topicsJson(List<Store.Topic> topics) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Store.Topic t : topics) {
            list.add(store.topicJson(t));
        }
        return list;
    }

    private String newCode(String phone, String purpose) {
        Store.MsgCode code = new Store.MsgCode();
        code.purpose = purpose;
        code.code = String.format("%06d", RANDOM.nextInt(1000000));
        store.msgCodes.put(phone, code);
        return code.code;
    }

    /** Teachers may remove what students and parents wrote; everyone what they wrote themselves. */
    private static boolean mayRemove(Store.User who, Store.User author) {
        return who.uid == author.uid || (Store.TEACHER.equals(who.type)
                && (Store.STUDENT.equals(author.type) || Store.PARENT.equals(author.type)));
    }

    /** The app escapes single quotes (it\'s) in what it posts; they are stored as typed. */
    private static String unescape(String text) {
        return text == null ? null : text.replace("\\'", "'");
    }

    // ---------------------------------------------------------------- register, find the password

    /** Whether an account or phone number is taken. */
    public Object isRegisted(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return store.userByAccount(p.get("account")) != null;
    }

    /** Makes and keeps a register code for the number; refused for a number that is taken. */
    public Object generateRegisterMsgCode(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String phone = p.get("phoneNumber");
        if (store.userByAccount(phone) != null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该手机号已注册");
        }
        newCode(phone, REGISTER);
        return true;
    }

    /** Creates a parent whose account is the phone number, when the code is the one sent to it. */
    public Object register(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String phone = p.get("phoneNumber");
        Store.MsgCode code = store.msgCodes.get(phone);
        if (code == null || !REGISTER.equals(code.purpose) || !code.code.equals(p.get("msgCode"))) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "验证码错误");
        }
        if (store.userByAccount(phone) != null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该手机号已注册");
        }
        store.msgCodes.remove(phone);
        Store.User u = new Store.User();
        u.uid = store.nextUid();
        u.account = phone;
        u.phone = phone;
        u.password = p.get("password");
        u.name = p.get("userName");
        u.type = Store.PARENT;
        u.avatar = "avatar_parent.png";
        store.users.put(u.uid, u);
        return store.userJson(u);
    }

    /** Makes and keeps a find-password code for a parent's phone number. */
    public Object generateFindParentPasswordMsgCode(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String phone = p.get("phoneNumber");
        Store.User u = store.userByAccount(phone);
        if (u == null || !Store.PARENT.equals(u.type)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "该手机号未注册");
        }
        store.verifiedPhones.remove(phone);
        newCode(phone, FIND_PASSWORD);
        return true;
    }

    /** Whether the code is the find-password code sent to the number; a right one lets the password be set. */
    public Object validateFindParentMsgCode(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String phone = p.get("phoneNumber");
        Store.MsgCode code = store.msgCodes.get(phone);
        if (code == null || !FIND_PASSWORD.equals(code.purpose) || !code.code.equals(p.get("code"))) {
            return false;
        }
        store.msgCodes.remove(phone);
        store.verifiedPhones.add(phone);
        return true;
    }

    /** Sets the new password of the parent whose number was just confirmed by code. */
    public Object changeParentLoginPassword(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String account = p.get("account");
        Store.User u = store.userByAccount(account);
        if (u == null || !store.verifiedPhones.contains(account)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "请先验证手机号");
        }
        u.password = p.get("newPassword");
        store.verifiedPhones.remove(account);
        return true;
    }

    // ---------------------------------------------------------------- bind a child, own name, settings

    /** The user with this account, phone number or id. */
    public Object getUserByAccount(ServiceMethods.Params p) throws ServiceMethods.Failure {
        String account = p.get("account");
        Store.User u = store.userByAccount(account);
        if (u == null && account.matches("\\d{1,18}")) {
            u = store.users.get(Long.parseLong(account));
        }
        if (u == null) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
        }
        return store.userJson(u);
    }

    /** Binds the student to the parent. */
    public Object requestBindStudent(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User parent = user(p, "parentId");
        Store.User student = user(p, "studentId");
        if (!Store.PARENT.equals(parent.type) || !Store.STUDENT.equals(student.type)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "只能由家长绑定学生");
        }
        if (parent.children.contains(student.uid)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "已经绑定过该学生");
        }
        parent.children.add(student.uid);
        return true;
    }

    /** Changes the user's display name. */
    public Object changeUserNick(ServiceMethods.Params p) throws ServiceMethods.Failure {
        user(p, "ident").name = p.get("nick");
        return true;
    }

    public Object changePassword(ServiceMethods.Params p) throws ServiceMethods.Failure {
        user(p, "ident").password = p.get("newPassword");
        return true;
    }

    /** Sets the avatar to the uploaded picture's URL. */
    public Object upadteAvatar(ServiceMethods.Params p) throws ServiceMethods.Failure {
        user(p, "ident").avatar = p.get("avatar");
        return true;
    }

    // ---------------------------------------------------------------- homework, evaluations, classes

    /**
     * The student's homework days, newest first: one entry per class, course and day with the number of
     * questions the student answered (at least one).
     */
    public Object getUserHomeworkInfoList(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User student = user(p, "ident");
        Map<String, JSONObject> days = new LinkedHashMap<String, JSONObject>();
        List<Store.Homework> list = new ArrayList<Store.Homework>(store.homeworks.values());
        Collections.sort(list, new java.util.Comparator<Store.Homework>() {
            @Override
            public int compare(Store.Homework a, Store.Homework b) {
                return a.date > b.date ? -1 : (a.date == b.date ? Long.compare(b.id, a.id) : 1);
            }
        });
        for (Store.Homework h : list) {
            List<String> answers = h.answers.get(student.uid);
            int done = 0;
            if (answers != null) {
                for (String a : answers) {
                    done += a.isEmpty() ? 0 : 1;
                }
            }
            if (done == 0) {
                continue;
            }
            long day = Store.dayOf(h.date);
            String key = h.clazzId + "/" + h.courseId + "/" + day;
            JSONObject o = days.get(key);
            if (o == null) {
                o = new JSONObject();
                o.put("colCid", h.courseId);
                o.put("colCourse", store.courses.get(h.courseId));
                o.put("colLeaderUid", student.uid);
                o.put("colValid", 0);
                o.put("hcount", 0);
                o.put("clazzName", store.clazzName(h.clazzId));
                o.put("useDate", day);
                o.put("colClazzId", h.clazzId);
                Store.Clazz c = store.classes.get(h.clazzId);
                o.put("schoolId", c == null ? null : c.schoolId);
                days.put(key, o);
            }
            o.put("hcount", o.getIntValue("hcount") + done);
        }
        return page(new ArrayList<JSONObject>(days.values()), p);
    }

    /** The teachers' evaluations of the student, newest first (score below 0: points taken off). */
    public Object getEvaluations(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User student = user(p, "ident");
        List<Store.Evaluation> list = new ArrayList<Store.Evaluation>();
        for (Store.Evaluation e : store.evaluations) {
            if (e.studentId == student.uid) {
                list.add(e);
            }
        }
        Collections.sort(list, new java.util.Comparator<Store.Evaluation>() {
            @Override
            public int compare(Store.Evaluation a, Store.Evaluation b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Evaluation e : list) {
            JSONObject o = new JSONObject();
            o.put("id", e.id);
            o.put("score", e.score);
            o.put("date", e.time);
            o.put("comment", e.comment);
            o.put("teacher", store.userJson(store.users.get(e.teacherId)));
            all.add(o);
        }
        return page(all, p);
    }

    /**
     * The classes held online for the user (a student's classes, or those a teacher held), newest first; type 0
     * only those with handouts, 1 with exercises, 2 with the user's notes, -1 all.
     */
    public Object getVclassLis(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        int type = (int) p.getLong("type");
        List<Store.VClass> list = new ArrayList<Store.VClass>();
        for (Store.VClass v : store.vclasses.values()) {
            Store.Clazz c = store.classes.get(v.clazzId);
            boolean mine = v.teacherId == u.uid || (c != null && c.students.contains(u.uid));
            boolean wanted = type == -1 || (type == 0 && !v.handouts.isEmpty()) || (type == 1 && !v.subjects.isEmpty());
            if (type == 2) {
                for (Store.Handout h : v.handouts) {
                    wanted |= h.notes.containsKey(u.uid) && !h.notes.get(u.uid).isEmpty();
                }
            }
            if (mine && wanted) {
                list.add(v);
            }
        }
        Collections.sort(list, new java.util.Comparator<Store.VClass>() {
            @Override
            public int compare(Store.VClass a, Store.VClass b) {
                return Long.compare(b.start, a.start);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.VClass v : list) {
            all.add(store.vclassJson(v));
        }
        return page(all, p);
    }

    /** The handouts of a class with the student's notes on each. */
    public Object getHandOutsByVidAndUid(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.VClass v = vclass(p, "vid");
        long uid = user(p, "uid").uid;
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Handout h : v.handouts) {
            all.add(store.handoutJson(h, uid));
        }
        return page(all, p);
    }

    /** The handouts of a class (of a recording). */
    public Object getHandOutsByVid(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.VClass v = vclass(p, "vid");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Handout h : v.handouts) {
            all.add(store.handoutJson(h, null));
        }
        return page(all, p);
    }

    /**
     * A parent of a student of the class likes its teacher while the class is on; false once it is over or
     * when the parent already did.
     */
    public Object vclassParentZanTeacher(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User parent = user(p, "parentId");
        Store.VClass v = vclass(p, "vid");
        Store.Clazz c = store.classes.get(v.clazzId);
        boolean hasChild = false;
        for (Long child : parent.children) {
            hasChild |= c != null && c.students.contains(child);
        }
        if (!hasChild) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "您的孩子不在这个课堂");
        }
        if (v.finish != null) {
            return false;
        }
        return v.zans.add(parent.uid);
    }

    // ---------------------------------------------------------------- the feed

    /** A like (a comment of type 1); false when the user already likes it. */
    public Object praiseForTopic(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        Store.Topic t = topic(p, "topicId");
        for (Store.Comment c : t.comments) {
            if (c.type == 1 && c.userId == u.uid) {
                return false;
            }
        }
        Store.Comment c = new Store.Comment();
        c.id = store.nextCommentId();
        c.userId = u.uid;
        c.type = 1;
        c.createTime = System.currentTimeMillis();
        t.comments.add(c);
        return true;
    }

    /** Takes the user's like back; false when there was none. */
    public Object cancelPraiseForTopic(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        Store.Topic t = topic(p, "topicId");
        boolean removed = false;
        for (int i = t.comments.size() - 1; i >= 0; i--) {
            if (t.comments.get(i).type == 1 && t.comments.get(i).userId == u.uid) {
                t.comments.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Removes a topic (with the answers under it) its author or a teacher of a student's or parent's may remove. */
    public Object deleteTopic(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        Store.Topic t = topic(p, "topicId");
        if (!mayRemove(u, store.users.get(t.fromId))) {
            return false;
        }
        store.topics.remove(t.id);
        List<Long> answers = new ArrayList<Long>();
        for (Store.Topic a : store.topics.values()) {
            if (a.parentId != null && a.parentId == t.id) {
                answers.add(a.id);
            }
        }
        for (Long id : answers) {
            store.topics.remove(id);
        }
        if (t.parentId != null && store.topics.containsKey(t.parentId)
                && Long.valueOf(t.id).equals(store.topics.get(t.parentId).pinnedId)) {
            store.topics.get(t.parentId).pinnedId = null;
        }
        return true;
    }

    /** Removes a comment by its writer, the topic's author, or a teacher (of a student's or parent's comment). */
    public Object deleteTopicComment(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        long id = p.getLong("topicCommentId");
        for (Store.Topic t : store.topics.values()) {
            for (int i = 0; i < t.comments.size(); i++) {
                Store.Comment c = t.comments.get(i);
                if (c.id == id) {
                    if (t.fromId != u.uid && !mayRemove(u, store.users.get(c.userId))) {
                        return false;
                    }
                    t.comments.remove(i);
                    return true;
                }
            }
        }
        throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该评论已被删除");
    }

    /** A comment (type 0) on a topic; toUserId -1 for a comment on the topic, else the user replied to. */
    public Object addTopicCommentAndResponse2(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        Store.Topic t = topic(p, "topicId");
        long to = p.getLong("toUserId");
        if (to != -1 && !store.users.containsKey(to)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
        }
        Store.Comment c = new Store.Comment();
        c.id = store.nextCommentId();
        c.userId = u.uid;
        c.toUserId = to == -1 ? null : to;
        c.type = 0;
        c.content = p.get("content");
        c.createTime = System.currentTimeMillis();
        t.comments.add(c);
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("topicId", t.id);
        o.put("type", c.type);
        o.put("content", c.content);
        o.put("createTime", c.createTime);
        o.put("user", store.userJson(u));
        if (c.toUserId != null) {
            o.put("toUser", store.userJson(store.users.get(c.toUserId)));
        }
        return o;
    }

    /**
     * Publishes the topic the app built (说说, 话题, or an answer under one); answers go under the root topic,
     * homework answers only until its end. Answers the new topic's id.
     */
    public Object addTopic(ServiceMethods.Params p) throws ServiceMethods.Failure {
        JSONObject o = JSON.parseObject(p.get("topicJson"));
        long fromId = o.getLongValue("fromUserId");
        if (fromId == 0 && o.getJSONObject("fromUser") != null) {
            fromId = o.getJSONObject("fromUser").getLongValue("colUid");
        }
        if (!store.users.containsKey(fromId)) {
            throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_USER, "此用户不存在！");
        }
        Store.Topic t = new Store.Topic();
        t.fromId = fromId;
        t.type = o.getIntValue("type");
        t.title = unescape(o.getString("title"));
        // A voice answer comes without a text; the rows show the content as it is, so it is kept as "".
        t.content = o.getString("content") == null ? "" : unescape(o.getString("content"));
        t.createTime = System.currentTimeMillis();
        t.commentDisplayTime = o.getLong("commentDisplayTime");
        t.topicVoice = o.getJSONObject("topicVoice");
        JSONObject parent = o.getJSONObject("parent");
        if (parent != null) {
            Store.Topic root = store.topics.get(parent.getLongValue("id"));
            if (root == null) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "该话题已被删除");
            }
            root = store.rootOf(root);
            if (root.commentDisplayTime != null && System.currentTimeMillis() > root.commentDisplayTime) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "作业已截止");
            }
            t.parentId = root.id;
            t.title = root.title;
            t.type = root.type;
            t.commentDisplayTime = null;
        }
        JSONArray whiteList = o.getJSONArray("whiteList");
        if (whiteList != null) {
            for (int i = 0; i < whiteList.size(); i++) {
                long id = whiteList.getJSONObject(i).getLongValue("id");
                if (!store.classes.containsKey(id)) {
                    throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "班级不存在");
                }
                t.whiteClasses.add(id);
            }
        }
        JSONArray whiteUsers = o.getJSONArray("whiteUserList");
        if (whiteUsers != null) {
            for (int i = 0; i < whiteUsers.size(); i++) {
                long id = whiteUsers.getJSONObject(i).getLongValue("colUid");
                if (store.users.containsKey(id)) {
                    t.whiteUsers.add(id);
                }
            }
        }
        t.id = store.nextTopicId();
        JSONArray attachments = o.getJSONArray("attachMents");
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                JSONObject a = attachments.getJSONObject(i);
                JSONObject att = new JSONObject();
                att.put("id", t.id * 100 + i + 1);
                att.put("type", a.getIntValue("type"));
                att.put("address", a.getString("address"));
                att.put("content", a.getString("content"));
                att.put("cover", a.getString("cover"));
                att.put("createTime", t.createTime);
                att.put("userId", fromId);
                t.attachments.add(att);
            }
        }
        store.topics.put(t.id, t);
        return t.id;
    }

    /** Shares a web page to the feed: a 说说 with one link attachment (type 4). */
    public Object addLinkTopic(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        Store.Topic t = new Store.Topic();
        t.id = store.nextTopicId();
        t.fromId = u.uid;
        t.type = 0;
        String content = optional(p, "content");
        t.content = content == null ? "" : content;
        t.createTime = System.currentTimeMillis();
        JSONObject att = new JSONObject();
        att.put("id", t.id * 100 + 1);
        att.put("type", 4);
        att.put("address", p.get("linkAddress"));
        att.put("cover", optional(p, "cover"));
        att.put("content", optional(p, "title"));
        att.put("createTime", t.createTime);
        att.put("userId", u.uid);
        t.attachments.add(att);
        store.topics.put(t.id, t);
        return true;
    }

    public Object getTopicById(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return store.topicJson(topic(p, "topicId"));
    }

    /**
     * The topics the user posted, newest first; those with a white list, and answers to a homework not yet
     * ended, only if the viewer (the app's accessUser) may see them.
     */
    public Object getTopicsByUserId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "ident");
        String access = optional(p, ServiceHandler.ACCESS_USER);
        Store.User viewer = access == null || !access.matches("\\d{1,18}") ? null : store.users.get(Long.parseLong(access));
        List<Store.Topic> seen = viewer == null || viewer.uid == u.uid ? null : store.topicsFor(viewer);
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic t : store.topics.values()) {
            if (t.fromId != u.uid) {
                continue;
            }
            Store.Topic root = store.rootOf(t);
            boolean restricted = !t.whiteClasses.isEmpty() || !t.whiteUsers.isEmpty()
                    || (root != t && root.commentDisplayTime != null && System.currentTimeMillis() <= root.commentDisplayTime);
            if (seen == null || !restricted || seen.contains(t)) {
                list.add(t);
            }
        }
        Collections.sort(list, Store.NEWEST_FIRST);
        return page(topicsJson(list), p);
    }

    /** How many of the people who see a 话题 answered under it, and how many did not. */
    public Object getHuatiInfo(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.Topic root = store.rootOf(topic(p, "huatiId"));
        Set<Long> answered = new LinkedHashSet<Long>();
        for (Store.Topic a : store.answersOf(root)) {
            if (a.fromId != root.fromId) {
                answered.add(a.fromId);
            }
        }
        Set<Long> others = store.audienceOf(root);
        others.removeAll(answered);
        JSONObject o = new JSONObject();
        o.put("participatecount", answered.size());
        o.put("unParticipatecount", others.size());
        return o;
    }

    /** The answers under a 话题, the pinned one first, then newest first. */
    public Object getTopicsByHuatiId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return page(topicsJson(store.answersOf(store.rootOf(topic(p, "huatiId")))), p);
    }

    /** The 话题's author pins one of its answers. */
    public Object setHuatiTop(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Store.Topic root = store.rootOf(topic(p, "huatiId"));
        Store.Topic answer = topic(p, "topicId");
        if (root.fromId != u.uid || answer.parentId == null || answer.parentId != root.id) {
            return false;
        }
        root.pinnedId = answer.id;
        return true;
    }

    /** How many of the homework's students answered, how many did not, and the server's time. */
    public Object getZuoYeInfo(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.Topic root = store.rootOf(topic(p, "zuoYeId"));
        Set<Long> students = store.homeworkStudents(root);
        Set<Long> answered = new LinkedHashSet<Long>();
        for (Store.Topic a : store.answersOf(root)) {
            if (students.contains(a.fromId)) {
                answered.add(a.fromId);
            }
        }
        JSONObject o = new JSONObject();
        o.put("participatecount", answered.size());
        o.put("unParticipatecount", students.size() - answered.size());
        o.put("now", System.currentTimeMillis());
        return o;
    }

    /**
     * The answers under a homework. Until its end a user sees only the own answers (a parent also the
     * children's), its author all of them; after the end everyone sees all.
     */
    public Object getTopicsByZuoYeId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "accessUserId");
        Store.Topic root = store.rootOf(topic(p, "zyId"));
        boolean open = root.commentDisplayTime != null && System.currentTimeMillis() <= root.commentDisplayTime;
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic a : store.answersOf(root)) {
            if (!open || root.fromId == u.uid || a.fromId == u.uid || u.children.contains(a.fromId)) {
                list.add(a);
            }
        }
        return page(topicsJson(list), p);
    }

    // ---------------------------------------------------------------- spaces

    /** The user's card: introduction, school, subject (teacher), grade, ant level and points. */
    public Object getPersonalCenterData(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        JSONObject o = new JSONObject();
        o.put("user", store.userJson(u));
        o.put("introduction", u.introduction);
        o.put("school", u.schoolId == null ? null : store.schools.get(u.schoolId));
        o.put("course", u.courseId == null ? null : store.courses.get(u.courseId));
        Set<String> grades = new LinkedHashSet<String>();
        for (Store.Clazz c : store.classesOf(u)) {
            if (c.gradeId != null && store.grades.get(c.gradeId) != null) {
                grades.add(store.grades.get(c.gradeId));
            }
        }
        StringBuilder grade = new StringBuilder();
        for (String g : grades) {
            grade.append(grade.length() == 0 ? "" : "、").append(g);
        }
        o.put("grade", grade.toString());
        int score = store.scoreOf(u);
        o.put("level", store.levelJson(store.levelOf(score)));
        o.put("score", score);
        return o;
    }

    public Object isFollow(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return store.followsOf(user(p, "userId").uid).contains(user(p, "toUserId").uid);
    }

    /** Follows a user; false for oneself or one already followed. */
    public Object follow(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Store.User to = user(p, "toUserId");
        return u.uid != to.uid && store.followsOf(u.uid).add(to.uid);
    }

    public Object unFollow(ServiceMethods.Params p) throws ServiceMethods.Failure {
        return store.followsOf(user(p, "userId").uid).remove(user(p, "toUserId").uid);
    }

    /** The teachers the user follows, with subject, school and introduction. */
    public Object getMyFollows(ServiceMethods.Params p) throws ServiceMethods.Failure {
        JSONArray list = new JSONArray();
        for (Long id : store.followsOf(user(p, "userId").uid)) {
            Store.User t = store.users.get(id);
            if (t == null || !Store.TEACHER.equals(t.type)) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("uid", t.uid);
            o.put("user", store.userJson(t));
            JSONObject course = new JSONObject();
            course.put("colCid", t.courseId);
            course.put("colCourse", t.courseId == null ? "" : store.courses.get(t.courseId));
            o.put("course", course);
            if (t.schoolId != null) {
                JSONObject school = new JSONObject();
                school.put("id", t.schoolId);
                school.put("name", store.schools.get(t.schoolId));
                o.put("school", school);
            }
            o.put("introduction", t.introduction);
            list.add(o);
        }
        return list;
    }

    /** The recordings of the classes the teacher held, newest first. */
    public Object getLiveInfoByUid(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        List<Store.LiveRecord> list = new ArrayList<Store.LiveRecord>();
        for (Store.LiveRecord r : store.liveRecords.values()) {
            if (store.vclasses.get(r.vid).teacherId == u.uid) {
                list.add(r);
            }
        }
        Collections.sort(list, new java.util.Comparator<Store.LiveRecord>() {
            @Override
            public int compare(Store.LiveRecord a, Store.LiveRecord b) {
                return Long.compare(store.vclasses.get(b.vid).start, store.vclasses.get(a.vid).start);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.LiveRecord r : list) {
            all.add(store.liveInfoJson(r));
        }
        return page(all, p);
    }

    /** The recording of a class (null when the class has none). */
    public Object getLiveInfoByVid(ServiceMethods.Params p) throws ServiceMethods.Failure {
        long vid = p.getLong("vid");
        for (Store.LiveRecord r : store.liveRecords.values()) {
            if (r.vid == vid) {
                return store.liveInfoJson(r);
            }
        }
        return null;
    }

    public Object getUserAntLevelByUserId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        int score = store.scoreOf(user(p, "userId"));
        JSONObject o = new JSONObject();
        o.put("level", store.levelJson(store.levelOf(score)));
        o.put("score", score);
        return o;
    }

    // ---------------------------------------------------------------- knowledge, collections

    /**
     * The knowledge points of the user's materials, as the books they belong to (the points under a subject),
     * each with its subject as parent and its whole subtree.
     */
    public Object getUserRalatedPoints(ServiceMethods.Params p) throws ServiceMethods.Failure {
        Store.User u = user(p, "userId");
        Set<Long> books = new LinkedHashSet<Long>();
        for (Store.Material m : store.materials.values()) {
            if (m.userId != u.uid) {
                continue;
            }
            Store.Point pt = store.points.get(m.pointId);
            while (pt != null && pt.parentId != null && store.points.get(pt.parentId) != null
                    && store.points.get(pt.parentId).parentId != null) {
                pt = store.points.get(pt.parentId);
            }
            if (pt != null && pt.parentId != null) {
                books.add(pt.id);
            }
        }
        JSONArray list = new JSONArray();
        for (Long id : books) {
            list.add(store.pointJson(store.points.get(id), true));
        }
        return list;
    }

    /**
     * The materials of a knowledge point, newest first: of the user (userId), of everyone but -userId
     * (negative), or of everyone; type -1 for all types.
     */
    public Object getMaterialsByKnowledgePointId(ServiceMethods.Params p) throws ServiceMethods.Failure {
        long pointId = p.getLong("pointId");
        int type = (int) p.getLong("type");
        Long userId = optional(p, "userId") == null ? null : p.getLong("userId");
        List<Store.Material> list = new ArrayList<Store.Material>();
        for (Store.Material m : store.materials.values()) {
            boolean byUser = userId == null || (userId >= 0 ? m.userId == userId : m.userId != -userId);
            if (m.pointId == pointId && byUser && (type == -1 || m.type == type)) {
                list.add(m);
            }
        }
        Collections.sort(list, new java.util.Comparator<Store.Material>() {
            @Override
            public int compare(Store.Material a, Store.Material b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Material m : list) {
            all.add(store.materialJson(m));
        }
        return page(all, p);
    }

    /** How many favourites the user has of each kind. */
    public Object getUserFavoriteCount(ServiceMethods.Params p) throws ServiceMethods.Failure {
        long uid = user(p, "userId").uid;
        int[] counts = new int[5];
        for (Store.Favorite f : store.favorites) {
            if (f.userId == uid && f.type >= 0 && f.type < counts.length) {
                counts[f.type]++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("qita", counts[Store.FAV_OTHER]);
        o.put("timu", counts[Store.FAV_SUBJECT]);
        o.put("weike", counts[Store.FAV_WEIKE]);
        o.put("jiangyi", counts[Store.FAV_JIANGYI]);
        o.put("shipin", counts[Store.FAV_VIDEO]);
        return o;
    }

    /** The user's favourites of one kind (0 other, 1 questions, 2 micro lessons, 3 handouts, 4 videos), newest first. */
    public Object getUserFavorite(ServiceMethods.Params p) throws ServiceMethods.Failure {
        long uid = user(p, "userId").uid;
        int type = (int) p.getLong("type");
        List<Store.Favorite> list = new ArrayList<Store.Favorite>();
        for (Store.Favorite f : store.favorites) {
            if (f.userId == uid && f.type == type) {
                list.add(f);
            }
        }
        Collections.sort(list, new java.util.Comparator<Store.Favorite>() {
            @Override
            public int compare(Store.Favorite a, Store.Favorite b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Favorite f : list) {
            all.add(store.favoriteJson(f));
        }
        return page(all, p);
    }
}
