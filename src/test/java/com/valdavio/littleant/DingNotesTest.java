package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.LoginUser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.backend.StandInServer;

/** Dings (Biu): lists, details with read confirmation and replies, create, the socket's badge; notes. */
public class DingNotesTest extends StandInTestCase {

    @Test
    public void receivedDingOpensReadConfirmedAndTakesReply() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.right_left_layout).performClick();
        BiuListPagerFragment pager = waitForTop(main, BiuListPagerFragment.class);
        ListView received = list(pager, 0);
        waitFor("received dings", () -> received.getChildCount() > received.getFooterViewsCount());
        assertTrue(texts(received).toString(), texts(received).contains("来自王丽华"));

        received.performItemClick(received.getChildAt(0), 0, 0);
        DetailsBiuFragment details = waitForTop(main, DetailsBiuFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor("ding read on the server", () -> receiveState(3001, 1, 3001) == 1);
        waitFor("replies", () -> texts(details.getView()).contains("收到，谢谢王老师！"));

        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) details.getView().findViewById(R.id.kv_bar);
        bar.getEt_chat().setText("好的，我们会准备好");
        button(bar, "发送").performClick();
        waitFor("reply sent", () -> later(1000) && texts(details.getView()).contains("好的，我们会准备好"));
    }

    @Test
    public void replyTypedBeforeDingLoadsIsSent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.right_left_layout).performClick();
        ListView received = list(waitForTop(main, BiuListPagerFragment.class), 0);
        waitFor("received dings", () -> received.getChildCount() > received.getFooterViewsCount());
        received.performItemClick(received.getChildAt(0), 0, 0);
        DetailsBiuFragment details = waitForTop(main, DetailsBiuFragment.class);

        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) details.getView().findViewById(R.id.kv_bar);
        bar.getEt_chat().setText("马上就到");
        button(bar, "发送").performClick();
        waitFor("reply shown", () -> later(1000) && texts(details.getView()).contains("马上就到"));
    }

    @Test
    public void dingDeletedBeforeOpeningStopsSpinnerWithServersMessage() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.right_left_layout).performClick();
        ListView received = list(waitForTop(main, BiuListPagerFragment.class), 0);
        waitFor("received dings", () -> received.getChildCount() > received.getFooterViewsCount());
        deleteDing(1);
        received.performItemClick(received.getChildAt(0), 0, 0);
        DetailsBiuFragment details = waitForTop(main, DetailsBiuFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor("server's refusal", () -> toastText() != null && toastText().endsWith("该叮已被删除"));
        assertFalse(((SwipeRefreshLayout) details.getView().findViewById(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void createdDingWithPhotoReachesChosenReceiver() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.right_left_layout).performClick();
        BiuListPagerFragment pager = waitForTop(main, BiuListPagerFragment.class);
        pager.getRightLogo().performClick();
        CreatePromptBiuFragment create = waitForTop(main, CreatePromptBiuFragment.class);
        ((EditText) create.getView().findViewById(R.id.biuEditText)).setText("请王老师明早提醒小明带作业");

        create.getView().findViewById(R.id.addLayout).performClick();
        SelectContactsFragment select = waitForShown(main, SelectContactsFragment.class);
        ListView recent = (ListView) select.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> rowOf(recent, "王丽华") >= 0);
        int row = rowOf(recent, "王丽华");
        recent.performItemClick(recent.getChildAt(row), row, row);
        select.getView().findViewById(R.id.sureSelect).performClick();
        waitForTop(main, CreatePromptBiuFragment.class);
        assertEquals("1人", ((TextView) create.getView().findViewById(R.id.userNum)).getText().toString());

        create.getView().findViewById(R.id.selectLayout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(png("ding.png").getAbsolutePath()));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        waitFor("photo uploaded", () -> create.getView().findViewById(R.id.cancelLayout).getVisibility() == View.VISIBLE);

        create.getRightText().performClick();
        waitFor("ding sent", () -> "叮成功".equals(toastText()));
        JSONObject ding = call(1001, "getBius", "userId", 1001, "type", 1, "pageNo", 1).getJSONArray("response").getJSONObject(0);
        assertEquals("请王老师明早提醒小明带作业", ding.getString("content"));
        assertEquals(3001, ding.getJSONObject("user").getLongValue("colUid"));
        assertTrue(ding.getJSONArray("attachments").getJSONObject(0).getString("address").startsWith("http://127.0.0.1"));

        ListView sent = list(pager, 1);
        waitFor("sent list refreshed", () -> later(1000) && texts(sent).contains("请王老师明早提醒小明带作业"));
    }

    @Test
    public void dingArrivingOnSocketRaisesBadge() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        TextView badge = (TextView) main.findViewById(R.id.badger_actionBar);
        call(1001, "createBiu", "userId", 1001, "biuType", 0, "biuContent", "下午三点开家长会", "biuReceiverUids", 3001, "attachmentPaths", "");
        waitFor("badge", () -> later(100) && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void notesOnWebPageSavedIntoNotebook() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        IndexTabHostFragment index = (IndexTabHostFragment) top(main);
        index.setCurrentTabByTag("personal");
        waitFor("personal tab", () -> index.getCurrentTabFragment() != null && index.getCurrentTabFragment().getView() != null);
        GridView grid = (GridView) index.getCurrentTabFragment().getView().findViewById(R.id.grid);
        grid.performItemClick(null, 3, 3);
        WebViewFragment web = waitForTop(main, WebViewFragment.class);
        web.getRightLogo().performClick();
        clickMenu(R.id.menu_create_notes);
        NotesFragment notes = waitForTop(main, NotesFragment.class);

        notes.right_logo.performClick();
        clickMenu(R.id.menu_save);
        AlertDialog books = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) books.findViewById(R.id.listview);
        waitFor("notebooks", () -> list.getChildCount() > 0);
        assertEquals("家长会笔记", texts(list.getChildAt(0)).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("notes saved", () -> "保存成功".equals(toastText()));
        List<String> pictures = notebookPictures(1);
        assertEquals(2, pictures.size());
        assertTrue(pictures.get(1), pictures.get(1).startsWith("http://127.0.0.1"));
    }

    @Test
    public void notesOnPhotoSavedIntoNewNotebook() throws Exception {
        LoginUser user = login(PARENT, PARENT_PASSWORD);
        ArrayList<String> datas = new ArrayList<String>();
        datas.add(user.getAvatar());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSlideActivity.class)
                .putExtra("datas", datas).putExtra("currentData", user.getAvatar());
        PhotoSlideActivity slide = Robolectric.buildActivity(PhotoSlideActivity.class, intent).setup().get();
        slide.findViewById(R.id.right_logo).performClick();
        clickMenu(R.id.menu_create_notes);
        waitFor("notes screen", () -> !added(slide.getSupportFragmentManager()).isEmpty());
        NotesFragment notes = waitForTop(slide, NotesFragment.class);

        notes.right_logo.performClick();
        clickMenu(R.id.menu_save);
        AlertDialog books = (AlertDialog) ShadowDialog.getLatestDialog();
        books.findViewById(R.id.create).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_message)).setText("周末作业");
        name.findViewById(R.id.edit_sure).performClick();
        ListView list = (ListView) books.findViewById(R.id.listview);
        waitFor("new notebook first", () -> list.getChildCount() > 1 && texts(list.getChildAt(0)).contains("周末作业"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("notes saved", () -> "保存成功".equals(toastText()));

        JSONArray books2 = call(3001, "getNotesByUser", "ident", 3001, "pageNo", 1).getJSONArray("response");
        JSONObject created = books2.getJSONObject(books2.size() - 1);
        assertEquals("周末作业", created.getString("title"));
        assertEquals(1, notebookPictures(created.getLongValue("id")).size());
    }

    // ------------------------------------------------------------------ helpers

    /** The pictures of a notebook as the stand-in server keeps them (no server method answers them). */
    @SuppressWarnings("unchecked")
    private static List<String> notebookPictures(long notebookId) throws Exception {
        Object store = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "running"), "store");
        Class<?> chatState = Class.forName("standin.backend.ChatState");
        Object chat = ReflectionHelpers.callStaticMethod(chatState, "of", ClassParameter.from(Class.forName("standin.backend.Store"), store));
        synchronized (store) {
            Object notebook = ((Map<Long, Object>) ReflectionHelpers.getField(chat, "notebooks")).get(notebookId);
            return new ArrayList<String>((List<String>) ReflectionHelpers.getField(notebook, "pictures"));
        }
    }

    /** Removes a ding from the stand-in's state (no server method of the app does), so that the server refuses it. */
    @SuppressWarnings("unchecked")
    private static void deleteDing(long biuId) throws Exception {
        Object store = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "running"), "store");
        Class<?> chatState = Class.forName("standin.backend.ChatState");
        Object chat = ReflectionHelpers.callStaticMethod(chatState, "of", ClassParameter.from(Class.forName("standin.backend.Store"), store));
        synchronized (store) {
            ((Map<Long, Object>) ReflectionHelpers.getField(chat, "bius")).remove(biuId);
        }
    }

    /** Clicks an item of the popup menu shown last. */
    private static void clickMenu(int id) throws Exception {
        waitFor("menu", () -> ShadowPopupMenu.getLatestPopupMenu() != null && ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id) != null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** Lets the main looper's clock run on (the app's delayed refreshes), for use inside a waitFor condition. */
    private static boolean later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return true;
    }

    /** The list of the pager's tab (0 received, 1 sent): its page, as the child manager lists them by index. */
    private static ListView list(BiuListPagerFragment pager, int tab) throws Exception {
        waitFor("tab " + tab, () -> pager.getTotleItem() > tab && pager.getItem(tab).getView() != null);
        return (ListView) pager.getItem(tab).getView().findViewById(R.id.list_view);
    }

    private static View button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = button((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A receiver's read state of a ding, as the server keeps it. */
    private static int receiveState(long asUser, long biuId, long receiver) throws Exception {
        JSONArray receivers = call(asUser, "getBiuById", "biuId", biuId).getJSONObject("response").getJSONArray("receivers");
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.getJSONObject(i).getLongValue("userId") == receiver) {
                return receivers.getJSONObject(i).getIntValue("receiveState");
            }
        }
        return -1;
    }
}
