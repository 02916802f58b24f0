package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.parent.R;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import standin.backend.StandInServer;
import uk.co.senab.photoview.PhotoView;

/**
 * The parent's children: bind a child, choose the child the tabs show, the personal centre, the
 * child's homework record, school performance, classroom performance and notes, learning management.
 */
public class ChildrenTest extends StandInTestCase {

    /** Seeded parent 陈静, no child bound. */
    static final String NO_CHILD = "13800000004";
    static final String NO_CHILD_PASSWORD = "Cj123456d";

    /** The no-child dialog leads to binding; the server then lists the child in the personal centre. */
    @Test
    public void parentWithoutChildBindsOneFromTheDialog() throws Exception {
        MainActivity main = openMain(NO_CHILD, NO_CHILD_PASSWORD);
        waitFor("no-child dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bound).performClick();
        BoundStudentFragment bound = waitForTop(main, BoundStudentFragment.class);

        ((EditText) bound.getView().findViewById(R.id.userId)).setText("chenzihan");
        bound.getView().findViewById(R.id.search).performClick();
        ListView found = (ListView) bound.getView().findViewById(R.id.studentListView);
        waitFor("search result", () -> found.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("陈子涵  ID: 2005"), texts(found.getAdapter().getView(0, null, found)));
        bound.getView().findViewById(R.id.sure).performClick();
        waitFor("bound", () -> top(main) instanceof IndexTabHostFragment);
        assertEquals("等待学生确认", toastText());

        main.findViewById(R.id.logo_container).performClick();
        SelfSpaceFragment self = waitForTop(main, SelfSpaceFragment.class);
        ListView children = (ListView) self.getView().findViewById(R.id.boundStudentListView);
        waitFor("bound children", () -> children.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("陈子涵"), texts(children.getAdapter().getView(0, null, children)));
    }

    /** Binding from the personal centre: an unknown account gets the server's refusal, and nothing can be bound. */
    @Test
    public void bindingSearchForUnknownAccountIsRefused() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.logo_container).performClick();
        SelfSpaceFragment self = waitForTop(main, SelfSpaceFragment.class);
        self.getView().findViewById(R.id.jixuBoundLayout).performClick();
        BoundStudentFragment bound = waitForTop(main, BoundStudentFragment.class);

