package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J22 photos, files and short videos in chat; J23 red envelopes; J24 group chats. */
public class ChatFilesTest extends StandInTestCase {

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

        waitFor("image message on the server", () -> lastAttachment(1001, 3001) != null);
        JSONObject attachment = lastAttachment(1001, 3001);
        assertEquals(1, attachment.getIntValue("type"));
        assertTrue(attachment.getString("address"), attachment.getString("address").startsWith("http://127.0.0.1"));
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the recent-chat row that shows the name, and waits for its chat. */
    private static UserChatFragment openRecentChat(MainActivity main, String name) throws Exception {
        RecentChatFragment recent = find(main.getSupportFragmentManager().getFragments(), RecentChatFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.list);
        waitFor("row of " + name, () -> rowOf(list, name) >= 0);
        int row = rowOf(list, name);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        return waitForTop(main, UserChatFragment.class);
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Clicks an entry of the chat's function grid (photos, files, video). */
    private static void clickFunction(Fragment chat, int position) {
        android.widget.GridView grid = (android.widget.GridView) chat.getView().findViewById(R.id.gv_apps);
        grid.performItemClick(null, position, position);
    }

    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The attachment of the newest message user2 sent user1, as the server keeps it. */
    private static JSONObject lastAttachment(long user1, long user2) throws Exception {
        JSONObject reply = call(user1, "getUser2UserMessages", "user1Id", user1, "user2Id", user2, "timeNode", 0);
        JSONArray messages = reply.getJSONArray("response");
        JSONObject newest = null;
        for (int i = 0; i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getJSONObject("fromUser").getLongValue("colUid") == user2
                    && (newest == null || m.getLongValue("createTime") >= newest.getLongValue("createTime"))) {
                newest = m;
            }
        }
        return newest == null ? null : newest.getJSONObject("attachment");
    }

    /** A server method called as the given user, as the app posts it. */
    private static JSONObject call(long accessUser, String method, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        params.put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(App.WEBSERVICE_URL).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("accessUser", String.valueOf(accessUser));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(params.toJSONString(), "UTF-8")).getBytes("UTF-8"));
        }
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }
}
