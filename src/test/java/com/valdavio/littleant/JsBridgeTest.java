package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.javascript.inf.JSInterface;
import java.io.File;
import java.util.concurrent.TimeUnit;
import com.valdavio.littleant.service.TaskService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Native screens that web pages open through the JS bridge `phone`. */
public class JsBridgeTest extends StandInTestCase {

    @Test
    public void sharedFileSavedIntoMyCloud() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        phone(web).callHandler("{\"method\":\"showCloudFileShare\",\"shareId\":1}");
        CheckShareCloudFragment share = waitForTop(main, CheckShareCloudFragment.class);
        ListView files = (ListView) share.getView().findViewById(R.id.list_view);
        waitFor("shared files", () -> rowOf(files, "三年级2班课程表.txt") >= 0);
        assertTrue(texts(files).toString(), texts(files).contains("王丽华的分享"));

        int row = rowOf(files, "三年级2班课程表.txt");
        files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(row), row, row);
        share.getView().findViewById(R.id.savelayout).performClick();
        CloudMoveFragment move = waitForShown(main, CloudMoveFragment.class);
        move.getView().findViewById(R.id.tv_move).performClick();
        waitFor("saved", () -> "成功".equals(toastText()));
        assertTrue(rootFileNames(3001).contains("三年级2班课程表.txt"));
    }

    /** Chosen again after being dropped, the file is saved by a tap on the bar; a tap on the open folder's crumb keeps it the target. */
    @Test
    public void sharedFileChosenAgainSavedIntoTheFolderOfTheTappedCrumb() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        phone(openLearningPage(main)).callHandler("{\"method\":\"showCloudFileShare\",\"shareId\":1}");
        CheckShareCloudFragment share = waitForTop(main, CheckShareCloudFragment.class);
        ListView files = (ListView) share.getView().findViewById(R.id.list_view);
        waitFor("shared files", () -> rowOf(files, "三年级2班课程表.txt") >= 0);
        int row = rowOf(files, "三年级2班课程表.txt");
        for (int i = 0; i < 3; i++) {
            files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(row), row, row);
        }
        View save = share.getView().findViewById(R.id.savelayout);
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        CloudMoveFragment move = waitForShown(main, CloudMoveFragment.class);
        ListView folders = find(move.getView().findViewById(R.id.container_cloudMove), ListView.class);
        waitFor("my folders", () -> rowOf(folders, "孩子的作品") >= 0);
        folders.performItemClick(null, rowOf(folders, "孩子的作品"), 0);
        ((ViewGroup) move.getView().findViewById(R.id.ll_actionbar)).getChildAt(1).performClick();
        move.getView().findViewById(R.id.tv_move).performClick();
        waitFor("saved", () -> "成功".equals(toastText()));
        JSONArray folder = call(3001, "listFiles", "operateUserId", 3001, "cloudFileId", 1, "pageNo", 1).getJSONArray("response");
        assertTrue(folder.toJSONString(), folder.toJSONString().contains("三年级2班课程表.txt"));
    }

    @Test
    public void fileDownloadedForPageLandsInSaveFolder() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        JSONObject file = call(3001, "listFiles", "operateUserId", 3001, "cloudFileId", 1, "pageNo", 1)
                .getJSONArray("response").getJSONObject(0);
        JSONObject data = new JSONObject();
        data.put("method", "downLoadFile");
        data.put("cloudFile", file.toJSONString());
        phone(web).callHandler(data.toJSONString());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForShown(main, TaskListFragment.class);
        runStartedService(TaskService.class);
        File saved = new File(App.getSaveFolder(), "跳绳比赛.png");
        waitFor("downloaded", () -> saved.length() == file.getLongValue("length"));
    }

    /** A file asked for while another is still downloading waits its turn, then lands beside it. */
    @Test
    public void fileAskedForDuringAnotherDownloadLandsToo() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        JSONObject photo = call(3001, "listFiles", "operateUserId", 3001, "cloudFileId", 1, "pageNo", 1)
                .getJSONArray("response").getJSONObject(0);
        JSONObject schedule = null;
        for (Object a : call(3001, "getCloudFileShareById", "shareId", 1).getJSONObject("response").getJSONArray("attachments")) {
            JSONObject f = ((JSONObject) a).getJSONObject("cloudFile");
            schedule = "三年级2班课程表.txt".equals(f.getString("name")) ? f : schedule;
        }
        for (JSONObject file : new JSONObject[]{photo, schedule}) {
            JSONObject data = new JSONObject();
            data.put("method", "downLoadFile");
            data.put("cloudFile", file.toJSONString());
            phone(web).callHandler(data.toJSONString());
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Application app = RuntimeEnvironment.getApplication();
        waitFor("both tasks handed on", () -> shadowOf(app).getAllStartedServices().stream()
                .filter(i -> TaskService.class.getName().equals(i.getComponent().getClassName())).count() == 2);
        TaskService service = runStartedService(TaskService.class);
        // no idling in between: the first download is still running, so the second is queued
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        File first = new File(App.getSaveFolder(), "跳绳比赛.png");
        File second = new File(App.getSaveFolder(), "三年级2班课程表.txt");
        long length = schedule.getLongValue("length");
        waitFor("both downloaded", () -> first.length() == photo.getLongValue("length")
                && second.isFile() && second.length() == length);
    }

    /** The page's user, here one without an avatar, and the picked contact join the group started from the page. */
    @Test
    public void groupChatStartedFromPage() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        JSONObject toUser = contact(3001, 1001);
        toUser.remove("avatar");
        JSONObject data = new JSONObject();
        data.put("method", "toGroupChat");
        data.put("toUserObj", toUser.toJSONString());
        phone(web).callHandler(data.toJSONString());
        SelectContactsFragment select = waitForShown(main, SelectContactsFragment.class);
        ListView recent = (ListView) select.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> rowOf(recent, "赵敏") >= 0);
        int row = rowOf(recent, "赵敏");
        recent.performItemClick(recent.getChildAt(row), row, row);
        select.getView().findViewById(R.id.sureSelect).performClick();

        UserChatFragment chat = waitForShown(main, UserChatFragment.class);
        JSONArray groups = call(3001, "getUserChatGroup", "userId", 3001, "pageNo", 1).getJSONArray("response");
        JSONObject group = groups.getJSONObject(groups.size() - 1);
        assertEquals(3001, group.getLongValue("ownerId"));
        List<Long> members = new ArrayList<Long>();
        for (int i = 0; i < group.getJSONArray("members").size(); i++) {
            members.add(group.getJSONArray("members").getJSONObject(i).getLong("colUid"));
        }
        assertEquals(java.util.Arrays.asList(3001L, 1001L, 1003L), members);
        assertTrue(texts(chat.getActionBar()).toString(), texts(chat.getActionBar()).contains("群聊"));
    }

    /** A recorded lesson the page plays is shown again after the main screen is re-created. */
    @Test
    public void recordedLessonPlayedFromPageIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        JSONObject lesson = call(3001, "getMaterialsByKnowledgePointId", "pointId", 111, "type", 3, "pageNo", 1)
                .getJSONArray("response").getJSONObject(0);
        phone(web).playVideoM(lesson.toJSONString());
        RecordPlayFragment play = waitForTop(main, RecordPlayFragment.class);
        assertTrue(texts(play.getActionBar()).contains("两位数乘一位数微课"));

        LittleAntActivity again = recreated(main);
        RecordPlayFragment restored = waitForTop(again, RecordPlayFragment.class);
        assertTrue(texts(restored.getActionBar()).contains("两位数乘一位数微课"));
        assertEquals(2, ((android.support.v4.view.ViewPager) restored.getView().findViewById(R.id.vp_record)).getAdapter().getCount());
    }

    @Test
    public void unknownMethodIsAnsweredWithItsError() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment web = openLearningPage(main);
        phone(web).callHandler("{\"method\":\"openWallet\",\"callbackId\":\"c1\",\"errorbackId\":\"e1\"}");
        waitFor("answer", () -> ("javascript:Bridge.cb.e1('没有找到openWallet处理逻辑！');")
                .equals(shadowOf(webView(web.getView())).getLastLoadedUrl()));
    }

    // ------------------------------------------------------------------ helpers

    /** The Learning-management page of the parent's tab, a WebViewFragment. */
    private static WebViewFragment openLearningPage(MainActivity main) throws Exception {
        IndexTabHostFragment index = (IndexTabHostFragment) top(main);
        index.setCurrentTabByTag("personal");
        waitFor("personal tab", () -> index.getCurrentTabFragment() != null && index.getCurrentTabFragment().getView() != null);
        GridView grid = (GridView) index.getCurrentTabFragment().getView().findViewById(R.id.grid);
        grid.performItemClick(null, 3, 3);
        return waitForTop(main, WebViewFragment.class);
    }

    /** The object the fragment put into its WebView as window.phone. */
    private static JSInterface phone(WebViewFragment web) {
        return (JSInterface) shadowOf(webView(web.getView())).getJavascriptInterface("phone");
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One of the user's contacts, as the server answers it (and a page would hold it). */
    private static JSONObject contact(long uid, long contactId) throws Exception {
        JSONArray contacts = call(uid, "getUserContacts", "ident", uid).getJSONArray("response");
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.getJSONObject(i).getLongValue("colUid") == contactId) {
                return contacts.getJSONObject(i);
            }
        }
        throw new AssertionError("no contact " + contactId);
    }

    /** The names in the user's cloud root, as the server answers them. */
    private static List<String> rootFileNames(long uid) throws Exception {
        JSONArray files = call(uid, "getUserRootCloudFiles", "userId", uid, "pageNo", 1).getJSONArray("response");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            names.add(files.getJSONObject(i).getString("name"));
        }
        return names;
    }
}
