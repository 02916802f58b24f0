package com.valdavio.littleant;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, for a reader: SplashActivity launched by Robolectric against the stand-in backend, a
 * seeded parent logs in, and each screen's visible texts are printed. Run by the README's start command
 * (not part of the test suite).
 */
public class ProgramStart extends StandInTestCase {

    @Test
    public void run() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("启动页 SplashActivity", splash);
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        waitFor("login screen", () -> splash.isFinishing());
        LoginActivity login = next(splash, LoginActivity.class);
        waitForTop(login, LoginActivity.LoginFragment.class);
        show("登录页 LoginActivity", login);

        ((EditText) login.findViewById(com.valdavio.littleant.parent.R.id.username)).setText(PARENT);
        ((EditText) login.findViewById(com.valdavio.littleant.parent.R.id.password)).setText(PARENT_PASSWORD);
        System.out.println("-- 以 " + PARENT + " 登录");
        login.findViewById(com.valdavio.littleant.parent.R.id.login).performClick();
        waitFor("main screen", () -> login.isFinishing());
        MainActivity main = next(login, MainActivity.class);
        runStartedService(com.valdavio.littleant.context.service.MsgService.class);
        waitForTop(main, IndexTabHostFragment.class);
        waitFor("recent conversations", () -> texts(main.getWindow().getDecorView()).size() > 8);
        show("主页 MainActivity", main);
        assertNotNull(App.getInstance(main).getLoginUsers());
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
