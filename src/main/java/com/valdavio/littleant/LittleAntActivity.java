/*
 * Runs the main screen: it sends an access-token check over the shared message connection,
 * forwards taps on foreground message notifications to the matching chat, topic or web page, and
 * routes the Back and volume keys down the nested fragments. onCreate registers the WebSocket
 * listener and the notification receiver, and onDestroy removes both. Server errors open a
 * blocking dialog whose button shuts down and restarts the app. A "client_open_link" message opens
 * a separate web view activity. Back on the last back-stack entry needs a second press within two
 * seconds to finish.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LittleAntActivity extends BaseActivity implements OnWSListener {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it only delivers
     * notification taps while this activity exists.
     */
    private ForegroundMessageNotificationReciever mMessageNotificationReciever;

    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only shows a toast: one when there is no active network and another when the active
        // network is mobile data.
        checkNetWork();
        // The listener is added before validateAccessToken sends its request, so replies and
        // errors from that request reach onMessage and onError.
        MsgConnection.getInstance(getApplicationContext()).addWSListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ForegroundMessageNotificationReciever.ACTION);
        mMessageNotificationReciever = new ForegroundMessageNotificationReciever(
                this);
        registerReceiver(mMessageNotificationReciever, filter);
        validateAccessToken();
        NotificationUtils.clearAllNotifications(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app object holds this activity only between a resume and onDestroy, which sets it
        // back to null.
        App.getInstance(this).setMainActivity(this);
    }

    /**
     * Does nothing without a logged-in user; otherwise the trimmed stored password is checked, and
     * the dialog's button opens a change-password screen.
     */
    protected void checkPasswordValid() {
        LoginUser user = App.getInstance(this).getLoginUsers();
        if (user != null) {
            String password = user.getColPasswd().trim();
            if (isPasswordTooSimple(password)) {
                App.showMessageDialog(this, ResUtils.getString(R.string.simple_pwd_tips), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user and type are read again at click time. Only "TEAC" and "STUD"
                        // open a screen; any other type leaves the click with no effect.
                        if (App.getInstance(getApplicationContext()).getLoginUsers() != null) {
                            if (App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("TEAC")) {
                                startFragment(new TeacherChangePassWordFragment());
                            } else if (App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("STUD")) {
                                startFragment(new StudentChangePasswordFragment(false, ""));
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * A password is too simple if it is shorter than 8 characters, equals one of three fixed
     * values, or lacks a digit or a letter. For example "abcd1234" passes, "abcdefgh" fails for
     * having no digit, and "a1b2c3" fails on length.
     */
    private boolean isPasswordTooSimple(String pwd) {
        return (pwd.length() < 8
                || pwd.equals("00000000")
                || pwd.equals("88888888")
                || pwd.equals("excoordxiaomayijiazhang")
                || !hasNumberAndCharacter(pwd));
    }

    /**
     * Scans every character and needs at least one digit and at least one letter anywhere in the
     * string. Character.isLetter also counts non-Latin letters, so "密码1" passes.
     */
    private boolean hasNumberAndCharacter(String str) {
        boolean hasNumber = false;
        boolean hasCharacter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                hasNumber = true;
            }
            if (Character.isLetter(str.charAt(i))) {
                hasCharacter = true;
            }
        }
        return (hasNumber && hasCharacter);
    }

    /**
     * Sends the stored password under the "validateAccessToken" command only when a user is logged
     * in; the reply arrives through the listener callbacks, not here.
     */
    private void validateAccessToken() {
        LoginUser user = App.getInstance(this).getLoginUsers();
        if (user != null) {
            MessageProtocol protocol = new MessageProtocol(
                    "validateAccessToken");
            protocol.put("password", user.getColPasswd());
            MsgConnection.getInstance(getApplicationContext()).send(protocol);
        }

    }

    /**
     * Reads up to four serializable extras and opens a screen for each one present, so an intent
     * carrying both a user and a topic starts two fragments. Only the "SGZH_WEB" user path returns
     * early.
     */
    protected void invokeNotificationAction(Intent intent) {
        final Users users = (Users) intent.getSerializableExtra("users");
        ChatGroup chatGroup = (ChatGroup) intent.getSerializableExtra("group");
        Topic topic = (Topic) intent.getSerializableExtra("topic");
        Biu biu = (Biu) intent.getSerializableExtra("biu");
        if (users != null) {
            Log.e("xgw2", "userType:" + users.getColUtype());
            if (users.getColUtype().equals("SGZH")) {
                startFragment(new PublicUserChatFragment(users));
            } else if (users.getColUtype().equals("SGZH_WEB")) {
                final Message message = (Message) intent.getSerializableExtra("message");
                if (message != null && message.getFromUser() != null &&
                        message.getFromUser().getColUtype().equals("SGZH_WEB")) {
                    try {
                        // Turn the message's JSON fields (except messageTip) into URL query parameters
                        String content = message.getContent();
                        JSONObject jsonObject = JSONObject.parseObject(content, JSONObject.class);
                        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                        // Entries are joined as a query string, with "?" before the first and "&"
                        // before the rest, and keys and values URL-encoded. For example
                        // {"a":"1","messageTip":"x","b":"c d"} gives "?a=1&b=c+d", in whatever
                        // order the JSON object returns its entries.
                        String urlContent = "";
                        for (Map.Entry<String, Object> entry : entries) {
                            if ("messageTip".equals(entry.getKey())) continue;
                            if ("".equals(urlContent)) {
                                urlContent += "?" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                            } else {
                                urlContent += "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                            }
                        }
                        // The page URL is the service root, "/gongzhonghao/show/", the sender id,
                        // then the logged-in user id and the query. When the page is destroyed,
                        // the sender's stored badge count and its message badge are both removed.
                        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + message.getFromUser().getColUid() + "/" + App.getInstance(getApplicationContext()).getLoginUsers().getColUid() + urlContent) {
                            @Override
                            public void onDestroy() {
                                super.onDestroy();
                                SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                            }
                        });
                        // Returning here skips the group, topic and biu extras and the
                        // notification clearing at the end.
                        return;
                    } catch (Exception e) {
                        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + message.getFromUser().getColUid() + "/" + App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                            @Override
                            public void onDestroy() {
                                super.onDestroy();
                                SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                                BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(message.getFromUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                            }
                        });
                        return;
                    }
                }
                // Reached when the message is missing or its sender is not "SGZH_WEB"; the page
                // and the badge clearing then use the users extra's id.
                startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + users.getColUid() + "/" + App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(users.getColUid(), SaveBadgeUtils.TYPE_USER);
                        BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(users.getColUid(), SaveBadgeUtils.TYPE_USER);
                    }
                });
            } else {
                startFragment(new UserChatFragment(users));
            }
        }
        if (chatGroup != null) {
            startFragment(new UserChatFragment(chatGroup));
        }
        if (topic != null) {
            startFragment(new TopicDetailFragment(topic));
        }
        if (biu != null) {
            startFragment(new DetailsBiuFragment(biu.getId()));
        }
        // Notifications are cleared here only for "STUD" users; other users keep theirs after a
        // tap.
        if (App.getInstance(getApplicationContext()).getLoginUsers() != null &&
                App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("STUD")) {
            NotificationUtils.clearAllNotifications(getApplicationContext());
        }
    }


    /**
     * Runs finishRunnable on the main thread through postFinish.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance(this).setMainActivity(null);
        // Pairs with the registration in onCreate and the listener removal below, so no broadcast
        // or socket callback reaches a destroyed activity.
        unregisterReceiver(mMessageNotificationReciever);
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
    }

    @Override
    public void onBackPressed() {
        // con holds the visible fragment chain from outermost to innermost. After the reverse, the
        // descending loop visits it outermost-first and the for-each visits it innermost-first.
        // For chain A (outer), B, C (inner), interception is offered to A, B, C in turn, and plain
        // back() to C, B, A.
        List<BaseFragment> con = new ArrayList<BaseFragment>();
        getCurrrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content), con);
        Collections.reverse(con);
        boolean back = true;
        boolean intercepte = false;
        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                // Only the first intercepting fragment is asked. If its back() returns false, the
                // default handling below still runs, and the other fragments are not asked.
                if (f.intercepteBack()) {
                    intercepte = true;
                    if (f.back()) back = false;
                    break;
                }
            }
        }
        if (!intercepte) {
            for (BaseFragment base : con) {
                if (base.back()) {
                    back = false;
                    break;
                }
            }
        }

        // With one back-stack entry or none, Back goes through the double-press exit check instead
        // of popping.
        if (back) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                postFinish();
            } else {
                FragmentManager manager = getSupportFragmentManager();
                // Clears the saved-state flag before popping, so the pop is not refused after
                // state was saved.
                checkOnsaved(manager);
                manager.popBackStack();
            }
        }

    }

    /**
     * Uses the type of the active network: null means no connection, TYPE_MOBILE gets a data-usage
     * warning, and any other type shows nothing.
     */
    private void checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Toast.makeText(this, ResUtils.getString(R.string.no_network_tips), Toast.LENGTH_SHORT).show();
        } else {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                Toast.makeText(this, ResUtils.getString(R.string.liuliang_tips), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Walks depth-first from top and appends each visited fragment. A TabHostFragment or
     * PagerFragment follows its content fragment, or failing that its current tab or page. Any
     * other fragment follows only its content fragment. A null top adds nothing.
     */
    protected void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
            if (top instanceof TabHostFragment) {
                BaseFragment content2 = ((TabHostFragment) top).findContentFragment();
                if (content2 != null) {
                    getCurrrentFragment(content2, con);
                } else {
                    BaseFragment fr = (BaseFragment) ((TabHostFragment) top).getCurrentTabFragment();
                    if (fr != null) getCurrrentFragment(fr, con);
                }
            } else if (top instanceof PagerFragment) {
                BaseFragment content2 = ((PagerFragment) top).findContentFragment();
                if (content2 == null) {
                    BaseFragment fr = ((PagerFragment) top).getCurrentFragment();
                    if (fr != null) getCurrrentFragment(fr, con);
                } else {
                    getCurrrentFragment(content2, con);
                }
            } else {
                BaseFragment content2 = top.findContentFragment();
                if (content2 != null) getCurrrentFragment(content2, con);
            }
        }
    }

    /**
     * Offers volume up and down to the outermost fragment in the chain that wants key events, and
     * consumes them there. Any other key, or a chain where no fragment wants keys, falls through
     * to the default handling. Only that first fragment is ever consulted.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<BaseFragment> con = new ArrayList<BaseFragment>();
        getCurrrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content), con);
        Collections.reverse(con);
        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                if (f.isOnkeyDown()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            f.onKeyDown(BaseFragment.keyOn);
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            f.onKeyDown(BaseFragment.keyDown);
                            return true;
                    }
                    break;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    // Resets the manager's saved-state flag so popping the back stack does not throw after state was saved
    protected void checkOnsaved(FragmentManager manager) {
        // Each reflection failure, such as the field being absent, is only logged, and the caller
        // pops the back stack anyway.
        try {
            Field mStateSaved =
                    manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, Boolean.valueOf(false));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting runs the exit check after the current event finishes instead of inside
     * onBackPressed.
     */
    protected void postFinish() {
        mHandler.post(finishRunnable);
    }

    private long lastTime;//上次执行该方法的系统时间
    /**
     * lastTime starts at 0, so the first Back shows the toast and records the time. A second Back
     * 1500 ms later finishes the activity; one 2500 ms later shows the toast again and restarts
     * the window.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastTime < 2000) {//时间间隔小于2秒
                finish();
            } else {
                lastTime = System.currentTimeMillis();
                ToastUtils.getInstance(LittleAntActivity.this).show(ResUtils.getString(R.string.press_the_exit_procedure_again));
            }
        }
    };

    /**
     * Holds the activity passed to it and acts on that instance, not on the context given to
     * onReceive.
     */
    public static class ForegroundMessageNotificationReciever extends BroadcastReceiver {
        public static final String ACTION = "MessageNotificationReciever";
        private LittleAntActivity mActivity;

        public ForegroundMessageNotificationReciever(LittleAntActivity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the activity's own class to bring it to the front, then opens the screen
            // named by the broadcast's extras.
            Intent intent2 = new Intent(context, mActivity.getClass());
            mActivity.startActivity(intent2);
            mActivity.invokeNotificationAction(intent);
        }
    }

    @Override
    public void onConnect(boolean connected) {
    }

    /**
     * "client_open_link" is the only command handled; all other commands are ignored here.
     */
    @Override
    public void onMessage(JsonProtocol protocol) {
        if (protocol.getCommand().equals("client_open_link")) {
            onClientOpenLink(protocol);
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * Shows the error text in a non-cancelable dialog as wide as the default display. Only the
     * no-argument left-button callback does anything: it calls dialogOkClick. The other three
     * callbacks are empty.
     */
    @Override
    public void onError(final String error) {
        Log.d("xgw2", "error");
        final ExDialogUtils exDialogUtils = new ExDialogUtils(this);
        exDialogUtils.setMessage(error);
        WindowManager wm = this.getWindowManager();
        final int width = wm.getDefaultDisplay().getWidth();
        exDialogUtils.setDialogAndShow(false, width);
        exDialogUtils.setCancelable(false);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {

            @Override
            public void onRightButtonClick(AlertDialog mAlertDialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog mAlertDialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog mAlertDialog,
                                          String editTextInfo) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog alertDialog) {
                dialogOkClick(error);

            }
        });

    }

    /**
     * Clears notifications and disconnects the class connection before finishing and rebooting the
     * app. The current login user is then saved again.
     */
    public void dialogOkClick(String error) {
        NotificationUtils.clearAllNotifications(this);
        ClazzConnection.getInstance(getApplicationContext()).disconnect();
        finish();
        App.getInstance(this).reboot();
        App.getInstance(this).saveLoginUsers(App.getInstance(this).getLoginUsers());

    }

    @Override
    public void onWarn(String warn) {

    }

    /**
     * Reads "url" and "cancelAble" from the message and passes them as extras under "web_url" and
     * "cancelAble" to WebViewSingleActivity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onClientOpenLink(JsonProtocol protocol) {
        final String url = protocol.getObject("url", String.class);
        final boolean cancelAble = protocol.getObject("cancelAble", Boolean.class);
        Intent intent = new Intent(this, WebViewSingleActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("cancelAble", cancelAble);
        this.startActivity(intent);
    }
}
