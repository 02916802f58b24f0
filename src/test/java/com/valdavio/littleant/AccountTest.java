package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.valdavio.littleant.parent.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J02-J06: log in, register, find the password, log out, update the app. */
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

    // ---------------------------------------------------------------- helpers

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

    /** The text of the last toast (ToastUtils shows it in a layout of its own). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Waits for a new dialog and gives the text of its message (ExDialogUtils' title view). */
    static String waitForDialogText() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }
}
