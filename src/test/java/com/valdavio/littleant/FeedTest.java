package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicAttachMent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.backend.StandInServer;

/** The class feed ('formicary'): browse, like, delete, comment, publish, threads, notifications. */
public class FeedTest extends StandInTestCase {

    @Test
    public void feedTakesALikeAndDeletesOwnPost() throws Exception {
        ChatTest.Peer lina = ChatTest.Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        ListView list = list(feed);

        String others = "思琪今天第一次自己做了早餐，真为她高兴。";
        String own = "周末带孩子去了科技馆，孩子对机器人特别感兴趣。";

        row(list, others).findViewById(R.id.image_zan).performClick();
        waitFor("like toast", () -> "点赞成功".equals(toastText()));
        waitFor("publisher told", () -> lina.received("friendPraiseTopic") != null);

        feed.scrollState();
        waitFor("page 2", () -> rowAt(list, own) >= 0);
        row(list, own).findViewById(R.id.message_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_class).performClick();
        waitFor("own post removed", () -> rowAt(list, own) < 0);

        feed.autoRefreshData();
        awaitRefresh(feed);
        assertTrue(texts(row(list, others)).contains("张伟"));
        assertTrue(rowAt(list, own) < 0);
    }

    @Test
    public void pageThatFailedToLoadIsAskedForAgain() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        AtomicReference<Boolean> failed = new AtomicReference<Boolean>(false);
        App.getInstance(main).getVolleyUtils().getRequestQueue().addRequestFinishedListener(
                r -> failed.compareAndSet(false, r instanceof RequestFragment.RequestDataRequest));
        StandInServer.stop();
        feed.scrollState();
        waitFor("page 2 failed", failed::get);
        StandInServer.start();
        feed.scrollState();
        waitFor("page 2", () -> rowAt(list(feed), "周末带孩子去了科技馆") >= 0);
    }

    @Test
    public void commentAndReplyReachServerAndPublisherAndOwnCommentIsDeleted() throws Exception {
        ChatTest.Peer teacher = ChatTest.Peer.connect(1001, "Wlh2024abc");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        ListView list = list(feed);
        String post = "今天三年级2班的同学们在操场上进行了跳绳比赛";

        row(list, post).findViewById(R.id.image_comment).performClick();
        TopicCommentInputFragment input = waitForTop(main, TopicCommentInputFragment.class);
        input.getRightText().performClick();
        assertEquals("请输入评论", toastText());
        ((EditText) input.getView().findViewById(R.id.et_content)).setText("孩子们辛苦了");
        input.getRightText().performClick();
        waitFor("comment sent", () -> !(top(main) instanceof TopicCommentInputFragment));
        waitFor("publisher told", () -> teacher.received("friendCommentTopic") != null);

        commentMenu(list, post, 0, List.of("回复", "复制"), "回复");
        input = waitForTop(main, TopicCommentInputFragment.class);
        EditText text = (EditText) input.getView().findViewById(R.id.et_content);
        assertEquals("回复李娜:", text.getHint().toString());
        text.setText("欢迎常来学校看看");
        input.getRightText().performClick();
        waitFor("reply sent", () -> !(top(main) instanceof TopicCommentInputFragment));

        commentMenu(list, post, 2, List.of("回复", "复制", "删除"), "删除");
        waitFor("own comment removed", () -> !commentTexts(row(list, post)).contains("张伟: 孩子们辛苦了"));
        feed.autoRefreshData();
        awaitRefresh(feed);
        assertEquals(List.of("李娜: 孩子们真棒！", "王丽华 回复 李娜: 谢谢家长的支持。", "张伟 回复 李娜: 欢迎常来学校看看"),
                commentTexts(row(list, post)));
    }

    @Test
    public void postWithPhotosForOneClassIsUploadedAndShown() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        PublishTopicFragment publish = openPublish(main, feed, "发布说说");
        View form = publish.getView();
        ((EditText) form.findViewById(R.id.et_content)).setText("孩子学会了骑自行车");

        form.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>(List.of(new PhotoModel(photo("a.png")), new PhotoModel(photo("b.png"))));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));

        form.findViewById(R.id.ll_white_num).performClick();
        ChooseYiChaoWhiteNumFragment who = waitForTop(main, ChooseYiChaoWhiteNumFragment.class);
        ListView classes = (ListView) who.getView().findViewById(R.id.list_view);
        who.getView().findViewById(R.id.ll_bufen_see).performClick();
        waitFor("classes", () -> rowAt(classes, "三年级2班") > 0);
        int at = rowAt(classes, "三年级2班");
        classes.performItemClick(classes.getAdapter().getView(at, null, classes), at, at);
        who.getRightText().performClick();
        waitForTop(main, PublishTopicFragment.class);
        assertEquals("三年级2班", ((TextView) form.findViewById(R.id.tv_see_name)).getText().toString());

        publish.getRightText().performClick();
        waitFor("published", () -> !(top(main) instanceof PublishTopicFragment));
        awaitRefresh(feed);
        Topic posted = feed.getData().get(0);
        assertEquals("孩子学会了骑自行车", posted.getContent());
        assertEquals(101, posted.getWhiteList().get(0).getId());
        assertEquals(2, posted.getAttachMents().size());
        for (TopicAttachMent image : posted.getAttachMents()) {
            assertEquals(1, image.getType());
            try (java.io.InputStream in = new URL(image.getAddress()).openStream()) {
                assertTrue(image.getAddress(), in.readAllBytes().length > 0);
            }
        }
        row(list(feed), "孩子学会了骑自行车").findViewById(R.id.im_white_num).performClick();
        YiChaoWhiteNumFragment seenBy = waitForTop(main, YiChaoWhiteNumFragment.class);
        waitFor("who may see it", () -> texts(seenBy.getView()).contains("三年级 2班"));
    }

    /** The visibility list may name friends; the chosen ones are listed, and a tap there drops one. */
    @Test
    public void visibilityListTakesChosenFriends() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        PublishTopicFragment publish = openPublish(main, openFeed(main), "发布说说");
        publish.getView().findViewById(R.id.ll_white_num).performClick();
        ChooseYiChaoWhiteNumFragment who = waitForTop(main, ChooseYiChaoWhiteNumFragment.class);
        ListView classes = (ListView) who.getView().findViewById(R.id.list_view);
        View head = classes.getAdapter().getView(0, null, classes);
        head.findViewById(R.id.title).performClick();
        SelectContactsFragment picker = waitForShown(main, SelectContactsFragment.class);
        ListView recent = (ListView) picker.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> rowAt(recent, "李娜") >= 0);
        int at = rowAt(recent, "李娜");
        recent.performItemClick(recent.getAdapter().getView(at, null, recent), at, at);
        picker.getView().findViewById(R.id.sureSelect).performClick();
        waitForTop(main, ChooseYiChaoWhiteNumFragment.class);
        TextView chosen = (TextView) head.findViewById(R.id.selectNum);
        assertEquals("已选1人", chosen.getText().toString());

        chosen.performClick();
        ListView users = find(waitForTop(main, UserChooseFragment.class).getView(), ListView.class);
        assertEquals(List.of("李娜"), texts(users.getAdapter().getView(0, null, users)));
        users.performItemClick(null, 0, 0);
        assertEquals(0, users.getAdapter().getCount());
        assertEquals("已选0人", chosen.getText().toString());
    }

    @Test
    public void titledTopicNeedsItsTitle() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        PublishTopicFragment publish = openPublish(main, feed, "发布话题");
        ((EditText) publish.getView().findViewById(R.id.et_content)).setText("大家最近读了什么书？");
        publish.getRightText().performClick();
        assertEquals("请输入话题标题", toastText());

        ((EditText) publish.getView().findViewById(R.id.et_title)).setText("亲子阅读");
        publish.getRightText().performClick();
        waitFor("published", () -> !(top(main) instanceof PublishTopicFragment));
        awaitRefresh(feed);
        assertTrue(texts(list(feed).getAdapter().getView(0, null, list(feed))).contains("#亲子阅读#  大家最近读了什么书？"));
    }

    @Test
    public void topicThreadTakesPart() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        feed.scrollState();
        waitFor("page 2", () -> rowAt(list(feed), "#我的周末#") >= 0);
        clickTitle(row(list(feed), "#我的周末#"));
        HuatiDetailListFragment thread = waitForTop(main, HuatiDetailListFragment.class);
        ListView answers = (ListView) thread.getView().findViewById(R.id.list_view);
        waitFor("answers", () -> rowAt(answers, "我在家帮奶奶包饺子。") > 0 && texts(thread.getView()).contains("已参与2人"));

        thread.getView().findViewById(R.id.canyu).performClick();
        PublishTopicFragment reply = waitForTop(main, PublishTopicFragment.class);
        assertEquals("#我的周末#", reply.getTitle(main));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_class).performClick();
        ((EditText) reply.getView().findViewById(R.id.et_content)).setText("周末我们全家去爬山了。");
        reply.getRightText().performClick();
        waitForTop(main, HuatiDetailListFragment.class);
        assertEquals("加入成功", toastText());
        awaitRefresh(thread);
        assertTrue(rowAt(answers, "周末我们全家去爬山了。") > 0);
        waitFor("count", () -> texts(thread.getView()).contains("已参与3人"));
    }

    @Test
    public void homeworkThreadShowsOnlyTheChildsAnswerUntilItsEnd() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        clickTitle(row(list(feed), "#数学日记#"));
        HomeWorkDetailListFragment open = waitForTop(main, HomeWorkDetailListFragment.class);
        ListView answers = (ListView) open.getView().findViewById(R.id.list_view);
        waitFor("open homework", () -> texts(open.getView()).containsAll(List.of("作答2人", "未作答1人", "立即作答"))
                && rowAt(answers, "买文具时，一支笔3元") > 0);
        assertTrue("a classmate's answer", rowAt(answers, "妈妈买了2盒鸡蛋") < 0);

        main.onBackPressed();
        waitFor("back on the feed", () -> feed.getView() != null && feed.isResumed());
        clickTitle(row(list(feed), "#背诵《静夜思》#"));
        HomeWorkDetailListFragment ended = waitForTop(main, HomeWorkDetailListFragment.class);
        waitFor("ended homework", () -> texts(ended.getView()).contains("作答1人"));
        assertEquals(View.INVISIBLE, ended.getView().findViewById(R.id.canyu).getVisibility());
    }

    @Test
    public void voiceHomeworkShowsItsModelAnswerAndTakesARecording() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = openFeed(main);
        clickTitle(row(list(feed), "#朗读《春晓》#"));
        VoiceHomeworkDetailFragment thread = waitForTop(main, VoiceHomeworkDetailFragment.class);
        waitFor("counts", () -> texts(thread.getView()).containsAll(List.of("作答0人", "未作答3人", "立即作答")));

        thread.getView().findViewById(R.id.ll_bidui).performClick();
        ModifyAudioHomeworkAnswerFragment model = waitForTop(main, ModifyAudioHomeworkAnswerFragment.class);
        assertTrue(texts(model.getView()).contains("春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。"));
        main.onBackPressed();

        waitForTop(main, VoiceHomeworkDetailFragment.class).getView().findViewById(R.id.canyu).performClick();
        StudentVoiceCommitFragment answer = waitForTop(main, StudentVoiceCommitFragment.class);
        View mic = answer.getView().findViewById(R.id.im_voice);
        mic.performClick();
        mic.performClick();
        // the microphone's sound, as the recorder would have written it
        com.valdavio.littleant.utils.Record record = org.robolectric.util.ReflectionHelpers.getField(answer, "mRecord");
        java.nio.file.Files.write(java.nio.file.Paths.get(record.getAudioFilePath()), "#!AMR\n voice".getBytes("UTF-8"));
        answer.getRightText().performClick();
        waitForTop(main, VoiceHomeworkDetailFragment.class);
        assertEquals("提交成功", toastText());
        ListView answers = (ListView) thread.getView().findViewById(R.id.list_view);
        awaitRefresh(thread);
        Topic sent = (Topic) answers.getAdapter().getItem(answers.getHeaderViewsCount());
        assertEquals(3, sent.getTopicVoice().getVoiceTopicResultType());
        try (java.io.InputStream in = new URL(sent.getTopicVoice().getVoiceTopicResultUrl()).openStream()) {
            assertEquals("#!AMR\n voice", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A like's notification opens the post, which a re-created screen shows again. */
    @Test
    public void likeNotificationOpensThePost() throws Exception {
        ChatTest.Peer lina = ChatTest.Peer.connect(3002, "Ln123456b");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        // 李娜's app, having liked 张伟's post, tells him as TopicAdapter does
        JSONObject like = new JSONObject();
        like.put("uuid", java.util.UUID.randomUUID().toString());
        like.put("command", "friendPraiseTopic");
        like.put("content", "{\"id\":2,\"content\":\"周末带孩子去了科技馆，孩子对机器人特别感兴趣。\"}");
        like.put("toType", 1);
        like.put("toId", 3001);
        lina.command("friendPraiseTopic", "message", like);

        notification("李娜赞了你的说说").contentIntent.send();
        TopicDetailFragment detail = waitForTop(main, TopicDetailFragment.class);
        waitFor("the post", () -> texts(detail.getView()).contains("周末带孩子去了科技馆，孩子对机器人特别感兴趣。"));

        // the system re-creates the screen: the post comes back
        LittleAntActivity again = recreated(main);
        TopicDetailFragment restored = waitForTop(again, TopicDetailFragment.class);
        waitFor("the post again", () -> texts(restored.getView()).contains("周末带孩子去了科技馆，孩子对机器人特别感兴趣。"));
    }

    /** With the app in the background, a chat's notification opens that chat, also after another chat's came. */
    @Test
    public void chatNotificationOpensTheChatWhenTheAppIsInTheBackground() throws Exception {
        ChatTest.Peer lina = ChatTest.Peer.connect(3002, "Ln123456b");
        ChatTest.Peer wang = ChatTest.Peer.connect(3003, "Wq123456c");
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        android.app.Instrumentation device = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        lina.say(1, 3001, "明天的家长会别忘了");
        Notification older = notification("明天的家长会别忘了");
        wang.say(1, 3001, "您好，我是王浩然的家长");
        notification("您好，我是王浩然的家长");

        older.contentIntent.send();
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        UserChatFragment chat = waitForTop(again, UserChatFragment.class);
        assertEquals(3002, chat.getChatUser().getColUid());
    }

    // ------------------------------------------------------------------ helpers

    /** The feed tab ('蚁巢') of the home screen, its first page loaded. */
    static TopicListFragment openFeed(MainActivity main) throws Exception {
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        host.setCurrentTabByTag("pengyouquan");
        waitFor("feed", () -> host.getCurrentTabFragment() instanceof TopicListFragment
                && ((TopicListFragment) host.getCurrentTabFragment()).getData() != null);
        return (TopicListFragment) host.getCurrentTabFragment();
    }

    /** Waits for the refresh the list was asked for (autoRefreshData pulls it down a second later). */
    static void awaitRefresh(RequestFragment<?> fragment) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout pull =
                (android.support.v4.widget.SwipeRefreshLayout) fragment.getView().findViewById(R.id.pull_to_refresh);
        for (int i = 0; i < 30 && !pull.isRefreshing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        waitFor("refresh", () -> !pull.isRefreshing());
    }

    static ListView list(TopicListFragment feed) {
        return (ListView) feed.getView().findViewById(R.id.list_view);
    }

    /** The adapter position of the first row with a text that holds the given one, -1 if none has. */
    static int rowAt(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String shown : texts(list.getAdapter().getView(i, null, list))) {
                if (shown.contains(text)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The row that shows the text, as the adapter binds it (its click handlers set). */
    static View row(ListView list, String text) {
        int at = rowAt(list, text);
        assertTrue(text + " not in the list", at >= 0);
        return list.getAdapter().getView(at, null, list);
    }

    /** The row that shows the text as it is laid out on the screen (scrolled to). */
    static View attachedRow(ListView list, String text) {
        int at = rowAt(list, text);
        list.setSelection(at);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** Taps a comment under the row on the screen; its menu offers the entries, and the one named is chosen. */
    static void commentMenu(ListView list, String row, int comment, List<String> entries, String choice) {
        View shown = attachedRow(list, row);
        ListView comments = (ListView) shown.findViewById(R.id.topic_comments_list);
        comments.performItemClick(comments.getChildAt(comment), comment, comment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(entries, texts(menu));
        int at = entries.indexOf(choice);
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
    }

    /** The comment lines under a row. */
    static List<String> commentTexts(View row) {
        ListView comments = (ListView) row.findViewById(R.id.topic_comments_list);
        List<String> lines = new java.util.ArrayList<String>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            lines.addAll(texts(comments.getAdapter().getView(i, null, comments)));
        }
        return lines;
    }

    /** Opens the publish screen through the feed's add button and the publish menu's entry. */
    static PublishTopicFragment openPublish(MainActivity main, TopicListFragment feed, String entry) throws Exception {
        feed.getView().findViewById(R.id.add_topic).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(entry)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return waitForTop(main, PublishTopicFragment.class);
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /** A picture file as the gallery holds one. */
    static String photo(String name) throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the '#title#' link of a row's text, as the row's link span takes it. */
    static void clickTitle(View row) {
        TextView text = (TextView) row.findViewById(R.id.title);
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
    }

    /** Waits for the notification whose ticker is the text. */
    static Notification notification(String ticker) throws Exception {
        NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AtomicReference<Notification> found = new AtomicReference<Notification>();
        waitFor("notification " + ticker, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (ticker.equals(String.valueOf(n.tickerText))) {
                    found.set(n);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
