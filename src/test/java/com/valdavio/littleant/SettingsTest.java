package com.valdavio.littleant;

import static com.valdavio.littleant.AccountTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.webkit.WebView;
import com.edmodo.rangebar.RangeBar;
import com.lidroid.xutils.db.sqlite.Selector;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.parent.R;
import com.valdavio.littleant.utils.PaintColorUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import net.margaritov.preference.colorpicker.ColorPickerDialog;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
public class SettingsTest extends StandInTestCase {

    @Test
    public void passwordIsChanged() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        openSettings(main).getView().findViewById(R.id.tab_change_password).performClick();
        View view = waitForTop(main, ChangePasswordFragment.class).getView();
        fillPasswords(view, PARENT_PASSWORD, "Zw654321b");
        waitFor("changed", () -> top(main) instanceof SettingFragment);
        assertEquals("修改密码成功", toastText());
        LoginUser stored = App.getInstance(main).getDatabaseUtils().findFirst(Selector.from(LoginUser.class));
        assertEquals("Zw654321b", stored.getColPasswd());
        assertEquals(3001L, login(PARENT, "Zw654321b").getColUid());
    }

    @Test
    public void passwordRulesRefuse() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        openSettings(main).getView().findViewById(R.id.tab_change_password).performClick();
        View view = waitForTop(main, ChangePasswordFragment.class).getView();
        fillPasswords(view, "wrong", "Zw654321b");
        assertEquals("原密码不正确", toastText());
        fillPasswords(view, PARENT_PASSWORD, "Zw65");
        assertEquals("密码太短", toastText());
        fillPasswords(view, PARENT_PASSWORD, "abcdefghij");
        assertEquals("密码应同时包含字母和数字", toastText());
        assertTrue(top(main) instanceof ChangePasswordFragment);
    }

    @Test
    public void textSizeIsSetAndAppRestarts() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        openSettings(main).getView().findViewById(R.id.tab_change_textsize).performClick();
        // Opened at 标准, a tap on 较小 takes effect as well.
        SettingTextSizeFragment second = choose(main, waitForTop(main, SettingTextSizeFragment.class), 0);
        assertEquals(0.85f, main.getApplicationContext().getResources().getConfiguration().fontScale, 0);
        choose(main, second, 2);
        assertEquals(1.25f, main.getApplicationContext().getResources().getConfiguration().fontScale, 0);

        main.onBackPressed();
        assertTrue(main.isFinishing());
        SplashActivity splash = next(main, SplashActivity.class);
        MainActivity restarted = next(splash, MainActivity.class);
        assertEquals(1.25f, restarted.getResources().getConfiguration().fontScale, 0);
        assertEquals("大", texts(openSettings(restarted).getView().findViewById(R.id.tab_change_textsize)).get(1));
    }

    @Test
    public void avatarIsPickedUploadedAndSet() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        // The child's teacher 王丽华 is online in another app.
        List<String> teacherFrames = new CopyOnWriteArrayList<>();
        WebSocketClient teacher = new WebSocketClient(new URI(App.MESSAGE_WS_URL)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send("{\"command\":\"messagerConnect\",\"userId\":1001,\"password\":\"Wlh2024abc\"}");
            }

            @Override
            public void onMessage(String frame) {
                teacherFrames.add(frame);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        teacher.connectBlocking();
        waitFor("teacher online", () -> !teacherFrames.isEmpty());
        openSettings(main).getView().findViewById(R.id.tab_change_avatar).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("key_max", 0));

        // The device's gallery holds one picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.SIZE, png.size());
        Uri photo = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = main.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png.toByteArray());
        }
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(com.photoselector.R.id.photo_selector_grid);
        waitFor("gallery", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        picker.findViewById(com.photoselector.R.id.photo_selector_done).performClick();
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("avatar set", () -> "头像修改成功!".equals(toastText()));
        String avatar = App.getInstance(main).getLoginUsers().getAvatar();
        assertTrue(avatar, avatar.startsWith(App.UPLOAD_URL_NEW.replace("/upload", "/files/")));
        assertEquals(avatar, login(PARENT, PARENT_PASSWORD).getAvatar());
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        waitFor("teacher told", () -> teacherFrames.stream().anyMatch(f -> f.contains("userChangeAvatar") && f.contains(avatar)));
        teacher.closeBlocking();
    }

    @Test
    public void noteColourAndMessageSoundAreKept() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        SettingFragment settings = openSettings(main);
        settings.getView().findViewById(R.id.tab_change_noteColor).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) ((ViewGroup) rows.getChildAt(3)).getChildAt(1)).setProgress(0);
        ((SeekBar) ((ViewGroup) rows.getChildAt(4)).getChildAt(1)).setProgress(255);
        ((Button) rows.getChildAt(5)).performClick();
        assertEquals(Color.BLUE, PaintColorUtils.getInstance(main).getNoteColor());
        assertEquals(Color.BLUE, ((ColorDrawable) settings.getView().findViewById(R.id.noteColor).getBackground()).getColor());

        settings.getView().findViewById(R.id.messagePrompt).performClick();
        assertEquals(App.MESSAGE_PROMPT_CLOSE, main.getSharedPreferences("messagePrompt", Activity.MODE_PRIVATE).getInt("3001", 0));
        App.getInstance(main).setMessagePrompt(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(App.MESSAGE_PROMPT_CLOSE, App.getInstance(main).getMessagePrompt());
    }

    @Test
    public void walletPageShowsBalance() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        openSettings(main).getView().findViewById(R.id.tab_wallet).performClick();
        NoActionWebViewFragment page = waitForTop(main, NoActionWebViewFragment.class);
        String url = shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl();
        assertEquals(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/3001", url);
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("张伟的蚁币余额"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void fillPasswords(View view, String old, String password) {
        ((EditText) view.findViewById(R.id.old_password)).setText(old);
        ((EditText) view.findViewById(R.id.new_password)).setText(password);
        ((EditText) view.findViewById(R.id.repeat_password)).setText(password);
        view.findViewById(R.id.submit).performClick();
    }

    /** Taps the tick of the screen's bar and waits for the screen that the choice opens anew. */
    private static SettingTextSizeFragment choose(MainActivity main, SettingTextSizeFragment screen, int tick) throws Exception {
        RangeBar bar = (RangeBar) screen.getView().findViewById(R.id.rangebar);
        float x = bar.getPaddingLeft() + dp(bar, 16) + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * dp(bar, 16)) * tick / 4f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        waitFor("screen shown again", () -> top(main) instanceof SettingTextSizeFragment && top(main) != screen
                && top(main).getView() != null && top(main).getView().findViewById(R.id.rangebar).getWidth() > 0);
        return (SettingTextSizeFragment) top(main);
    }

    private static float dp(View view, int value) {
        return value * view.getResources().getDisplayMetrics().density;
    }
}
