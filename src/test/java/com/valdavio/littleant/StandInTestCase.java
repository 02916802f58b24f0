package com.valdavio.littleant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.backend.StandInServer;


/** Runs each test against a fresh stand-in backend on the address of App's setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

    /** Seeded parent 张伟 (children 张小明 and 张小雨). */
    static final String PARENT = "13800000001";
    static final String PARENT_PASSWORD = "Zw123456a";

    @Before
    public void startBackend() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopBackend() throws Exception {
        MsgConnection.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        StandInServer.stop();
        // The app's background tasks post their results to the main looper: those still running are let finish in
        // this test, whose screens they belong to, not in the next one's set-up. What they do without the backend
        // is no part of the test.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 5000;
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException leftOver) {
                    // a late answer meeting a screen the test has left
                }
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; answers come from other threads. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as LoginActivity does: parentLogin, then the user is saved with its password. */
    static LoginUser login(String account, final String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        WebService.getInsance(RuntimeEnvironment.getApplication()).parentLogin(
                new ObjectRequest<LoginUser, QXResponse<LoginUser>>() {
                    @Override
                    public void onResponse(QXResponse<LoginUser> response) {
                        result.set(response.getResult());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.set(error);
                    }
                }, account, password);
        waitFor("parentLogin", () -> result.get() != null);
        LoginUser user = (LoginUser) result.get();
        user.setColPasswd(password);
        App.getInstance(RuntimeEnvironment.getApplication()).saveLoginUsers(user);
        return user;
    }

    /** A saved session of the account, started as the launcher does, with the message socket up. */
    static MainActivity openMain(String account, String password) throws Exception {
        login(account, password);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // Messages sent to the parent before the server took the socket's login would come as the next
        // connect's batch, which shows no notification: wait for the login's answer.
        AtomicReference<Boolean> session = new AtomicReference<Boolean>(false);
        OnWSListener answers = new OnWSListener() {
            public void onConnect(boolean success) {
            }

            public void onClose() {
            }

            public void onMessage(JsonProtocol data) {
                session.compareAndSet(false, "messagerConnect".equals(data.getCommand()));
            }

            public void onError(String error) {
            }

            public void onWarn(String warn) {
            }
        };
        MsgConnection.getInstance(RuntimeEnvironment.getApplication()).addWSListener(answers);
        runStartedService(com.valdavio.littleant.context.service.MsgService.class);
        waitFor("message session", session::get);
        MsgConnection.getInstance(RuntimeEnvironment.getApplication()).removeWSListener(answers);
        return main;
    }

    /** Waits until a fragment of the type is on top of the activity's stack, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitForTop(android.support.v4.app.FragmentActivity activity, Class<T> type) throws Exception {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return (T) top(activity);
    }

    /**
     * The system re-creates the main screen; the re-created one lays a new index screen over the
     * restored ones, which is taken off here. Returns the re-created main screen.
     */
    static LittleAntActivity recreated(LittleAntActivity main) {
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LittleAntActivity again = App.getInstance(main).getMainActivity();
        again.getSupportFragmentManager().popBackStackImmediate();
        return again;
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the service that the app asked to start last, as the device would. */
    static <T extends android.app.Service> T runStartedService(Class<T> type) throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        waitFor(type.getSimpleName() + " start", () -> {
            Intent i = shadowOf(app).peekNextStartedService();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * The fragment on top of the activity's stack: the screens go to android.R.id.content, and the manager looks for
     * that id among its added fragments from the last added one.
     */
    static Fragment top(android.support.v4.app.FragmentActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return top != null && top.isAdded() ? top : null;
    }

    /**
     * The fragments added to the manager, by index: the support library lists its active ones, null when there are
     * none, with a removed one's slot null until the index is used again and those kept on the back stack not added.
     */
    static List<Fragment> added(FragmentManager manager) {
        List<Fragment> added = new ArrayList<Fragment>();
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f != null && f.isAdded()) {
                    added.add(f);
                }
            }
        }
        return added;
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits for a fragment of the type with its view; Glide's own headless fragment may sit above it. */
    static <T extends Fragment> T waitForShown(FragmentActivity activity, Class<T> type) throws Exception {
        waitFor(type.getSimpleName() + " shown", () -> find(added(activity.getSupportFragmentManager()), type) != null
                && find(added(activity.getSupportFragmentManager()), type).getView() != null);
        return find(added(activity.getSupportFragmentManager()), type);
    }

    /** The rows of the list's own adapter: a load-more footer or a header left out. */
    static int items(android.widget.AdapterView<?> list) {
        android.widget.Adapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.WrapperListAdapter) {
            adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The list position (headers counted) of the row that shows the text, laid out or not. */
    static int rowOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The first view of the type under the view, the view included. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = find(added(f.getChildFragmentManager()), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A server method called as the given user, as the app posts it. */
    static JSONObject call(long accessUser, String method, Object... keyValues) throws Exception {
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

    /** The text of the last toast (ToastUtils shows it in a layout of its own). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
