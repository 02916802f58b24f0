package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import com.alibaba.fastjson.JSONObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.service.TaskService;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** In-app web pages: favourite, share to a contact or to the feed, download, upload through the page. */
public class WebPageTest extends StandInTestCase {

    @Test
    public void pageIsFavouritedThenTakenOff() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment page = openSchoolPage(main);
        String address = shadowOf(page.mWeb).getLastLoadedUrl();

        pickFromMenu(page, R.id.menu_collect, "收藏");
        waitFor("favourite kept", () -> isFavorite(address));
        waitFor("told so", () -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains("收藏成功"));

        pickFromMenu(page, R.id.menu_collect, "取消收藏");
        waitFor("favourite taken off", () -> !isFavorite(address));
    }

    @Test
    public void pageIsSharedWithAContact() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment page = openSchoolPage(main);
        String address = shadowOf(page.mWeb).getLastLoadedUrl();

        pickFromMenu(page, R.id.menu_share_to_users, "分享给好友");
        SelectContactsFragment picker = waitForShown(main, SelectContactsFragment.class);
        ListView recent = (ListView) picker.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> rowOf(recent, "李娜") >= 0);
        recent.performItemClick(null, rowOf(recent, "李娜"), 0);
        picker.getView().findViewById(R.id.sureSelect).performClick();

        NewMessageSendFragment send = waitForShown(main, NewMessageSendFragment.class);
        ((EditText) send.getView().findViewById(R.id.edit)).setText("这个活动很适合孩子");
        send.getRightText().performClick();
        waitFor("link message on the server", () -> ChatFilesTest.lastMessage(3002, 3001).getJSONObject("attachment") != null);
        JSONObject message = ChatFilesTest.lastMessage(3002, 3001);
        assertEquals("这个活动很适合孩子", message.getString("content"));
        assertEquals(4, message.getJSONObject("attachment").getIntValue("type"));
        assertEquals(address + "?agent=ValdavioMessenger", message.getJSONObject("attachment").getString("address"));
    }

    @Test
    public void pageIsSharedToTheFeed() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment page = openSchoolPage(main);
        String address = shadowOf(page.mWeb).getLastLoadedUrl();

        pickFromMenu(page, R.id.menu_share_to_friendship, "分享到蚁巢");
        TopicSendFragment send = waitForShown(main, TopicSendFragment.class);
        ((EditText) send.getView().findViewById(R.id.edit)).setText("推荐科技节");
        send.getRightText().performClick();
        waitFor("link topic on the server", () -> "推荐科技节".equals(newestTopic(3001).getString("content")));
        JSONObject link = newestTopic(3001).getJSONArray("attachMents").getJSONObject(0);
        assertEquals(4, link.getIntValue("type"));
        assertEquals(address + "?agent=ValdavioMessenger", link.getString("address"));
    }

    @Test
    public void linkedFileIsRenamedAndDownloadedByTaskService() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment page = openSchoolPage(main);
        String url = ChatFilesTest.FILES + "littleant-parent-v1.13.apk";
        // the page links a file: the WebView hands it to its download listener
        shadowOf(page.mWeb).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 209);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("download offer", () -> app.getLatestPopupWindow() != null);
        PopupWindow offer = app.getLatestPopupWindow();
        assertTrue(texts(offer.getContentView()).contains("littleant-parent-v1.13.apk"));
        offer.getContentView().findViewById(R.id.bianji).performClick();
        EditDownLoadFileNameFragment rename = waitForShown(main, EditDownLoadFileNameFragment.class);
        ((EditText) rename.getView().findViewById(R.id.fileName)).setText("小蚂蚁家长版");
        rename.getRightText().performClick();
        waitFor("offer again", () -> app.getLatestPopupWindow() != offer);
        PopupWindow renamed = app.getLatestPopupWindow();
        assertTrue(texts(renamed.getContentView()).contains("小蚂蚁家长版.apk"));
        renamed.getContentView().findViewById(R.id.startDownLoad).performClick();

        TaskListFragment tasks = waitForShown(main, TaskListFragment.class);
        runStartedService(TaskService.class);
        waitFor("download done", () -> texts(tasks.getView()).contains("下载成功"));
        File saved = new File(App.getSaveFolder(), "小蚂蚁家长版.apk");
        assertEquals(209, saved.length());
    }

    @Test
    public void picturesAndFilesThePageAsksForAreUploadedAndHandedBack() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WebViewFragment page = openSchoolPage(main);
        JSInterface bridge = (JSInterface) ReflectionHelpers.getField(page, "jsInterface");

        // window.phone.callHandler as the page calls it, then the user picks "图片" and a photo
        bridge.callHandler("{\"method\":\"selectPictures\",\"callbackId\":\"pics\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_shuoshuo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(png("photo.png").getAbsolutePath()));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        waitFor("pictures handed back", () -> shadowOf(page.mWeb).getLastLoadedUrl().startsWith("javascript:Bridge.cb.pics('http://"));
        String picture = between(shadowOf(page.mWeb).getLastLoadedUrl(), "pics('", "');");
        assertTrue(get(picture).length() > 0);

        bridge.callHandler("{\"method\":\"uploadAttechment\",\"callbackId\":\"files\"}");
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        File form = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报名表.doc");
        Files.write(form.toPath(), "张小明 三年级2班".getBytes("UTF-8"));
        ArrayList<String> files = new ArrayList<String>();
        files.add(form.getAbsolutePath());
        shadowOf(main).receiveResult(chooser.intent, FileChooseActivity.RESULT_FILE, new Intent().putExtra("file", files));
        waitFor("file handed back", () -> shadowOf(page.mWeb).getLastLoadedUrl().startsWith("javascript:Bridge.cb.files("));
        String uploaded = between(shadowOf(page.mWeb).getLastLoadedUrl(), "files('", "?fileName=报名表.doc');");
        assertEquals("张小明 三年级2班", get(uploaded));
    }

    // ------------------------------------------------------------------ helpers

    /** The file the stand-in serves at the URL. */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static JSONObject newestTopic(long uid) throws Exception {
        return call(uid, "getTopicsByUserId", "ident", uid, "pageNo", 1).getJSONArray("response").getJSONObject(0);
    }

    /** The school's public account page, opened from its entry in the contacts tab's header. */
    private static WebViewFragment openSchoolPage(MainActivity main) throws Exception {
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        host.setCurrentTabByTag("contacts");
        waitFor("contacts", () -> host.getCurrentTabFragment() != null && host.getCurrentTabFragment().getView() != null
                && texts(host.getCurrentTabFragment().getView()).contains("阳光实验小学"));
        LinearLayout header = (LinearLayout) host.getCurrentTabFragment().getView().findViewById(com.valdavio.littleant.parent.R.id.headerLayout);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (texts(header.getChildAt(i)).contains("阳光实验小学")) {
                header.getChildAt(i).performClick();
            }
        }
        WebViewFragment page = waitForShown(main, WebViewFragment.class);
        // A frame passes, so the page is laid out as the device shows it. Robolectric's WebView keeps no frame
        // (its setFrame does nothing), so it gets the size that layout measured for it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ReflectionHelpers.setField(page.mWeb, "mRight", page.mWeb.getMeasuredWidth());
        ReflectionHelpers.setField(page.mWeb, "mBottom", page.mWeb.getMeasuredHeight());
        return page;
    }

    /** Opens the page's menu (which first asks the server whether the page is a favourite) and picks the item. */
    private static void pickFromMenu(WebViewFragment page, int itemId, String title) throws Exception {
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        page.getRightLogo().performClick();
        waitFor("page menu", () -> ShadowPopupMenu.getLatestPopupMenu() != before);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(title, menu.getMenu().findItem(itemId).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static boolean isFavorite(String address) throws Exception {
        return call(3001, "isFavorite", "userId", 3001, "address", address).getBooleanValue("response");
    }
}