        ((EditText) bound.getView().findViewById(R.id.userId)).setText("nobody");
        bound.getView().findViewById(R.id.search).performClick();
        waitFor("refusal", () -> toastText() != null && toastText().endsWith("此用户不存在！"));
        bound.getView().findViewById(R.id.sure).performClick();
        assertEquals("请输入学生账号查找学生", toastText());
        assertTrue(top(main) instanceof BoundStudentFragment);
    }

    /** The action bar's pop-up picks the child whose feed and whose performance the tabs show. */
    @Test
    public void popUpChoosesTheChildOfFeedAndPerformanceTabs() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        IndexTabHostFragment index = (IndexTabHostFragment) top(main);
        index.setCurrentTabByTag("pengyouquan");
        waitFor("parent's feed", () -> index.getCurrentTabFragment() instanceof TopicListFragment
                && ((TopicListFragment) index.getCurrentTabFragment()).getData() != null
                && ((TopicListFragment) index.getCurrentTabFragment()).getData().size() > 0);
        TopicListFragment feed = (TopicListFragment) index.getCurrentTabFragment();
        String classOfZhangXiaoming = "今天三年级2班的同学们在操场上进行了跳绳比赛，大家都很努力！";
        assertTrue(contents(feed).contains(classOfZhangXiaoming));
        ListView choices = choose(main, 2);
        assertEquals(3, choices.getAdapter().getCount()); // 张伟 himself, 张小明, 张小雨
        assertEquals("张小雨", ((TextView) main.findViewById(R.id.title_parent)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the feed's pull-to-refresh starts after a second
        waitFor("张小雨's feed", () -> !contents(feed).contains(classOfZhangXiaoming)
                && contents(feed).contains("五年级1班本周值日安排已发布，请同学们按时完成。"));

        PersonalFragmentForParent personal = performanceTab(main);
        assertEquals(Long.valueOf(2001), personal.getStudentId());
        choose(main, 1);
        assertEquals("张小雨", ((TextView) main.findViewById(R.id.title_child_parent)).getText().toString());
        tile(personal, 0);
        HomeworkDoneListFragment homework = waitForTop(main, HomeworkDoneListFragment.class);
        assertEquals(Arrays.asList(Arrays.asList("五年级1班 科学作业：完成2题", "2024-05-21")), rows(homework.getView()));
    }

    /** The personal centre lists the children and renames the parent, on the server too. */
    @Test
    public void personalCentreListsChildrenAndRenamesTheParent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.logo_container).performClick();
        SelfSpaceFragment self = waitForTop(main, SelfSpaceFragment.class);
        ListView children = (ListView) self.getView().findViewById(R.id.boundStudentListView);
        waitFor("bound children", () -> children.getAdapter().getCount() == 2);
        waitFor("profile", () -> texts(self.getView()).containsAll(Arrays.asList("张伟", "张小明", "张小雨")));

        self.getView().findViewById(R.id.changeName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("  ");
        dialog.findViewById(R.id.edit_sure).performClick();
        assertEquals("请输入名称", toastText());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("张伟爸爸");
        dialog.findViewById(R.id.edit_sure).performClick();
        waitFor("renamed", () -> texts(self.getView()).contains("张伟爸爸"));
        assertEquals("修改成功", toastText());
        assertEquals("张伟爸爸", login(PARENT, PARENT_PASSWORD).getUserName());
        main.onBackPressed();
        waitFor("home", () -> top(main) instanceof IndexTabHostFragment && top(main).getView() != null);
        waitFor("welcome", () -> texts(main.getWindow().getDecorView()).contains("欢迎张伟爸爸登录"));
    }

    /** The child's homework days, newest first; a day opens its record page. */
    @Test
    public void homeworkRecordOpensTheDaysPage() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        tile(performanceTab(main), 0);
        HomeworkDoneListFragment homework = waitForTop(main, HomeworkDoneListFragment.class);
        assertEquals(Arrays.asList(Arrays.asList("三年级2班 数学作业：完成2题", "2024-05-22"),
                Arrays.asList("三年级2班 语文作业：完成2题", "2024-05-21"),
                Arrays.asList("三年级2班 数学作业：完成3题", "2024-05-20")), rows(homework.getView()));

        ((ListView) homework.getView().findViewById(R.id.list_view)).performItemClick(null, 2, 2);
        WebViewFragment web = waitForTop(main, WebViewFragment.class);
        String url = shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.ANT_SERVICE_ROOT + "/edu/homework_history_web?uid=2001&cid=2&clazzId=101&date="));
        String page = fetch(url);
        assertTrue(page, page.contains("两位数乘一位数") && page.contains("共3题，完成3题，答对2题"));
    }

    /** The teachers' evaluations of the child, newest first. */
    @Test
    public void schoolPerformanceListsTheEvaluations() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        tile(performanceTab(main), 1);
        EvaluationListFragment evaluations = waitForTop(main, EvaluationListFragment.class);
        assertEquals(Arrays.asList(Arrays.asList("2024-05-22", "11:30", "加3分", "课间主动帮同学讲解乘法题"),
                Arrays.asList("2024-05-21", "16:00", "减1分", "语文作业没有按时交"),
                Arrays.asList("2024-05-20", "10:15", "加2分", "数学课上积极举手回答问题")), rows(evaluations.getView()));
    }

    /** A finished class shows its exercise page and the handouts with the child's notes; no like. */
    @Test
    public void classroomPerformanceShowsExercisesAndNotes() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        PagerFragment pager = openClass(main, 2, "数学 课堂", "2024-05-20 09:00  2024-05-20 09:40");
        assertEquals(View.GONE, pager.getView().findViewById(R.id.zanImage).getVisibility());
        WebViewFragment exercises = (WebViewFragment) pager.getItem(0);
        assertEquals(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=2001&vid=201",
                shadowOf(find(exercises.getView(), WebView.class)).getLastLoadedUrl());

        HandoutNotesDetailFragment handouts = (HandoutNotesDetailFragment) pager.getItem(1);
        GridView grid = find(handouts.getView(), GridView.class);
        waitFor("handouts", () -> items(grid) > 0);
        ListAdapter items = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertEquals(2, items.getCount());
        View first = items.getView(0, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.redImage).getVisibility()); // a question noted on it
        assertEquals(View.GONE, first.findViewById(R.id.blueImage).getVisibility());
        first.findViewById(R.id.redImage).performClick();
        NotesPhotoFragment photo = waitForTop(main, NotesPhotoFragment.class);
        assertTrue(texts(photo.getView()).containsAll(Arrays.asList("当前疑问", "1/1")));
    }

    /** A picture's save that fails (the server can't be reached) says so, even once the viewer is closed. */
    @Test
    public void aNotedPictureWhoseSaveFailsAfterTheViewerClosedSaysSo() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        HandoutNotesDetailFragment handouts = (HandoutNotesDetailFragment) openClass(main, 2, "数学 课堂", "2024-05-20 09:00  2024-05-20 09:40").getItem(1);
        GridView grid = find(handouts.getView(), GridView.class);
        waitFor("handouts", () -> items(grid) > 0);
        ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getView(0, null, grid).findViewById(R.id.redImage).performClick();
        NotesPhotoFragment photo = waitForTop(main, NotesPhotoFragment.class);
        PhotoView picture = find(photo.getView(), PhotoView.class);
        waitFor("picture", () -> picture.getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)); // held: its menu opens
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("保存图片"), texts(menu.getAdapter().getView(0, null, menu)));
        StandInServer.stop();
        menu.performItemClick(null, 0, 0);
        photo.finish(); // as a tap on the picture does, before the answer comes
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor("failure told", () -> "保存失败".equals(toastText()));
    }

    /** The parent likes the teacher of a class still on; the server takes one like per parent. */
    @Test
    public void parentLikesTheTeacherOnceWhileTheClassIsOn() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        PagerFragment pager = openClass(main, 0, "数学 课堂", "2024-05-23 09:00  ");
        View zan = pager.getView().findViewById(R.id.zanImage);
        assertEquals(View.VISIBLE, zan.getVisibility());
        zan.performClick();
        waitFor("like", () -> "点赞成功".equals(toastText()));
        zan.performClick();
        waitFor("second like refused", () -> "点赞失败".equals(toastText()));
    }

    /** Learning management opens the server's page for the parent, listing each child's records. */
    @Test
    public void learningManagementOpensTheParentsPage() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        tile(performanceTab(main), 3);
        WebViewFragment web = waitForTop(main, WebViewFragment.class);
        String url = shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl();
        assertEquals(App.PHONE_SERVICE_ROOT + "/permission/functionTabList/3001", url);
        String page = fetch(url);
        assertTrue(page, page.contains("<h3>张小明</h3>") && page.contains("<h3>张小雨</h3>")
                && page.contains("在校表现：老师评价3次，合计4分"));
    }

    // ---------------------------------------------------------------- helpers

    /** Shows the 'child performance' tab and returns its grid screen. */
    private static PersonalFragmentForParent performanceTab(MainActivity main) throws Exception {
        IndexTabHostFragment index = (IndexTabHostFragment) top(main);
        index.setCurrentTabByTag("personal");
        waitFor("performance tab", () -> index.getCurrentTabFragment() instanceof PersonalFragmentForParent
                && index.getCurrentTabFragment().getView() != null);
        return (PersonalFragmentForParent) index.getCurrentTabFragment();
    }

    private static void tile(PersonalFragmentForParent personal, int position) {
        ((GridView) personal.getView().findViewById(R.id.grid)).performItemClick(null, position, position);
    }

    /** Opens the action bar's pop-up of the current tab and picks the entry. */
    private static ListView choose(MainActivity main, int position) throws Exception {
        main.findViewById(R.id.parentTitleLayout).performClick();
        waitFor("pop-up", () -> popupList(main) != null);
        ListView list = popupList(main);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return list;
    }

    /** From the performance tab: the classroom tile, then the class at the position, whose row shows these texts. */
    private static PagerFragment openClass(MainActivity main, int position, String... row) throws Exception {
        tile(performanceTab(main), 2);
        ParentClassListFragment classes = waitForTop(main, ParentClassListFragment.class);
        ListView list = (ListView) classes.getView().findViewById(R.id.list_view);
        waitFor("classes", () -> items(list) > position);
        assertEquals(Arrays.asList(row), texts(list.getAdapter().getView(position, null, list)));
        list.performItemClick(null, position, position);
        PagerFragment pager = waitForTop(main, PagerFragment.class);
        waitFor("pages", () -> added(pager.getChildFragmentManager()).size() == 2 && pager.getItem(1).getView() != null);
        return pager;
    }

    /** The texts of each data row of the screen's list (header and footer rows left out). */
    private static List<List<String>> rows(View screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor("rows", () -> items(list) > 0);
        ListAdapter items = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < items.getCount(); i++) {
            rows.add(texts(items.getView(i, null, list)));
        }
        return rows;
    }

    private static List<String> contents(TopicListFragment feed) {
        List<String> contents = new ArrayList<String>();
        for (Object topic : feed.getData()) {
            contents.add(((Topic) topic).getContent());
        }
        return contents;
    }

    /** The list of the pop-up window shown last over the activity, or null. */
    private static ListView popupList(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                (WindowManagerImpl) activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View last = views.get(views.size() - 1);
        return last == activity.getWindow().getDecorView() ? null : find(last, ListView.class);
    }

    /** The page a WebView was asked to load, fetched from the stand-in. */
    private static String fetch(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }
}
