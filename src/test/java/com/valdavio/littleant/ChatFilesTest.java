package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.activity.TiniVideoPreViewActivity;
import com.valdavio.littleant.activity.TiniVideoRecorderActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.service.TaskService;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import standin.backend.StandInServer;

/** Photos, files and short videos in chat; red envelopes; group chats. */
public class ChatFilesTest extends StandInTestCase {

    /** Where the stand-in serves the files uploaded to it. */
    static final String FILES = App.UPLOAD_URL_NEW.replace("/upload", "/files/");

    @Test
    public void photoFromPickerIsUploadedAndSent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        clickFunction(chat, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());

        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(png("photo.png").getAbsolutePath()));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS); // the chat sends them 30 ms later

        waitFor("image message on the server", () -> lastMessage(1001, 3001).getJSONObject("attachment") != null);
        JSONObject attachment = lastMessage(1001, 3001).getJSONObject("attachment");
        assertEquals(1, attachment.getIntValue("type"));
        assertTrue(attachment.getString("address"), attachment.getString("address").startsWith(FILES));
    }

    /** The photo's upload fails (the server can't be reached): the message shows as failed, not as sending for ever. */
    @Test
    public void photoWhoseUploadFailsShowsAsFailed() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        clickFunction(chat, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        String path = png("photo.png").getAbsolutePath();
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(path));
        StandInServer.stop();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS); // the chat sends them 30 ms later

        ListView list = (ListView) chat.getView().findViewById(R.id.list);
        waitFor("photo marked failed", () -> {
            List<Message> messages = chat.mAdapter.getDatas();
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                if (m.getAttachment() != null && path.equals(m.getAttachment().getAddress())) {
                    return chat.mAdapter.getView(i, null, list).findViewById(R.id.send_failed).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
    }

    @Test
    public void photoTakenWhileThePickerIsRecreatedIsReturned() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        clickFunction(chat, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<PhotoSelectorActivity> picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup();
        GridView grid = (GridView) picker.get().findViewById(com.photoselector.R.id.photo_selector_grid);
        grid.performItemClick(null, 0, 0); // the camera cell
        ShadowActivity.IntentForResult capture = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The system recreates the picker while the camera app is in front.
        Bundle state = new Bundle();
        picker.pause().stop().saveInstanceState(state).destroy();
        PhotoSelectorActivity again = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup(state).get();
        shadowOf(again).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        assertTrue("the picker returns the photo", again.isFinishing());
        ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) shadowOf(again).getResultIntent().getSerializableExtra("photos");
        assertEquals(1, photos.size());
    }

    @Test
    public void fileFromChooserIsUploadedByTaskServiceThenSent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickFunction(chat, 1);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "作业要求.txt");
        Files.write(file.toPath(), "周五交".getBytes("UTF-8"));
        ArrayList<String> files = new ArrayList<String>();
        files.add(file.getAbsolutePath());
        shadowOf(main).receiveResult(chooser.intent, FileChooseActivity.RESULT_FILE, new Intent().putExtra("file", files));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the task list opens 200 ms later
        TaskListFragment tasks = waitForShown(main, TaskListFragment.class);
        runStartedService(TaskService.class);

        waitFor("upload shown done", () -> texts(tasks.getView()).contains("上传成功"));
        waitFor("file message on the server", () -> lastMessage(1001, 3001).getJSONObject("cloudFile") != null);
        JSONObject cloudFile = lastMessage(1001, 3001).getJSONObject("cloudFile");
        assertEquals("作业要求.txt", cloudFile.getString("name"));
        String path = cloudFile.getString("path");
        assertTrue(path, path.startsWith(FILES));
        // stored under its name's own characters, and served at its URL
        assertTrue(path, new java.net.URI(path).getPath().endsWith("-作业要求.txt"));
        assertEquals("周五交", ContactsTest.get(path));
    }

    @Test
    public void recordedVideoIsPreviewedUploadedAndSent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        clickFunction(chat, 2);
        TiniVideoRecorderActivity recorder = next(main, TiniVideoRecorderActivity.class);
        View button = recorder.findViewById(R.id.rb_start);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The device's recorder leaves the take at the path handed to the preview; its first frame (Robolectric
        // answers getFrameAtTime() with the frame at 1 µs) is the cover.
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        String path = preview.getStringExtra("path");
        Files.write(new File(path).toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TiniVideoPreViewActivity previewActivity = Robolectric.buildActivity(TiniVideoPreViewActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.image_right).performClick();
        waitFor("cover uploaded", () -> previewActivity.isFinishing());
        assertTrue(recorder.isFinishing());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForShown(main, TaskListFragment.class);
        runStartedService(TaskService.class);
        waitFor("video message on the server", () -> lastMessage(1001, 3001).getJSONObject("attachment") != null);
        JSONObject attachment = lastMessage(1001, 3001).getJSONObject("attachment");
        assertEquals(3, attachment.getIntValue("type"));
        assertTrue(attachment.getString("address"), attachment.getString("address").startsWith(FILES));
        assertTrue(attachment.getString("cover"), attachment.getString("cover").startsWith(FILES));
    }

    @Test
    public void receivedRedEnvelopeOpensAndShowsInRecords() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        UserChatFragment chat = openRecentChat(main, "王丽华");
        waitFor("red envelope row", () -> chat.getView().findViewById(R.id.getEnvelopes) != null);
        chat.getView().findViewById(R.id.getEnvelopes).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("open popup", () -> app.getLatestPopupWindow() != null);
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).contains("恭喜发财，大吉大利"));
        popup.getContentView().findViewById(R.id.getEnvelopes).performClick();

        SelfRedEnvelopesClickFragment details = waitForShown(main, SelfRedEnvelopesClickFragment.class);
        waitFor("own share listed", () -> texts(details.getView()).contains("领取红包共20个蚁币"));
        waitFor("own name", () -> texts(details.getView()).contains("张伟"));

        details.getView().findViewById(R.id.redEnvelopesRecord).performClick();
        RedEnvelopesRecordPagerFragment records = waitForShown(main, RedEnvelopesRecordPagerFragment.class);
        RedEnvelopesReceiveFragment received = find(added(records.getChildFragmentManager()), RedEnvelopesReceiveFragment.class);
        waitFor("received records", () -> received.getView() != null && texts(received.getView()).contains("20蚁币"));
        waitFor("other record", () -> texts(received.getView()).contains("8蚁币"));

        // an envelope more than a day old still opens, and tells that it expired
        while (!(top(main) instanceof IndexTabHostFragment)) {
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        UserChatFragment old = openRecentChat(main, "李建国");
        waitFor("old red envelope row", () -> old.getView().findViewById(R.id.getEnvelopes) != null);
        old.getView().findViewById(R.id.getEnvelopes).performClick();
        waitFor("expired popup", () -> texts(app.getLatestPopupWindow().getContentView()).contains("该红包已超过24小时,已经过期。"));
    }

    @Test
    public void memberOpensGroupAddsAContactAndLeaves() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        SettingGroupChatFragment settings = openGroupSettings(main, "三年级2班家长群");
        GridView members = (GridView) settings.getView().findViewById(R.id.gridView_bottom);
        assertEquals("5人", ((TextView) settings.getView().findViewById(R.id.groupUserNum)).getText().toString());
        members.performItemClick(null, members.getCount() - 1, 0);

        SelectContactsFragment picker = waitForShown(main, SelectContactsFragment.class);
        ListView recent = (ListView) picker.getView().findViewById(R.id.layerListView);
        waitFor("recent contacts", () -> rowOf(recent, "赵敏") >= 0);
        recent.performItemClick(null, rowOf(recent, "赵敏"), 0);
        picker.getView().findViewById(R.id.sureSelect).performClick();
        waitFor("member added", () -> groupMembers(5001).contains(1003L));
        waitFor("count shown", () -> texts(settings.getView()).contains("6人"));

        settings.getView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_class).performClick();
        waitFor("left the group", () -> !groupMembers(5001).contains(3001L));
        waitFor("told so", () -> texts(ShadowToast.getLatestToast().getView()).contains("退出群聊成功"));
    }

    @Test
    public void ownerRenamesRemovesAMemberAndHandsTheGroupOn() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        SettingGroupChatFragment settings = openGroupSettings(main, "周末科技馆小分队");

        settings.getView().findViewById(R.id.groupChatName).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_message)).setText("科技馆亲子团");
        rename.findViewById(R.id.edit_sure).performClick();
        waitFor("renamed", () -> "科技馆亲子团".equals(group(5002).getString("name")));
        waitFor("new name shown", () -> "科技馆亲子团".equals(settings.groupName.getText().toString()));

        GridView members = (GridView) settings.getView().findViewById(R.id.gridView_bottom);
        members.performItemClick(null, members.getCount() - 1, 0);
        SelectUserFragment remove = waitForShown(main, SelectUserFragment.class);
        ListView candidates = (ListView) remove.getView().findViewById(R.id.new_lv_contacts);
        waitFor("candidates", () -> rowOf(candidates, "陈静") >= 0);
        candidates.performItemClick(null, rowOf(candidates, "陈静"), 0);
        remove.getView().findViewById(R.id.new_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_class).performClick();
        waitFor("member removed", () -> !groupMembers(5002).contains(3004L));

        SettingGroupChatFragment shown = waitForShown(main, SettingGroupChatFragment.class);
        shown.getView().findViewById(R.id.groupOwnerChangeLayout).performClick();
        OwnerChangeFragment owners = waitForShown(main, OwnerChangeFragment.class);
        ListView list = (ListView) owners.getView().findViewById(R.id.lv_contacts);
        waitFor("members to hand on to", () -> rowOf(list, "李娜") >= 0);
        list.performItemClick(null, rowOf(list, "李娜"), 0);
        owners.getRightText().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_class).performClick();
        waitFor("new owner", () -> group(5002).getJSONObject("owner").getLongValue("colUid") == 3002);
        waitFor("owner controls gone", () -> shown.getView().findViewById(R.id.groupOwnerChangeLayout).getVisibility() == View.GONE);
    }

    /** Group settings that the user has left are let go, not kept by the message connection. */
    @Test
    public void leftGroupSettingsAreLetGo() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        WeakReference<SettingGroupChatFragment> left = new WeakReference<>(openGroupSettings(main, "三年级2班家长群"));
        main.onBackPressed();
        waitFor("settings closed", () -> find(added(main.getSupportFragmentManager()), SettingGroupChatFragment.class) == null);
        for (int i = 0; i < 50 && left.get() != null; i++) {
            System.gc();
            waitFor("a pass", () -> true);
        }
        assertNull("the left settings screen is still held", left.get());
    }

    /** A cloud picker closed by back takes no part in a pick made later in another one. */
    @Test
    public void closedCloudPickerIgnoresALaterPick() throws Exception {
        openMain(PARENT, PARENT_PASSWORD);
        call(3001, "createCloudFile", "operateUserId", 3001, "parentCloudFileId", 0, "name", "期末复习.pdf",
                "path", FILES + "fuxi.pdf", "length", 3);
        ActivityController<AntCloudSelectActivity> closed = Robolectric.buildActivity(AntCloudSelectActivity.class).setup();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();

        AntCloudSelectActivity picker = Robolectric.buildActivity(AntCloudSelectActivity.class).setup().get();
        ListView files = (ListView) waitForShown(picker, AntCloudFileFragment.class).getView().findViewById(R.id.list_view);
        waitFor("the pdf listed", () -> rowOf(files, "期末复习.pdf") >= 0);
        files.performItemClick(null, rowOf(files, "期末复习.pdf"), 0);
        waitFor("picked", picker::isFinishing);
        assertEquals(31, shadowOf(picker).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed.get()).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    /** Contacts tab, its group chats entry, the group's chat, and the chat's settings. */
    private static SettingGroupChatFragment openGroupSettings(MainActivity main, String group) throws Exception {
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        host.setCurrentTabByTag("contacts");
        waitFor("contacts", () -> host.getCurrentTabFragment() != null && host.getCurrentTabFragment().getView() != null);
        host.getCurrentTabFragment().getView().findViewById(com.valdavio.littleant.parent.R.id.groupLayout).performClick();
        SelfGroupChatFragment groups = waitForShown(main, SelfGroupChatFragment.class);
        ListView list = (ListView) groups.getView().findViewById(R.id.list_view);
        waitFor("group " + group, () -> rowOf(list, group) >= 0);
        int row = rowOf(list, group);
        list.performItemClick(null, row, row);
        UserChatFragment chat = waitForShown(main, UserChatFragment.class);
        chat.getRightLogo().performClick();
        SettingGroupChatFragment settings = waitForShown(main, SettingGroupChatFragment.class);
        waitFor("group loaded", () -> settings.getView().findViewById(R.id.settingGroupLayout).getVisibility() == View.VISIBLE);
        return settings;
    }

    private static JSONObject group(long chatGroupId) throws Exception {
        return call(1001, "getChatGroupById", "chatGroupId", chatGroupId).getJSONObject("response");
    }

    /** The member ids of the chat group, as the server keeps them. */
    private static List<Long> groupMembers(long chatGroupId) throws Exception {
        JSONArray members = group(chatGroupId).getJSONArray("members");
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < members.size(); i++) {
            ids.add(members.getJSONObject(i).getLong("colUid"));
        }
        return ids;
    }

    /** Clicks the recent-chat row that shows the name, and waits for its chat. */
    private static UserChatFragment openRecentChat(MainActivity main, String name) throws Exception {
        RecentChatFragment recent = find(added(main.getSupportFragmentManager()), RecentChatFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.list);
        waitFor("row of " + name, () -> rowOf(list, name) >= 0);
        int row = rowOf(list, name);
        list.performItemClick(null, row, row);
        UserChatFragment chat = waitForShown(main, UserChatFragment.class);
        // The user looks at the chat a moment: its first resume rebuilds its view 100 ms later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return chat;
    }

    /** Clicks an entry of the chat's function grid (photos, files, video). */
    private static void clickFunction(Fragment chat, int position) {
        GridView grid = (GridView) chat.getView().findViewById(R.id.gv_apps);
        grid.performItemClick(null, position, position);
    }

    /** The newest message between the two users, as user1 gets it from the server. */
    static JSONObject lastMessage(long user1, long user2) throws Exception {
        return call(user1, "getUser2UserMessages", "user1Id", user1, "user2Id", user2, "timeNode", -1)
                .getJSONArray("response").getJSONObject(0);
    }
}
