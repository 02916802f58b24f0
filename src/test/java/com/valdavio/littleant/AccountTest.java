package com.valdavio.littleant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.parent.R;
import com.valdavio.littleant.ws.client.MsgConnection;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.backend.SpaceMethods;

/** Log in, register, find the password, log out, update the app. */
public class AccountTest extends StandInTestCase {

    @Test
    public void parentLogsInToMain() throws Exception {
        LoginActivity activity = loginScreen();
        submit(activity, PARENT, PARENT_PASSWORD);
        waitFor("main screen", () -> activity.isFinishing());
        next(activity, MainActivity.class);
        assertEquals(3001L, App.getInstance(activity).getLoginUsers().getColUid());
        assertEquals(PARENT_PASSWORD, App.getInstance(activity).getLoginUsers().getColPasswd());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity activity = loginScreen();
        submit(activity, "", PARENT_PASSWORD);
        assertEquals("请输入用户名", toastText());
        submit(activity, PARENT, "");
        assertEquals("请输入密码", toastText());

        submit(activity, PARENT, "wrong");
        assertEquals("密码错误", waitForDialogText());
        submit(activity, "wanglihua", "Wlh2024abc");
        assertEquals(activity.getString(R.string.no_access_login), waitForDialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(App.getInstance(activity).getLoginUsers());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        LoginActivity activity = loginScreen();
        top(activity).getView().findViewById(R.id.register).performClick();
        RegisterFragment register = waitForTop(activity, RegisterFragment.class);
        View view = register.getView();
        ((EditText) view.findViewById(R.id.phoneNumber)).setText("13900000009");
        view.findViewById(R.id.shengcheng).performClick();
        waitFor("code sent", () -> "验证码已发送，请注意查收".equals(toastText()));

        ((EditText) view.findViewById(R.id.username)).setText("赵敏敏");
        ((EditText) view.findViewById(R.id.password)).setText("Zmm12345a");
        ((EditText) view.findViewById(R.id.sure_password)).setText("Zmm12345a");
        ((EditText) view.findViewById(R.id.yanzhengma)).setText(SpaceMethods.lastMsgCode("13900000009"));
        view.findViewById(R.id.sure).performClick();
        waitForTop(activity, LoginActivity.LoginFragment.class);
        assertEquals("注册成功", toastText());

        submit(activity, "13900000009", "Zmm12345a");
        waitFor("main screen", () -> activity.isFinishing());
        next(activity, MainActivity.class);
        assertEquals("赵敏敏", App.getInstance(activity).getLoginUsers().getName());
    }

    @Test
    public void registerRefusesTakenNumberAndWrongCode() throws Exception {
        LoginActivity activity = loginScreen();
        top(activity).getView().findViewById(R.id.register).performClick();
        View view = waitForTop(activity, RegisterFragment.class).getView();
        EditText phone = (EditText) view.findViewById(R.id.phoneNumber);
        phone.setText(PARENT);
        view.findViewById(R.id.shengcheng).performClick();
        waitFor("taken number", () -> "手机号无效".equals(toastText()));
        assertEquals("", phone.getText().toString());

        phone.setText("13900000009");
        view.findViewById(R.id.shengcheng).performClick();
        waitFor("code sent", () -> "验证码已发送，请注意查收".equals(toastText()));
        ((EditText) view.findViewById(R.id.username)).setText("赵敏敏");
        ((EditText) view.findViewById(R.id.password)).setText("Zmm12345a");
        ((EditText) view.findViewById(R.id.sure_password)).setText("Zmm12345a");
        ((EditText) view.findViewById(R.id.yanzhengma)).setText("wrong");
        view.findViewById(R.id.sure).performClick();
        waitFor("refusal", () -> "验证码错误".equals(toastText()));
        assertTrue(top(activity) instanceof RegisterFragment);
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        LoginActivity activity = loginScreen();
        top(activity).getView().findViewById(R.id.forgetPassword).performClick();
        View view = waitForTop(activity, FoundPassWordFragment.class).getView();
        ((EditText) view.findViewById(R.id.phoneNumber)).setText("13800000004");
        view.findViewById(R.id.shengcheng).performClick();
        waitFor("code sent", () -> "验证码已发送到你的手机".equals(toastText()));

        EditText code = (EditText) view.findViewById(R.id.yanzhengma);
        code.setText("wrong");
        view.findViewById(R.id.sure_phoneNumber).performClick();
        waitFor("refusal", () -> "验证码错误".equals(toastText()));
        code.setText(SpaceMethods.lastMsgCode("13800000004"));
        view.findViewById(R.id.sure_phoneNumber).performClick();
        waitFor("password step", () -> view.findViewById(R.id.settingMimaLayout).getVisibility() == View.VISIBLE);

        ((EditText) view.findViewById(R.id.password)).setText("Cj654321x");
        ((EditText) view.findViewById(R.id.surePassword)).setText("Cj654321x");
        view.findViewById(R.id.sure_password).performClick();
        waitFor("success", () -> view.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        assertEquals(3004L, login("13800000004", "Cj654321x").getColUid());
    }

    @Test
    public void passwordIsResetByCodeAskedOnAnEarlierVisit() throws Exception {
        LoginActivity activity = loginScreen();
        top(activity).getView().findViewById(R.id.forgetPassword).performClick();
        View first = waitForTop(activity, FoundPassWordFragment.class).getView();
        ((EditText) first.findViewById(R.id.phoneNumber)).setText("13800000004");
        first.findViewById(R.id.shengcheng).performClick();
        waitFor("code sent", () -> "验证码已发送到你的手机".equals(toastText()));
        activity.onBackPressed();
        waitForTop(activity, LoginActivity.LoginFragment.class).getView().findViewById(R.id.forgetPassword).performClick();

        View view = waitForTop(activity, FoundPassWordFragment.class).getView();
        ((EditText) view.findViewById(R.id.phoneNumber)).setText("13800000004");
        ((EditText) view.findViewById(R.id.yanzhengma)).setText(SpaceMethods.lastMsgCode("13800000004"));
        view.findViewById(R.id.sure_phoneNumber).performClick();
        waitFor("password step", () -> view.findViewById(R.id.settingMimaLayout).getVisibility() == View.VISIBLE);
        ((EditText) view.findViewById(R.id.password)).setText("Cj654321x");
        ((EditText) view.findViewById(R.id.surePassword)).setText("Cj654321x");
        view.findViewById(R.id.sure_password).performClick();
        waitFor("success", () -> view.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        assertEquals(3004L, login("13800000004", "Cj654321x").getColUid());
    }

    @Test
    public void logoutForgetsUserAndClosesSocket() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        MsgConnection socket = MsgConnection.getInstance(main);
        SelfSpaceFragment self = openSelfSpace(main);
        self.getView().findViewById(R.id.tuichuLayout).performClick();
        assertTrue(main.isFinishing());
        assertNull(App.getInstance(main).getLoginUsers());
        waitFor("socket closed", () -> !socket.isConnected());
        LoginActivity login = next(main, LoginActivity.class);
        View view = waitForTop(login, LoginActivity.LoginFragment.class).getView();
        assertEquals("", ((EditText) view.findViewById(R.id.username)).getText().toString());

        // Another parent logs in on this phone: each of her conversations is stored and shown at the next start.
        submit(login, "13800000002", "Ln123456b");
        waitFor("main screen", () -> login.isFinishing());
        ListView shown = ChatTest.recentList(next(login, MainActivity.class));
        DbUtils db = DbUtils.create(login);
        waitFor("conversations stored", () -> db.findAll(Selector.from(Message.class).where("hostId", "=", 3002L)).size() == items(shown));
        assertTrue(rowOf(ChatTest.recentList(openMain("13800000002", "Ln123456b")), "三年级2班家长群") >= 0);
    }

    @Test
    public void newerPackageIsOfferedDownloadedAndInstalled() throws Exception {
        // The device holds the older build 1.12; the stand-in offers 1.13.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 112;
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        waitFor("update dialog", () -> updateDialog() != null);
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("install", () -> shadowOf(main).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(main).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        byte[] served = Files.readAllBytes(new File("stubs/standin/backend/files/littleant-parent-v1.13.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void manualCheckSaysUpToDate() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        SettingFragment settings = openSettings(main);
        settings.getView().findViewById(R.id.tab_find_new).performClick();
        waitFor("answer", () -> "已经是最新版本".equals(toastText()));
        assertNull(updateDialog());
    }

    // ---------------------------------------------------------------- helpers

    static SelfSpaceFragment openSelfSpace(MainActivity main) throws Exception {
        top(main).getView().findViewById(R.id.logo_container).performClick();
        return waitForTop(main, SelfSpaceFragment.class);
    }

    static SettingFragment openSettings(MainActivity main) throws Exception {
        openSelfSpace(main).getView().findViewById(R.id.settingLayout).performClick();
        return waitForTop(main, SettingFragment.class);
    }

    /** The update dialog Updater shows, while it is showing. */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "客户端更新".equals(shadowOf(d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static LoginActivity loginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForTop(activity, LoginActivity.LoginFragment.class);
        return activity;
    }

    private static void submit(LoginActivity activity, String account, String password) {
        View view = top(activity).getView();
        ((EditText) view.findViewById(R.id.username)).setText(account);
        ((EditText) view.findViewById(R.id.password)).setText(password);
        view.findViewById(R.id.login).performClick();
    }

    /** Waits for a new dialog and gives the text of its message (ExDialogUtils' title view). */
    static String waitForDialogText() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }
}
