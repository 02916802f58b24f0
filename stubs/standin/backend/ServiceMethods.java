// Stand-in backend for the app's server, which can't be had: the server methods of App.WEBSERVICE_URL, one
// public Java method per server method (same name, taking the request's params), each answer computed from
// the Store. ServiceHandler finds them by name, so a new server method is one more method here.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceMethods {

    /** Error codes of the failure reply's "error" object. */
    static final int ERROR_PARAMS = 1;
    static final int ERROR_NO_USER = 2;
    static final int ERROR_PASSWORD = 3;
    static final int ERROR_NO_METHOD = 4;
    static final int ERROR_SERVER = 9;

    static final int PAGE_SIZE = 10;

    /** A refusal, sent as {"success":false,"msg":...,"error":{...}}. */
    static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One page of a list, sent with its "pager". */
    static class Page {
        final JSONArray items = new JSONArray();
        int pageNo;
        int pageCount;
        int rsCount;
    }

    /** The request's params: every value is a string. */
    static class Params {
        private final Map<String, Object> map;

        Params(Map<String, Object> map) {
            this.map = map;
        }

        String get(String key) throws Failure {
            Object value = map.get(key);
            if (value == null || value.toString().trim().isEmpty()) {
                throw new Failure(ERROR_PARAMS, "缺少参数：" + key);
            }
            return value.toString().trim();
        }

        long getLong(String key) throws Failure {
            try {
                return Long.parseLong(get(key));
            } catch (NumberFormatException e) {
                throw new Failure(ERROR_PARAMS, "参数格式错误：" + key);
            }
        }
    }

    final Store store;

    ServiceMethods(Store store) {
        this.store = store;
    }

    Store.User user(Params p, String key) throws Failure {
        Store.User u = store.users.get(p.getLong(key));
        if (u == null) {
            throw new Failure(ERROR_NO_USER, "此用户不存在！");
        }
        return u;
    }

    /** A param the app may leave out or send empty, or null. */
    static String optional(Params p, String key) {
        try {
            return p.get(key);
        } catch (Failure e) {
            return null;
        }
    }

    static Page page(List<JSONObject> all, Params p) throws Failure {
        Page page = new Page();
        page.pageNo = (int) p.getLong("pageNo");
        page.rsCount = all.size();
        page.pageCount = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = (page.pageNo - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); i < all.size() && i < from + PAGE_SIZE; i++) {
            page.items.add(all.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- server methods

    /** Checks the account (or phone number) and the password; answers the account's user, whatever its type. */
    public Object parentLogin(Params p) throws Failure {
        Store.User u = store.userByAccount(p.get("username"));
        if (u == null) {
            throw new Failure(ERROR_NO_USER, "账号不存在");
        }
        if (u.password == null || !u.password.equals(p.get("password"))) {
            throw new Failure(ERROR_PASSWORD, "密码错误");
        }
        return store.userJson(u);
    }

    /** The newest package of the asked app type (9: parent edition), or null when there is none. */
    public Object checkForUpdates3(Params p) throws Failure {
        user(p, "ident");
        int type = (int) p.getLong("type");
        Store.Apk newest = null;
        for (Store.Apk a : store.apks) {
            if (a.type == type && (newest == null || a.version > newest.version)) {
                newest = a;
            }
        }
        return newest == null ? null : store.apkJson(newest);
    }

    /** The students bound to the parent. */
    public Object getBindedChildren(Params p) throws Failure {
        Store.User parent = user(p, "parentId");
        JSONArray list = new JSONArray();
        for (Long id : parent.children) {
            list.add(store.userJson(store.users.get(id)));
        }
        return list;
    }

    /** The public accounts of the user's schools and the school-less ones. */
    public Object getGongZhongHaoUsers(Params p) throws Failure {
        JSONArray list = new JSONArray();
        for (Store.User a : store.publicAccountsOf(user(p, "colUid"))) {
            list.add(store.userJson(a));
        }
        return list;
    }

    /** The user's recent conversations as share targets: type 0 with the other user, type 1 with the chat group. */
    public Object getRecentShareUsers(Params p) throws Failure {
        Store.User u = user(p, "userId");
        JSONArray list = new JSONArray();
        for (Store.Msg m : store.recentConversations(u)) {
            JSONObject share = new JSONObject();
            if (m.toType == Store.TO_USER) {
                share.put("type", 0);
                share.put("user", store.userJson(store.users.get(m.fromId == u.uid ? m.toId : m.fromId)));
            } else {
                share.put("type", 1);
                share.put("chatGroup", store.chatGroupJson(store.chatGroups.get(m.toId)));
            }
            list.add(share);
        }
        return list;
    }

    /** The user's contacts: friends, children, parents, the classes' teachers, students and parents, public accounts. */
    public Object getUserContacts(Params p) throws Failure {
        JSONArray list = new JSONArray();
        for (Store.User c : store.contactsOf(user(p, "ident"))) {
            list.add(store.userJson(c));
        }
        return list;
    }

    /** The last message of each of the user's conversations, newest first. */
    public Object getUserRecentMessages(Params p) throws Failure {
        Store.User u = user(p, "userId");
        JSONArray list = new JSONArray();
        for (Store.Msg m : store.recentConversations(u)) {
            list.add(ChatState.of(store).messageJson(m, u.uid));
        }
        return list;
    }

    /** One page of the topics the user (a parent, or the child the parent picked) sees, newest first. */
    public Object getTopics(Params p) throws Failure {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Store.Topic t : store.topicsFor(user(p, "ident"))) {
            all.add(store.topicJson(t));
        }
        return page(all, p);
    }
}
