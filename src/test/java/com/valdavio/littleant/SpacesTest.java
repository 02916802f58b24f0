package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** A teacher's space, a teacher's resources, a student's space, a student's collections. */
public class SpacesTest extends StandInTestCase {

    @Test
    public void teacherSpaceShowsProfileAndTheMenuUnfollowsAndFollows() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        MySelfSpaceFragment space = teacherSpace(main, "王丽华");
        assertTrue(texts(space.getView()).containsAll(Arrays.asList("工蚁", "学校 :阳光实验小学", "科目 :数学",
                "从教十二年，喜欢和孩子们一起在生活里发现数学。", "已关注")));

        space.getRightLogo().performClick();
        clickMenu("取消关注");
        waitFor("unfollowed", () -> "点击关注".equals(followLabel(space)));
        space.getRightLogo().performClick();
        clickMenu("关注");
        waitFor("followed", () -> "已关注".equals(followLabel(space)) && "关注成功".equals(toastText()));

        // the label row unfollows too; a new look at the server confirms it
        space.getView().findViewById(R.id.ll_guanzhu_layout).performClick();
        waitFor("unfollowed", () -> "点击关注".equals(followLabel(space)));
        space.getFragmentManager().popBackStackImmediate();
        MySelfSpaceFragment again = teacherSpace(main, "王丽华");
        assertEquals("关注", followLabel(again));
    }

    @Test
    public void theMenuOffersTheStepThatTheLabelRowLeftOpen() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        MySelfSpaceFragment space = teacherSpace(main, "王丽华");
        View row = space.getView().findViewById(R.id.ll_guanzhu_layout);
        row.performClick();
        waitFor("unfollowed", () -> "点击关注".equals(followLabel(space)));
        space.getRightLogo().performClick();
        clickMenu("关注");
        waitFor("followed", () -> "已关注".equals(followLabel(space)));
        space.getRightLogo().performClick();
        clickMenu("取消关注");
        waitFor("unfollowed by the menu", () -> "点击关注".equals(followLabel(space)));
        row.performClick();
        waitFor("followed by the row", () -> "已关注".equals(followLabel(space)));
        space.getRightLogo().performClick();
        clickMenu("取消关注");
        waitFor("unfollowed again", () -> "点击关注".equals(followLabel(space)));
    }

    @Test
    public void teacherSpaceOpensFollowsFeedLiveClassesLevelAndChat() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        MySelfSpaceFragment space = teacherSpace(main, "王丽华");
        View root = space.getView();

        root.findViewById(R.id.guanzhuLayout).performClick();
        AttentionTeacherFragment follows = waitForTop(main, AttentionTeacherFragment.class);
        ListView followed = (ListView) follows.getView().findViewById(R.id.list_view);
        waitFor("follows", () -> ContactsTest.rows(followed).containsAll(Arrays.asList("赵敏", "李建国")));
        ContactsTest.clickRow(followed, "赵敏");
        MySelfSpaceFragment other = waitForTop(main, MySelfSpaceFragment.class);
        waitFor("赵敏's profile", () -> "赵敏".equals(((TextView) other.getView().findViewById(R.id.userName)).getText().toString()));

        root.findViewById(R.id.topicLayout).performClick();
        TopicListFragment feed = waitForTop(main, TopicListFragment.class);
        waitFor("her posts", () -> texts(feed.getView()).contains("今天三年级2班的同学们在操场上进行了跳绳比赛，大家都很努力！"));

        root.findViewById(R.id.videoLayout).performClick();
        PersonnalNewVideoFragment lives = waitForTop(main, PersonnalNewVideoFragment.class);
        RecyclerView recordings = (RecyclerView) lives.getView().findViewById(R.id.list_view);
        waitFor("live classes", () -> recordings.getChildCount() > 1 && texts(recordings.getChildAt(1)).contains("两位数乘一位数"));
        recordings.getChildAt(1).performClick(); // under the row of its day
        String recording = ContactsTest.openedPage(main, App.VALDAVIO_PC + "/liveinfo/show/3001/501");
        assertTrue(recording.contains("两位数乘一位数"));
        // 观看回看 hands the video's address to the page's bridge, which opens the player on it
        String video = ChatFilesTest.FILES + "live_501.mp4";
        assertTrue(recording.contains("window.phone.playVideo('" + video + "')"));
        JSInterface phone = (JSInterface) shadowOf(waitForTop(main, WebViewFragment.class).mWeb).getJavascriptInterface("phone");
        phone.playVideo(video);
        waitForTop(main, MDPlayerFragment.class);
        assertEquals(video, main.getFragmentManager().findFragmentById(R.id.video_container).getArguments().getString("videoPath"));

        root.findViewById(R.id.jifenNum).performClick();
        GradeFragment grade = waitForTop(main, GradeFragment.class);
        TextView score = (TextView) grade.getView().findViewById(R.id.scoreNum);
        waitWithClock("level", () -> "111积分".equals(score.getText().toString())); // loaded a second after opening
        score.performClick();
        ContactsTest.openedPage(main, App.PHONE_SERVICE_ROOT + "/user/getUserScores/1001");

        root.findViewById(R.id.ll_messgelayout).performClick();
        UserChatFragment chat = waitForTop(main, UserChatFragment.class);
        assertEquals("王丽华", chat.getTitle(main));

        root.findViewById(R.id.userAvatar).performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSlideActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("currentData").endsWith("/files/avatar_teacher.png"));
    }

    @Test
    public void teacherResourcesByKnowledgePointAreCopiedToANewCloudFolder() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        MySelfSpaceFragment space = teacherSpace(main, "王丽华");
        space.getView().findViewById(R.id.ziyuanLayout).performClick();
        NewKnowledgePointFragment points = waitForTop(main, NewKnowledgePointFragment.class);
        waitFor("her books", () -> points.getCurrentFragment() instanceof KnowledgeListFragment
                && points.getCurrentFragment().getView() != null);
        assertEquals("(数学)三年级数学下册", points.getCurrentFragment().getTitle(main));
        ListView pointList = (ListView) points.getCurrentFragment().getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("两位数乘一位数", "乘法的验算"), ContactsTest.rows(pointList));
        ContactsTest.clickRow(pointList, "两位数乘一位数");

        KnowledgeMaterialPagerFragment materials = waitForTop(main, KnowledgeMaterialPagerFragment.class);
        GridView grid = (GridView) materials.getView().findViewById(R.id.refresh_grid_view);
        waitFor("her materials", () -> texts(grid).containsAll(Arrays.asList("两位数乘一位数课件", "两位数乘一位数微课")));
        View handout = grid.getChildAt(texts(grid.getChildAt(0)).contains("两位数乘一位数课件") ? 0 : 1);
        handout.findViewById(R.id.image).performClick();
        assertTrue(ContactsTest.openedPage(main, App.VALDAVIO_PC + "/material/show/1001/601/3001?type=3&fid=601")
                .contains("知识点：数学 &gt; 三年级数学下册 &gt; 两位数乘一位数"));

        // tick it, 保存, make a folder in the own cloud and use it there
        handout.findViewById(R.id.cb_check).performClick();
        materials.getRightLogo().performClick();
        clickMenu("保存");
        KnowledgeRecourseMoveFragment move = shown(main, KnowledgeRecourseMoveFragment.class);
        waitFor("own cloud", () -> texts(move.getView()).contains("孩子的作品"));
        move.getRightLogo().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("数学资料");
        dialog.findViewById(R.id.edit_sure).performClick();
        waitWithClock("new folder", () -> texts(move.getView()).contains("数学资料")); // the list reloads a second later
        ContactsTest.clickRow((ListView) move.getView().findViewById(R.id.container_cloudMove).findViewById(R.id.list_view), "数学资料");
        waitFor("in the folder", () -> texts(move.getView().findViewById(R.id.ll_actionbar)).contains("数学资料"));
        move.getView().findViewById(R.id.tv_move).performClick();
        waitFor("used", () -> "使用成功".equals(toastText()));
        JSONObject folder = (JSONObject) server("{method:'listFiles',operateUserId:'3001',cloudFileId:'-1',pageNo:'1'}").stream()
                .filter(f -> "数学资料".equals(((JSONObject) f).getString("name"))).findFirst().get();
        JSONArray inside = server("{method:'listFiles',operateUserId:'3001',cloudFileId:'" + folder.getLong("id") + "',pageNo:'1'}");
        assertEquals("两位数乘一位数课件.png", inside.getJSONObject(0).getString("name"));
    }

    /** 全选 after one tick lists each material once, so the one then unticked is no longer chosen. */
    @Test
    public void selectAllAfterATickThenUntickLeavesOnlyTheOther() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        KnowledgeMaterialPagerFragment materials = herMaterials(main);
        GridView grid = (GridView) materials.getView().findViewById(R.id.refresh_grid_view);
        int handout = texts(grid.getChildAt(0)).contains("两位数乘一位数课件") ? 0 : 1;
        grid.getChildAt(handout).findViewById(R.id.cb_check).performClick();
        materials.getRightLogo().performClick();
        clickMenu("全选");
        grid.getChildAt(handout).findViewById(R.id.cb_check).performClick();
        assertEquals(Arrays.asList("602"), ((KnowledgeMaterialSelfFragment) materials.getCurrentFragment()).getAdapter().getChecked());
    }

    /** A quick pull down on her points, at the top of their list, starts a refresh. */
    @Test
    public void teacherKnowledgePointsPulledDownStartARefresh() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        teacherSpace(main, "王丽华").getView().findViewById(R.id.ziyuanLayout).performClick();
        NewKnowledgePointFragment points = waitForTop(main, NewKnowledgePointFragment.class);
        waitFor("her books", () -> points.getCurrentFragment() instanceof KnowledgeListFragment
                && ((ListView) points.getCurrentFragment().getView().findViewById(R.id.list_view)).getChildCount() > 0);
        android.support.v4.widget.SwipeRefreshLayout pull =
                (android.support.v4.widget.SwipeRefreshLayout) points.getView().findViewById(R.id.refresh);
        assertFalse(pull.isRefreshing());
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 820; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 100, 820, 0));
        assertTrue(pull.isRefreshing());
    }

    @Test
    public void aTapOnAnEarlierCrumbMakesItsFolderWhereResourcesGo() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        KnowledgeMaterialPagerFragment materials = herMaterials(main);
        GridView grid = (GridView) materials.getView().findViewById(R.id.refresh_grid_view);
        grid.getChildAt(texts(grid.getChildAt(0)).contains("两位数乘一位数课件") ? 0 : 1).findViewById(R.id.cb_check).performClick();
        materials.getRightLogo().performClick();
        clickMenu("保存");
        KnowledgeRecourseMoveFragment move = shown(main, KnowledgeRecourseMoveFragment.class);
        View pages = move.getView().findViewById(R.id.container_cloudMove);
        android.view.ViewGroup crumbs = (android.view.ViewGroup) move.getView().findViewById(R.id.ll_actionbar);
        waitFor("own cloud", () -> texts(pages).contains("孩子的作品"));
        ContactsTest.clickRow((ListView) pages.findViewById(R.id.list_view), "孩子的作品");
        waitFor("in the folder", () -> crumbs.getChildCount() == 2);
        // a folder made inside it, opened, then the crumb of 孩子的作品 tapped
        move.getRightLogo().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("数学资料");
        dialog.findViewById(R.id.edit_sure).performClick();
        waitWithClock("new folder", () -> texts(pages).contains("数学资料"));
        ContactsTest.clickRow((ListView) pages.findViewById(R.id.list_view), "数学资料");
        waitFor("in the new folder", () -> crumbs.getChildCount() == 3);
        crumbs.getChildAt(1).performClick();
        move.getView().findViewById(R.id.tv_move).performClick();
        waitFor("used", () -> "使用成功".equals(toastText()));
        JSONArray inside = server("{method:'listFiles',operateUserId:'3001',cloudFileId:'1',pageNo:'1'}");
        assertTrue(inside.toString(), inside.stream().anyMatch(f -> "两位数乘一位数课件.png".equals(((JSONObject) f).getString("name"))));
    }

    @Test
    public void studentSpaceFollowsAndOpensStudyTrackFeedFollowsAndChat() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        StudentSelfSpaceFragment space = studentSpace(main, "李思琪");
        View first = space.getView();
        assertTrue(texts(first).toString(), texts(first).containsAll(Arrays.asList("李思琪", "学校 :阳光实验小学", "喜欢画画和读故事书。", "点击关注")));

        first.findViewById(R.id.ll_guanzhu_layout).performClick();
        waitFor("followed", () -> "已关注".equals(followLabel(first)) && "关注成功".equals(toastText()));
        space.getFragmentManager().popBackStackImmediate();
        ContactsTest.clickRow((ListView) top(main).getView().findViewById(R.id.userListView), "李思琪");
        StudentSelfSpaceFragment again = waitForTop(main, StudentSelfSpaceFragment.class);
        waitFor("follow state", () -> "已关注".equals(followLabel(again.getView())));
        View root = again.getView();

        root.findViewById(R.id.xuexiguijiLayout).performClick();
        assertTrue(ContactsTest.openedPage(main, App.PHONE_SERVICE_ROOT + "/user/studytrack/2002").contains("我和妈妈去公园画了荷花。"));

        root.findViewById(R.id.topicLayout).performClick();
        TopicListFragment feed = waitForTop(main, TopicListFragment.class);
        waitFor("her posts", () -> texts(feed.getView()).contains("我和妈妈去公园画了荷花。"));

        root.findViewById(R.id.guanzhuLayout).performClick();
        AttentionTeacherFragment follows = waitForTop(main, AttentionTeacherFragment.class);
        ListView followed = (ListView) follows.getView().findViewById(R.id.list_view);
        waitFor("follows", () -> ContactsTest.rows(followed).contains("王丽华"));

        root.findViewById(R.id.ll_messgelayout).performClick();
        UserChatFragment chat = waitForTop(main, UserChatFragment.class);
        assertEquals("李思琪", chat.getTitle(main));
    }

    /** A student's level, opened from his space by his post in the feed, is shown again when the system re-creates the screen. */
    @Test
    public void studentLevelIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TopicListFragment feed = FeedTest.openFeed(main);
        feed.scrollState();
        waitFor("page 2", () -> FeedTest.rowAt(FeedTest.list(feed), "我和爸爸一起去了科技馆") >= 0);
        FeedTest.row(FeedTest.list(feed), "我和爸爸一起去了科技馆").findViewById(R.id.avatar).performClick();
        StudentSelfSpaceFragment space = waitForTop(main, StudentSelfSpaceFragment.class);
        space.getView().findViewById(R.id.jifenNum).performClick();
        waitForTop(main, GradeFragment.class);

        LittleAntActivity again = recreated(main);
        GradeFragment grade = waitForTop(again, GradeFragment.class);
        assertEquals("张小明", ((TextView) grade.getView().findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void studentCollectionsCountedAndEachListOpensItsPage() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        View collections = collections(main);
        assertEquals(Arrays.asList("1", "1", "1", "2", "1"), Arrays.asList(count(collections, R.id.collect_subject_count),
                count(collections, R.id.collect_weike_count), count(collections, R.id.collect_jiangyi_count),
                count(collections, R.id.collect_shipin_count), count(collections, R.id.collect_qita_count)));

        collections.findViewById(R.id.pptCollectLayout).performClick();
        assertTrue(openFirst(main, R.id.grid_view, "两位数乘一位数课件", App.VALDAVIO_PC + "/material/show/1001/601/2001")
                .contains("知识点：数学 &gt; 三年级数学下册 &gt; 两位数乘一位数"));
        collections.findViewById(R.id.qitaCollectLayout).performClick();
        assertTrue(openFirst(main, R.id.list_view, "校园科技节活动安排", App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/9001/2001?articleId=2")
                .contains("六月第一周举办校园科技节"));
        collections.findViewById(R.id.subjectCollectLayout).performClick();
        BaseFragment questions = waitForTop(main, BaseFragment.class);
        ListView questionList = (ListView) questions.getView().findViewById(R.id.list_view);
        waitFor("questions", () -> texts(questionList).contains("单选题"));
        questionList.getChildAt(0).findViewById(R.id.web_top).performClick();
        assertTrue(ContactsTest.openedPage(main, App.VALDAVIO_PC + "/subject/show/701").contains("答案：B"));
    }

    @Test
    public void collectedLiveClassWithPasswordOpensOnlyWithTheRightOne() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        collections(main).findViewById(R.id.shipinCollectLayout).performClick();
        BaseFragment videos = waitForTop(main, BaseFragment.class);
        GridView grid = (GridView) videos.getView().findViewById(R.id.grid_view);
        waitFor("videos", () -> texts(grid).containsAll(Arrays.asList("两位数乘一位数", "古诗两首")));
        int at = texts(grid.getChildAt(0)).contains("古诗两首") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(at), at, at);
        assertTrue(ContactsTest.openedPage(main, App.VALDAVIO_PC + "/liveinfo/show/3001/502").contains("window.phone.playVideo()"));
        WebViewFragment page = waitForTop(main, WebViewFragment.class);

        Object phone = shadowOf(page.mWeb).getJavascriptInterface("phone");
        java.lang.reflect.Method play = phone.getClass().getMethod("playVideo");
        play.setAccessible(true);
        play.invoke(phone);
        waitFor("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.edit_message);
        password.setText("1234");
        dialog.findViewById(R.id.edit_sure).performClick();
        assertEquals("密码错误，请重新输入", toastText());
        password.setText("8888");
        dialog.findViewById(R.id.edit_sure).performClick();
        // the page's interface inherits JSInterface.showEditDialog, whose right answer opens the class review
        TeacherElearningReviewFragment review = shown(main, TeacherElearningReviewFragment.class);
        waitFor("its resources and exercises", () -> texts(review.getView().getRootView()).containsAll(Arrays.asList("古诗两首", "课堂资源", "习题统计")));
    }

    /** 张小明's collections, from his space. */
    static View collections(MainActivity main) throws Exception {
        studentSpace(main, "张小明").getView().findViewById(R.id.selfShoucanglayout).performClick();
        CollectFragment collect = waitForTop(main, CollectFragment.class);
        waitFor("counts", () -> collect.getView().findViewById(R.id.layoutAll).getVisibility() == View.VISIBLE);
        return collect.getView();
    }

    static String count(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the first item of the list now on top, once it shows the text; the page it opens there. */
    static String openFirst(MainActivity main, int listId, String text, String address) throws Exception {
        BaseFragment list = waitForTop(main, BaseFragment.class);
        android.widget.AbsListView items = (android.widget.AbsListView) list.getView().findViewById(listId);
        waitFor(text, () -> texts(items).contains(text));
        items.performItemClick(items.getChildAt(0), 0, 0);
        return ContactsTest.openedPage(main, address);
    }

    /** A student's space, opened from the members of the child's class (contacts tab, 学生班级). */
    static StudentSelfSpaceFragment studentSpace(MainActivity main, String name) throws Exception {
        ContactsTest.contactsTab(main).getView().findViewById(com.valdavio.littleant.parent.R.id.clazzLayout).performClick();
        SelectClazzContactFragment clazzes = waitForTop(main, SelectClazzContactFragment.class);
        ListView clazzList = (ListView) clazzes.getView().findViewById(R.id.clazzListView);
        waitFor("classes", () -> clazzList.getAdapter().getCount() > 0);
        ContactsTest.clickRow(clazzList, "三年级 2班");
        ListView members = (ListView) clazzes.getView().findViewById(R.id.userListView);
        waitFor("members", () -> members.getVisibility() == View.VISIBLE);
        ContactsTest.clickRow(members, name);
        StudentSelfSpaceFragment space = waitForTop(main, StudentSelfSpaceFragment.class);
        waitFor("profile and follow state", () -> ((TextView) space.getView().findViewById(R.id.userName)).getText().length() > 0
                && followLabel(space.getView()).length() > 0);
        return space;
    }

    /** The screen of the type, shown under the parts it lays over itself as fragments of their own. */
    static <T extends BaseFragment> T shown(MainActivity main, Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> added(main.getSupportFragmentManager()).stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(added(main.getSupportFragmentManager()).stream().filter(type::isInstance).findFirst().get());
    }

    /** Waits while the main looper's clock runs, for what the app does after a delay. */
    static void waitWithClock(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The list the stand-in server answers to the params, asked as the app asks. */
    static JSONArray server(String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.WEBSERVICE_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("params=" + URLEncoder.encode(JSON.parseObject(params).toJSONString(), "UTF-8")).getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("response");
        }
    }

    /** The teacher's space, opened from the recent contacts of the contacts tab. */
    static MySelfSpaceFragment teacherSpace(MainActivity main, String name) throws Exception {
        ListView recent = (ListView) ContactsTest.contactsTab(main).getView().findViewById(R.id.list_view);
        ContactsTest.clickRow(recent, name);
        MySelfSpaceFragment space = waitForTop(main, MySelfSpaceFragment.class);
        // the layout's label is click_attention; isFollow's answer turns it into "关注" or "已关注"
        waitFor("profile and follow state", () -> ((TextView) space.getView().findViewById(R.id.userName)).getText().length() > 0
                && !"点击关注".equals(followLabel(space)));
        return space;
    }

    /** Opens 王丽华's materials of the point 两位数乘一位数 and waits for both. */
    private static KnowledgeMaterialPagerFragment herMaterials(MainActivity main) throws Exception {
        teacherSpace(main, "王丽华").getView().findViewById(R.id.ziyuanLayout).performClick();
        NewKnowledgePointFragment points = waitForTop(main, NewKnowledgePointFragment.class);
        waitFor("her books", () -> points.getCurrentFragment() instanceof KnowledgeListFragment
                && points.getCurrentFragment().getView() != null);
        ContactsTest.clickRow((ListView) points.getCurrentFragment().getView().findViewById(R.id.list_view), "两位数乘一位数");
        KnowledgeMaterialPagerFragment materials = waitForTop(main, KnowledgeMaterialPagerFragment.class);
        GridView grid = (GridView) materials.getView().findViewById(R.id.refresh_grid_view);
        waitFor("her materials", () -> texts(grid).containsAll(Arrays.asList("两位数乘一位数课件", "两位数乘一位数微课")));
        return materials;
    }

    static String followLabel(MySelfSpaceFragment space) {
        return followLabel(space.getView());
    }

    static String followLabel(View space) {
        return ((TextView) space.findViewById(R.id.et_guanzhu)).getText().toString();
    }

    /** Picks the item of the popup menu now shown. */
    static void clickMenu(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }
}
