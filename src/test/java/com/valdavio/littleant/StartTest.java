package com.valdavio.littleant;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The start, with and without a saved session. */
public class StartTest extends StandInTestCase {

    @Test
    public void withoutSessionSplashLeadsToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        waitFor("login screen", () -> splash.isFinishing());
        next(splash, LoginActivity.class);
    }

    @Test
    public void savedSessionOpensMainWithFourTabsAndSocket() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("动态", "蚁巢", "孩子表现", "联系人")));
        assertTrue(top(main) instanceof IndexTabHostFragment);
    }
}
