/*
 * Base activity that adds content-area fragment navigation, lifecycle flags, a shared loading
 * dialog, animated window dimming, fan-out of permission results, broadcast helpers and a process
 * restart on failed setup. startFragment and coverFragment hand the new fragment to the current
 * content fragment when it is a BaseFragment, and otherwise commit it directly with its UUID as
 * the back-stack name. onResume, onPause, onStop and onDestroy keep the pause, stop and dead flags
 * current; isDead and the dialog methods read them. onCreate must finish before post or
 * postDelayed is called, because it creates the handler they use.
 */
package com.valdavio.littleant.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AbstractActivity {

	/**
	 * Set only in onDestroy; isDead reads it only on API levels below 17.
	 */
	private boolean dead = false;
    /**
     * True from onPause until the next onResume.
     */
    public boolean pause = false;
    /**
     * Used only by setWindowAlpha, which clears all of its messages on each call; kept separate
     * from mHandler so that clearing it cancels no other posted work.
     */
    private Handler handler = new Handler();

    /**
     * Does nothing for a null fragment or when the activity is finishing or destroyed, so a late
     * callback cannot commit into a dead activity.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isFinishing() || isDead()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment baseFragment = manager.findFragmentById(android.R.id.content);
        if (baseFragment != null && baseFragment instanceof BaseFragment) {
            ((BaseFragment) baseFragment).startFragment(fragment);
        } else {
            // commitAllowingStateLoss does not throw if state has already been saved, but the
            // transaction can be lost if the activity is then restored.
            manager.beginTransaction().addToBackStack(fragment.getUUID())
                    .replace(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Like startFragment, but adds the fragment over the current one instead of replacing it, so
     * the fragment underneath stays in the container.
     */
    public void coverFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isFinishing() || isDead()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment baseFragment = manager.findFragmentById(android.R.id.content);
        if (baseFragment != null && baseFragment instanceof BaseFragment) {
            ((BaseFragment) baseFragment).coverFragment(fragment);
        } else {
            manager.beginTransaction().addToBackStack(fragment.getUUID())
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
        // The stop flag is cleared here, not in onStart, so isStop stays true between onStart and
        // onResume.
        setStop(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	setStop(true);
    }

    public boolean isPaused() {
        return pause;
    }

    /**
     * Registration goes through the BroadCastConnection singleton with the application context, so
     * the listener is not tied to this activity's context.
     */
    public void addOnBroadcastRecieverListener(BaseFragment.OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getApplicationContext()).addOnBroadCastReceiver(listener);
    }

    public void removeOnBroadcastRecieverListener(BaseFragment.OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getApplicationContext()).removeBroadCaseReceiver(listener);

    }

    /**
     * Created in onCreate; post and postDelayed need it to exist.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If any setup step throws, the process is restarted through reboot. A failure before the
        // handler is created leaves mHandler unset.
        try {
            super.onCreate(savedInstanceState);
            mHandler = new Handler();
            FontScaleUtils.getInstance(this).displayFontScale();
            StatusBarCompat.compat(this, getStatusBarColor());
        } catch (Exception e) {
            reboot(this);
        }
    }

    /**
     * Returns true only when the app's manifest meta-data has "isHanWang" equal to "hanwang". A
     * null context, missing meta-data or an unknown package all give false.
     */
    public static boolean isHanWangType(Context ctx) {
        boolean isHanWang = false;
        if (ctx != null) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            if ("hanwang".equals(applicationInfo.metaData.getString("isHanWang"))) {
                                isHanWang = true;
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isHanWang;
    }

    public void sendBroadcast(JsonProtocol data) {
        BroadCastConnection.getInstance(getApplicationContext()).sendBroadCast(data);
    }

    /**
     * Subclasses override this to change the status bar color that onCreate applies.
     */
    protected int getStatusBarColor() {
        return Color.parseColor("#d95946");
    }

    public void post(Runnable run) {
        mHandler.post(run);
    }

    protected void postDelayed(Runnable run, long delay) {
        mHandler.postDelayed(run, delay);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FontScaleUtils.getInstance(this).displayFontScale();
    }

    private static void reboot(Context context) {
        // The relaunch is requested before the process is killed; in the reverse order nothing
        // would run after the kill.
        App.getInstance(context).runApp(context.getPackageName(), true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dead = true;
    }

    /**
     * On API 17 and up this uses isDestroyed. Below that it reads the framework's mDestroyed field
     * by reflection, and falls back to the onDestroy flag or isFinishing if the field is missing
     * or cannot be read.
     */
    public boolean isDead() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            Field field = getDeclaredField(this, "mDestroyed");
            if (field != null) {
                try {
                    field.setAccessible(true);
                    boolean b = field.getBoolean(this);
                    field.setAccessible(false);
                    return b;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return dead || isFinishing();
        }
    }

    /**
     * Walks from the object's runtime class up through its superclasses, stopping before Object,
     * and returns the first declared field with that name, or null. For a BaseActivity subclass
     * the search goes subclass, BaseActivity, AbstractActivity, FragmentActivity and upward until
     * a class declares the field.
     */
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;

        Class<?> clazz = object.getClass();

        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    public void showMessageDialog(String message, View.OnClickListener okListener) {
        final DialogUtil dialogUtil = new DialogUtil(this);
        dialogUtil.builderOkCancel(true);
        dialogUtil.setMessage(message);
        dialogUtil.setOnDiaLogClickListener(new DialogUtil.OnDiaLogClickListener() {
            @Override
            public void onOkClick(AlertDialog dialog) {
                dialog.dismiss();
                // The OK listener receives a null view, so it must not depend on its argument.
                okListener.onClick(null);
            }
        });
        dialogUtil.show();
    }

    /**
     * Fades the window alpha toward bgAlpha by 0.05 per handler message, then clamps it to exactly
     * bgAlpha. For example, going from 1.0 to 0.7 steps 0.95, 0.90 and so on until alpha is at or
     * below 0.7, then sets it to 0.7. Clearing the handler first stops any fade still running so
     * two fades cannot fight. The direction is chosen once from the current alpha; an equal alpha
     * takes the second branch and is set at once.
     */
    public void setWindowAlpha(final float bgAlpha) {
        handler.removeCallbacksAndMessages(null);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params.alpha > bgAlpha) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.alpha <= bgAlpha) {
                        lp.alpha = bgAlpha;
                        getWindow().setAttributes(lp);
                    } else {
                        lp.alpha -= 0.05f;
                        getWindow().setAttributes(lp);
                        handler.post(this);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.alpha >= bgAlpha) {
                        lp.alpha = bgAlpha;
                        getWindow().setAttributes(lp);
                    } else {
                        lp.alpha += 0.05f;
                        getWindow().setAttributes(lp);
                        handler.post(this);
                    }
                }
            });
        }
    }

    /**
     * Iterated directly during dispatch, so a listener must not add or remove listeners from
     * inside its callback.
     */
    private List<onRequestPermissionListener> listeners = new ArrayList<>();

    public interface onRequestPermissionListener {
        void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults);
    }

    public void addRequestPermissionsListener(onRequestPermissionListener listener) {
        listeners.add(listener);
    }

    public void removeRequestPermissionsListener(onRequestPermissionListener listener) {
        listeners.remove(listener);
    }

    private void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        for (onRequestPermissionListener listener : listeners) {
            listener.onRequestResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass result handling runs first, then every registered listener is notified in
        // the order it was added.
        onRequestResult(requestCode, permissions, grantResults);
    }
    /**
     * True from onStop until the next onResume.
     */
    private boolean isStop;
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

    /**
     * Shared by both showLoadingDialog overloads. A new dialog is created only when none is
     * showing, so repeated calls do not stack dialogs, and a call with a message does not change
     * the text of a dialog already on screen.
     */
    private AlertDialog loadingDialog;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean cancelAble) {
        if(isDead())
            return;
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            // The dialog is shown first and its content replaced afterwards with the inflated
            // layout; the custom style applies only from API 11.
            loadingDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(this, R.style.loading_dialog).show() : new AlertDialog.Builder(this).show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!cancelAble) {
                loadingDialog.setCancelable(false);
            }
            View loadingView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                loadingView = LayoutInflater.from(this).inflate(R.layout.photo_loading_layout_smooth, null);
            else
                loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            loadingView.setVisibility(View.VISIBLE);
            loadingDialog.setInverseBackgroundForced(false);
            loadingDialog.setContentView(loadingView);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean cancelAble, String msg) {
        if(isDead())
            return;
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(this, R.style.loading_dialog).show() : new AlertDialog.Builder(this).show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!cancelAble) {
                loadingDialog.setCancelable(false);
            }
            View loadingView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                loadingView = LayoutInflater.from(this).inflate(R.layout.photo_loading_layout_smooth, null);
            else
                loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            // The inflated layout must contain a tv_msg view to hold the message.
            TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            loadingView.setVisibility(View.VISIBLE);
            loadingDialog.setInverseBackgroundForced(false);
            loadingDialog.setContentView(loadingView);
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing once the activity is destroyed or when no dialog is showing.
        if(isDead())
            return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void forceVerticalScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void cancelForceVerticalScreen() {
    }

    /**
     * Takes effect only on API 19 to 22. It makes the status bar translucent, adds a main_color
     * strip of the status bar's height to the decor view, and sets the first content child to fit
     * system windows so its content sits below the bar. It must be called after setContentView,
     * because it reads that child.
     */
    public void applyFullScreen(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <Build.VERSION_CODES.M){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

            View rectView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,statusBarHeight);
            rectView.setLayoutParams(params);
            rectView.setBackgroundColor(getResources().getColor(R.color.main_color));

            //add the rect view
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(rectView);

            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

}
