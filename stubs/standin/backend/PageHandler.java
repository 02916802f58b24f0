// Stand-in backend for the app's server, which can't be had: the web pages the app opens in its WebView under
// App.PHONE_SERVICE_ROOT (/phone), App.ANT_SERVICE_ROOT (/ant) and App.VALDAVIO_PC (/pc), plain HTML built from
// the Store: learning management, public accounts, study track, grade, points, wallet, cloud files, homework
// records, class exercise results, class recordings, materials and questions, duels. Unknown paths get 404.
package standin.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PageHandler implements HttpHandler {

    private final Store store;

    PageHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String html;
            synchronized (store) {
                html = page(exchange.getRequestURI().getPath().split("/"), query(exchange.getRequestURI().getRawQuery()));
            }
            send(exchange, html == null ? 404 : 200, html == null ? doc("页面不存在", "<p>页面不存在</p>") : html);
        } finally {
            exchange.close();
        }
    }

    /** The page for the path's segments ("", root, ...), or null. */
    private String page(String[] s, Map<String, String> q) {
        try {
            String path = s.length > 3 ? s[1] + "/" + s[2] + "/" + s[3] : "";
            if (s.length == 5 && path.equals("phone/permission/functionTabList")) {
                return functionTabList(user(s[4]));
            } else if (s.length == 6 && path.equals("phone/gongzhonghao/show")) {
                return publicAccount(user(s[4]), user(s[5]), q.get("articleId"));
            } else if (s.length == 5 && path.equals("phone/user/studytrack")) {
                return studyTrack(user(s[4]));
            } else if (s.length == 5 && path.equals("phone/user/personalGrade")) {
                return personalGrade(user(s[4]));
            } else if (s.length == 5 && path.equals("phone/user/getUserScores")) {
                return scores(user(s[4]));
            } else if (s.length == 5 && path.equals("phone/user/getUserWallet")) {
                return wallet(user(s[4]));
            } else if (s.length == 6 && (path.equals("phone/cloudFile/cloudFileShow")
                    || path.equals("phone/cloudFile/cloudFileShowMobile"))) {
                return cloudFile(s[4], user(s[5]));
            } else if (s.length == 4 && path.equals("ant/edu/homework_history_web")) {
                return homeworkHistory(user(q.get("uid")), Long.parseLong(q.get("cid")), Long.parseLong(q.get("clazzId")),
                        Long.parseLong(q.get("date")));
            } else if (s.length == 4 && path.equals("ant/edu/subject_result_web")) {
                return subjectResult(user(q.get("uid")), store.vclasses.get(Long.parseLong(q.get("vid"))));
            } else if (s.length == 6 && path.equals("pc/liveinfo/show")) {
                return liveInfo(store.liveRecords.get(Long.parseLong(s[5])));
            } else if (s.length == 7 && path.equals("pc/material/show")) {
                return material(store.materials.get(Long.parseLong(s[5])));
            } else if (s.length == 5 && path.equals("pc/subject/show")) {
                return subject(store.subjects.get(Long.parseLong(s[4])));
            } else if (s.length == 6 && path.equals("phone/play/duel")) {
                return duel(ChatState.of(store).duels.get(Long.parseLong(s[4])), user(s[5]));
            }
        } catch (NumberFormatException e) {
            return null;
        } catch (NullPointerException e) {
            // an unknown user, class, recording ... or a missing query value
            return null;
        }
        return null;
    }

    private Store.User user(String id) {
        Store.User u = store.users.get(Long.parseLong(id));
        if (u == null) {
            throw new NullPointerException(id);
        }
        return u;
    }

    // ---------------------------------------------------------------- pages

    /** Learning management: for each child of a parent (or the student, or a teacher's classes) the records. */
    private String functionTabList(Store.User u) {
        StringBuilder b = new StringBuilder();
        List<Store.User> students = new ArrayList<Store.User>();
        if (Store.PARENT.equals(u.type)) {
            for (Long id : u.children) {
                students.add(store.users.get(id));
            }
        } else if (Store.STUDENT.equals(u.type)) {
            students.add(u);
        } else if (Store.TEACHER.equals(u.type)) {
            for (Store.Clazz c : store.classesOf(u)) {
                b.append("<h3>").append(esc(store.clazzName(c.id))).append("</h3><ul>");
                for (Long sid : c.students) {
                    b.append("<li>").append(link("/phone/user/studytrack/" + sid, store.users.get(sid).name)).append("</li>");
                }
                b.append("</ul>");
            }
        }
        for (Store.User s : students) {
            b.append("<h3>").append(esc(s.name)).append("</h3><ul>");
            b.append("<li>").append(link("/phone/user/studytrack/" + s.uid, "学习轨迹")).append("</li>");
            b.append("<li>").append(link("/phone/user/personalGrade/" + s.uid, "积分等级")).append("</li>");
            b.append("<li>").append(link("/phone/user/getUserScores/" + s.uid, "积分明细")).append("</li>");
            int count = 0;
            double sum = 0;
            for (Store.Evaluation e : store.evaluations) {
                if (e.studentId == s.uid) {
                    count++;
                    sum += e.score;
                }
            }
            b.append("<li>在校表现：老师评价").append(count).append("次，合计").append(points(sum)).append("分</li></ul>");
            b.append("<h4>课堂练习</h4><ul>");
            for (Store.VClass v : store.vclasses.values()) {
                if (store.classes.get(v.clazzId).students.contains(s.uid)) {
                    b.append("<li>").append(link("/ant/edu/subject_result_web?uid=" + s.uid + "&vid=" + v.vid,
                            day(v.start) + " " + store.courses.get(v.courseId) + "《" + v.title + "》")).append("</li>");
                }
            }
            b.append("</ul><h4>课后作业</h4><ul>");
            for (Store.Homework h : store.homeworks.values()) {
                if (store.classes.get(h.clazzId).students.contains(s.uid)) {
                    int done = 0;
                    List<String> answers = h.answers.get(s.uid);
                    for (int i = 0; answers != null && i < answers.size(); i++) {
                        done += answers.get(i).isEmpty() ? 0 : 1;
                    }
                    b.append("<li>").append(link("/ant/edu/homework_history_web?uid=" + s.uid + "&cid=" + h.courseId
                                    + "&clazzId=" + h.clazzId + "&date=" + Store.dayOf(h.date),
                            day(h.date) + " " + store.courses.get(h.courseId) + "《" + h.title + "》"))
                            .append(" 完成").append(done).append("/").append(h.questions.size()).append("</li>");
                }
            }
            b.append("</ul>");
        }
        if (b.length() == 0) {
            b.append("<p>暂无可用功能</p>");
        }
        b.append("<p>").append(link("/phone/user/getUserWallet/" + u.uid, "我的钱包")).append("</p>");
        return doc("学习管理", b.toString());
    }

    /** A public account's page: its articles, or the one the message pointed to. */
    private String publicAccount(Store.User account, Store.User viewer, String articleId) {
        if (!account.isPublicAccount()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<p><img src=\"").append(esc(store.fileUrl(account.avatar))).append("\" width=\"48\"> ")
                .append(esc(account.name));
        if (account.schoolId != null && !store.schools.get(account.schoolId).equals(account.name)) {
            b.append("（").append(esc(store.schools.get(account.schoolId))).append("）");
        }
        b.append("</p>");
        if (articleId != null) {
            Store.Article a = store.articles.get(Long.parseLong(articleId));
            if (a == null || a.accountId != account.uid) {
                return null;
            }
            b.append("<h3>").append(esc(a.title)).append("</h3><p>").append(time(a.createTime)).append("</p><p>")
                    .append(esc(a.content)).append("</p><p>")
                    .append(link("/phone/gongzhonghao/show/" + account.uid + "/" + viewer.uid, "返回文章列表")).append("</p>");
            return doc(a.title, b.toString());
        }
        b.append("<ul>");
        int n = 0;
        for (Store.Article a : store.articles.values()) {
            if (a.accountId == account.uid) {
                n++;
                b.append("<li>").append(link("/phone/gongzhonghao/show/" + account.uid + "/" + viewer.uid + "?articleId=" + a.id,
                        a.title)).append(" <small>").append(day(a.createTime)).append("</small></li>");
            }
        }
        b.append("</ul>");
        if (n == 0) {
            b.append("<p>暂无文章</p>");
        }
        return doc(account.name, b.toString());
    }

    /** What the student did, newest first: classes, homework, posts, teachers' evaluations. */
    private String studyTrack(Store.User s) {
        List<Object[]> events = new ArrayList<Object[]>();
        for (Store.VClass v : store.vclasses.values()) {
            if (v.students.contains(s.uid)) {
                events.add(new Object[]{v.start, "参加" + store.users.get(v.teacherId).name + "老师的"
                        + store.courses.get(v.courseId) + "课《" + v.title + "》"});
            }
        }
        for (Store.Homework h : store.homeworks.values()) {
            List<String> answers = h.answers.get(s.uid);
            int done = 0;
            int right = 0;
            for (int i = 0; answers != null && i < answers.size(); i++) {
                if (!answers.get(i).isEmpty()) {
                    done++;
                    right += Store.isRight(answers.get(i), h.rightAnswers.get(i)) ? 1 : 0;
                }
            }
            if (done > 0) {
                events.add(new Object[]{h.date, "完成" + store.courses.get(h.courseId) + "作业《" + h.title + "》"
                        + done + "题，答对" + right + "题"});
            }
        }
        for (Store.Topic t : store.topics.values()) {
            if (t.fromId == s.uid) {
                events.add(new Object[]{t.createTime, "发布蚁巢内容：" + (t.title == null ? "" : "#" + t.title + "# ") + t.content});
            }
        }
        for (Store.Evaluation e : store.evaluations) {
            if (e.studentId == s.uid) {
                events.add(new Object[]{e.time, store.users.get(e.teacherId).name + "老师评价："
                        + e.comment + "（" + (e.score < 0 ? "减" : "加") + points(Math.abs(e.score)) + "分）"});
            }
        }
        java.util.Collections.sort(events, new java.util.Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        StringBuilder b = new StringBuilder("<p>").append(esc(s.name)).append("</p><table>");
        for (Object[] e : events) {
            b.append("<tr><td>").append(time((Long) e[0])).append("</td><td>").append(esc((String) e[1])).append("</td></tr>");
        }
        b.append("</table>");
        if (events.isEmpty()) {
            b.append("<p>暂无学习记录</p>");
        }
        return doc("学习轨迹", b.toString());
    }

    private String personalGrade(Store.User u) {
        int score = store.scoreOf(u);
        Store.Level level = store.levelOf(score);
        StringBuilder b = new StringBuilder("<p>").append(esc(u.name)).append("：").append(score).append("积分</p>");
        if (level != null) {
            b.append("<p><img src=\"").append(esc(store.fileUrl(level.icon))).append("\" width=\"64\"> 当前等级：")
                    .append(esc(level.name)).append("</p>");
        }
        Store.Level next = null;
        for (Store.Level l : store.levels) {
            if (l.minScore > score && (next == null || l.minScore < next.minScore)) {
                next = l;
            }
        }
        b.append(next == null ? "<p>已达到最高等级</p>" : "<p>距离“" + esc(next.name) + "”还差" + (next.minScore - score) + "积分</p>");
        b.append("<table><tr><th>等级</th><th>所需积分</th></tr>");
        for (Store.Level l : store.levels) {
            b.append("<tr><td>").append(esc(l.name)).append("</td><td>").append(l.minScore).append("</td></tr>");
        }
        b.append("</table><p>").append(link("/phone/user/getUserScores/" + u.uid, "积分明细")).append("</p>");
        return doc("等级", b.toString());
    }

    private String scores(Store.User u) {
        List<JSONObject> records = store.scoreRecordsOf(u);
        StringBuilder b = new StringBuilder("<p>").append(esc(u.name)).append("：共").append(store.scoreOf(u))
                .append("积分</p><table><tr><th>时间</th><th>事项</th><th>积分</th></tr>");
        for (JSONObject r : records) {
            b.append("<tr><td>").append(time(r.getLongValue("time"))).append("</td><td>").append(esc(r.getString("reason")))
                    .append("</td><td>+").append(r.getIntValue("points")).append("</td></tr>");
        }
        b.append("</table>");
        if (records.isEmpty()) {
            b.append("<p>暂无积分记录</p>");
        }
        return doc("积分明细", b.toString());
    }

    private String wallet(Store.User u) {
        StringBuilder b = new StringBuilder("<p>").append(esc(u.name)).append("的蚁币余额：").append(store.coinsOf(u.uid))
                .append("</p><table><tr><th>时间</th><th>事项</th><th>蚁币</th></tr>");
        List<Store.CoinRecord> list = new ArrayList<Store.CoinRecord>();
        for (Store.CoinRecord c : store.coinRecords) {
            if (c.userId == u.uid) {
                list.add(c);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Store.CoinRecord>() {
            @Override
            public int compare(Store.CoinRecord a, Store.CoinRecord b) {
                return Long.compare(b.time, a.time);
            }
        });
        for (Store.CoinRecord c : list) {
            b.append("<tr><td>").append(time(c.time)).append("</td><td>").append(esc(c.reason)).append("</td><td>")
                    .append(c.amount > 0 ? "+" : "").append(c.amount).append("</td></tr>");
        }
        b.append("</table>");
        if (list.isEmpty()) {
            b.append("<p>暂无收支记录</p>");
        }
        return doc("我的钱包", b.toString());
    }

    /**
     * A file sent in a chat, found by its uuid (or id) among the messages the viewer can see, or a file of the
     * cloud drives (ChatState) by its id or uuid.
     */
    private String cloudFile(String key, Store.User viewer) {
        for (Store.Msg m : store.messages.values()) {
            JSONObject file = m.body == null ? null : m.body.getJSONObject("cloudFile");
            if (file == null || !(key.equals(file.getString("uuid")) || key.equals(file.getString("id")))) {
                continue;
            }
            if (m.fromId != viewer.uid && !m.recipients.contains(viewer.uid)) {
                continue;
            }
            return fileDoc(file.getString("name"), file.getString("path"), file.getLong("length"), store.users.get(m.fromId),
                    m.createTime, "发送于");
        }
        for (ChatState.CloudFile f : ChatState.of(store).cloudFiles.values()) {
            if (!f.directory && (key.equals(String.valueOf(f.id)) || key.equals(f.uuid))) {
                return fileDoc(f.name, f.path, f.length, store.users.get(f.createUid), f.createTime, "上传于");
            }
        }
        return null;
    }

    private String fileDoc(String name, String path, Long length, Store.User by, long time, String verb) {
        name = name == null ? "" : name;
        StringBuilder b = new StringBuilder("<p>").append(esc(name)).append("</p><p>")
                .append(by == null ? "" : esc(by.name) + " ").append(verb).append(" ").append(time(time));
        if (length != null) {
            b.append("，").append(size(length));
        }
        b.append("</p>");
        if (path != null && name.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            b.append("<p><img src=\"").append(esc(path)).append("\"></p>");
        }
        if (path != null) {
            b.append("<p><a href=\"").append(esc(path)).append("\">下载文件</a></p>");
        }
        return doc(name, b.toString());
    }

    /** The student's homework of one class, course and day: each question with the answer given and the right one. */
    private String homeworkHistory(Store.User s, long courseId, long clazzId, long date) {
        StringBuilder b = new StringBuilder("<p>").append(esc(s.name)).append(" ").append(esc(store.clazzName(clazzId)))
                .append(" ").append(esc(store.courses.get(courseId))).append(" ").append(day(date)).append("</p>");
        int total = 0;
        int done = 0;
        int right = 0;
        for (Store.Homework h : store.homeworks.values()) {
            if (h.clazzId != clazzId || h.courseId != courseId || Store.dayOf(h.date) != Store.dayOf(date)) {
                continue;
            }
            b.append("<h3>").append(esc(h.title)).append("</h3><p>").append(esc(store.users.get(h.teacherId).name))
                    .append("老师布置</p><table><tr><th>题目</th><th>作答</th><th>答案</th><th>结果</th></tr>");
            List<String> answers = h.answers.get(s.uid);
            for (int i = 0; i < h.questions.size(); i++) {
                String given = answers == null ? "" : answers.get(i);
                boolean ok = Store.isRight(given, h.rightAnswers.get(i));
                total++;
                done += given.isEmpty() ? 0 : 1;
                right += ok ? 1 : 0;
                b.append("<tr><td>").append(esc(h.questions.get(i))).append("</td><td>")
                        .append(given.isEmpty() ? "未作答" : esc(given)).append("</td><td>").append(esc(h.rightAnswers.get(i)))
                        .append("</td><td class=\"").append(ok ? "right\">正确" : "wrong\">错误").append("</td></tr>");
            }
            b.append("</table>");
        }
        if (total == 0) {
            return null;
        }
        b.append("<p>共").append(total).append("题，完成").append(done).append("题，答对").append(right).append("题</p>");
        return doc("作业统计", b.toString());
    }

    /** A class's exercises: a student's answers, or for its teacher how many answered and how many were right. */
    private String subjectResult(Store.User u, Store.VClass v) {
        boolean teacher = v.teacherId == u.uid;
        StringBuilder b = new StringBuilder("<p>").append(esc(store.clazzName(v.clazzId))).append(" ")
                .append(esc(store.courses.get(v.courseId))).append("《").append(esc(v.title)).append("》 ")
                .append(esc(store.users.get(v.teacherId).name)).append("老师 ").append(time(v.start)).append("</p>");
        if (!teacher) {
            b.append("<p>").append(esc(u.name)).append(v.students.contains(u.uid) ? "" : "（未参加本节课）").append("</p>");
        }
        int n = 0;
        for (Long id : v.subjects) {
            Store.Subject q = store.subjects.get(id);
            Map<Long, String> answers = v.answers.get(id);
            n++;
            b.append("<h3>第").append(n).append("题（").append(esc(q.typeName)).append("）</h3>").append(q.content)
                    .append("<p>正确答案：").append(esc(q.answer)).append("</p>");
            if (teacher) {
                int right = 0;
                for (String a : answers.values()) {
                    right += Store.isRight(a, q.answer) ? 1 : 0;
                }
                b.append("<p>作答").append(answers.size()).append("人，答对").append(right).append("人</p>");
            } else {
                String given = answers.get(u.uid);
                boolean ok = Store.isRight(given, q.answer);
                b.append("<p>作答：").append(given == null ? "未作答" : esc(given)).append(" <span class=\"")
                        .append(ok ? "right\">正确" : "wrong\">错误").append("</span></p>");
            }
        }
        if (n == 0) {
            b.append("<p>本节课没有课堂练习</p>");
        }
        return doc("课堂练习", b.toString());
    }

    /** A class recording: its class, the handouts shown, and the button that asks the app to play it. */
    private String liveInfo(Store.LiveRecord r) {
        JSONObject info = store.liveInfoJson(r);
        Store.VClass v = store.vclasses.get(r.vid);
        StringBuilder b = new StringBuilder("<p>").append(esc(info.getJSONObject("user").getString("userName")))
                .append("老师 ").append(esc(info.getString("courseName"))).append(" ").append(esc(info.getString("schoolName")))
                .append("</p><p>").append(time(v.start)).append(v.finish == null ? " 正在上课" : " 至 " + time(v.finish))
                .append("</p>");
        b.append("<p><img src=\"").append(esc(store.fileUrl(r.cover))).append("\"></p>");
        if (r.password != null && !r.password.isEmpty()) {
            b.append("<p>该回看设有密码</p>");
        }
        if (r.videos.isEmpty()) {
            b.append("<p><button onclick=\"if(window.phone&&window.phone.playVideo){window.phone.playVideo()}\">观看回看</button></p>");
        }
        for (String video : r.videos) {
            // The collected-video screen's bridge has its own playVideo(); the others' (JSInterface) have only
            // playVideo(path), and the WebView throws on a call that none of its methods takes.
            String url = esc(store.fileUrl(video));
            b.append("<p><button onclick=\"if(window.phone){try{window.phone.playVideo()}catch(e){window.phone.playVideo('")
                    .append(url).append("')}}\">观看回看</button></p>");
            b.append("<p><video controls src=\"").append(url).append("\"></video></p>");
        }
        b.append("<h3>课堂讲义（").append(v.handouts.size()).append("页）</h3>");
        for (Store.Handout h : v.handouts) {
            b.append("<p><img src=\"").append(esc(store.fileUrl(h.file))).append("\"><br><small>").append(time(h.pushTime))
                    .append("</small></p>");
        }
        return doc(r.title, b.toString());
    }

    private String material(Store.Material m) {
        StringBuilder b = new StringBuilder("<p>").append(esc(store.users.get(m.userId).name)).append(" 上传于 ")
                .append(time(m.createTime)).append("</p>");
        List<String> path = new ArrayList<String>();
        for (Store.Point pt = store.points.get(m.pointId); pt != null; pt = pt.parentId == null ? null : store.points.get(pt.parentId)) {
            path.add(0, pt.description);
        }
        b.append("<p>知识点：");
        for (int i = 0; i < path.size(); i++) {
            b.append(i == 0 ? "" : " &gt; ").append(esc(path.get(i)));
        }
        b.append("</p><p>").append(m.type == 3 ? "微课" : "教辅").append("，收藏")
                .append(store.materialJson(m).getIntValue("collectCount")).append("次</p>");
        if (m.attachments.isEmpty()) {
            b.append("<p><img src=\"").append(esc(store.fileUrl(m.file))).append("\"></p>");
        }
        for (JSONObject a : m.attachments) {
            b.append("<p><small>").append(esc(a.getString("timePoint"))).append("</small><br><img src=\"")
                    .append(esc(a.getString("path"))).append("\"></p>");
        }
        return doc(m.name, b.toString());
    }

    private String subject(Store.Subject q) {
        return doc(q.typeName, q.content + "<p>答案：" + esc(q.answer) + "</p>");
    }

    /**
     * A duel as the viewer sees it; the challenged one gets the page's calls into the app (window.phone): the
     * shield refuses it, 斗转星移 passes it on to someone not yet in it (the uids given).
     */
    private String duel(ChatState.Duel d, Store.User viewer) {
        StringBuilder b = new StringBuilder("<p>").append(esc(store.users.get(d.fromId).name)).append(" 向 ")
                .append(esc(store.users.get(d.toId).name)).append(" 发起了题目决斗</p>");
        if (d.refused) {
            b.append("<p>").append(esc(store.users.get(d.toId).name)).append(" 使用了不做题盾牌，决斗已结束</p>");
        } else if (d.toId == viewer.uid) {
            b.append("<p><button onclick=\"window.phone.refuseDuel('").append(d.id).append("')\">不做题盾牌</button> ")
                    .append("<button onclick=\"window.phone.douzhuanxingyiDuel('").append(d.id).append("','")
                    .append(d.fromId).append(",").append(viewer.uid).append("')\">斗转星移</button></p>");
        } else {
            b.append("<p>等待对方应战</p>");
        }
        return doc("题目决斗", b.toString());
    }

    // ---------------------------------------------------------------- HTML

    private String link(String path, String text) {
        return "<a href=\"" + esc(store.root + path) + "\">" + esc(text) + "</a>";
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333}table{border-collapse:collapse;width:100%}"
                + "td,th{border-bottom:1px solid #ddd;padding:6px;text-align:left}.right{color:#2a8a2a}.wrong{color:#c33}"
                + "img,video{max-width:100%}</style></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static String points(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : bytes < 1024 * 1024 ? (bytes / 1024) + "KB" : (bytes / 1024 / 1024) + "MB";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] data = html.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
