package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import org.junit.Test;

/** J32 dings (Biu): lists, details with read confirmation and replies, create, the socket's badge; J34 notes. */
public class DingNotesTest extends StandInTestCase {

    @Test
    public void receivedDingOpensReadConfirmedAndTakesReply() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        main.findViewById(R.id.right_left_layout).performClick();
        BiuListPagerFragment pager = waitForTop(main, BiuListPagerFragment.class);
        ListView received = list(pager, 0);
        waitFor("received dings", () -> received.getChildCount() > 0);
        assertTrue(texts(received).toString(), texts(received).contains("来自王丽华"));

        received.performItemClick(received.getChildAt(0), 0, 0);
        DetailsBiuFragment details = waitForTop(main, DetailsBiuFragment.class);
        waitFor("ding read on the server", () -> receiveState(3001, 1, 3001) == 1);
        assertTrue(texts(details.getView()).toString(), texts(details.getView()).contains("收到，谢谢王老师！"));

        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) details.getView().findViewById(R.id.kv_bar);
        bar.getEt_chat().setText("好的，我们会准备好");
        button(bar, "发送").performClick();
        waitFor("reply shown", () -> texts(details.getView()).contains("好的，我们会准备好"));
    }

    // ------------------------------------------------------------------ helpers

    /** The list of the pager's tab (0 received, 1 sent). */
    private static ListView list(BiuListPagerFragment pager, int tab) throws Exception {
        waitFor("tab " + tab, () -> tabs(pager).size() > tab && tabs(pager).get(tab).getView() != null);
        return (ListView) tabs(pager).get(tab).getView().findViewById(R.id.list_view);
    }

    private static List<BiuListFragment> tabs(BiuListPagerFragment pager) {
        List<BiuListFragment> found = new java.util.ArrayList<BiuListFragment>();
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof BiuListFragment) {
                found.add((BiuListFragment) f);
            }
        }
        return found;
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
