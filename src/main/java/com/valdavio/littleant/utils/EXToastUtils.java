/*
 * Shows toasts built from a custom layout, with one Toast object per application context kept in a
 * static map and reused across calls. Each show method inflates new_toast_layout, puts the text in
 * it, attaches that view to the shared toast and shows it; tapping the text cancels the toast.
 * topShow places the toast at a vertical offset derived from a reference view's screen position
 * and the status bar height, and show(text, time) re-shows it every 2 seconds until time
 * milliseconds have passed. When the context is null, every show method does nothing.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavio.littleant.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一个Toast的工具类
 *
 */
public class EXToastUtils {
    private static Map<Context, EXToastUtils> sMap = new HashMap();
    /**
     * Shared by all calls on this instance, so each new call replaces the view of the toast an
     * earlier call showed.
     */
    private Toast mToast = null;
    private Context mContext;
    /**
     * Zero means the height has not been read yet, or the last lookup failed and will be retried.
     */
    private int mStatubarHeight;

    /**
     * A null context leaves mToast null, and every show method then returns early on its mContext
     * check.
     */
    public EXToastUtils(Context contex) {
        this.mContext = contex;
        if (mContext != null)
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    }

    public static EXToastUtils getInstance(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            Context appContext = context.getApplicationContext();
            if (!sMap.containsKey(appContext)) {
                sMap.put(appContext, new EXToastUtils(appContext));
            }
            return sMap.get(appContext);
        } else {
            return new EXToastUtils(null);
        }
    }

    /**
     * 弹框显示在上边
     *
     * @param text
     * @param reference
     */
    @SuppressLint("InflateParams")
    public void topShow(String text, View reference) {
        if (mContext == null) return;
        int[] location = new int[2];
        reference.getLocationOnScreen(location);
        // The reference view's top edge in screen pixels.
        int y = location[1];
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
        TextView tv = (TextView) inflate.findViewById(R.id.text);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels whatever toast mToast points to when the text is tapped, which may be a
                // newer toast than the one this view was made for.
                mToast.cancel();
            }
        });
        tv.setText(text);
        if (mToast != null) {
            // The previous toast is cancelled so that the new one replaces it instead of waiting
            // in the queue.
            mToast.cancel();
        }
        if (mToast == null) {
            mToast = new Toast(mContext);
        }
        mToast.setView(inflate);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // Example: a reference at 300 px on screen with a 60 px status bar gives an offset of 300
        // - 60 + 10 = 250 px below the top.
        mToast.setGravity(Gravity.TOP,
                0, y - getStatusBarHeight(mContext)+10);
        mToast.show();
    }

    /**
     * 展示Toast
     *
     * @param text
     */
    @SuppressLint("InflateParams")
    public void show(String text) {
        if (mContext != null) {
            @SuppressLint("InflateParams") View inflate = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView tv = (TextView) inflate.findViewById(R.id.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            tv.setText(text);
            if (mToast == null) {
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(inflate);
            // Unlike show(int) and topShow, this variant does not cancel the previous toast before
            // showing.
            mToast.show();
        }
    }

    /**
     * 展示Toast
     *
     * @param id
     */
    @SuppressLint("InflateParams")
    public void show(int id) {
        if (mContext != null) {
            @SuppressLint("InflateParams") View inflate = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView tv = (TextView) inflate.findViewById(R.id.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            // The int is used as a string resource id, not as text.
            tv.setText(id);
            if (mToast != null) {
                mToast.cancel();
            }
            if (mToast == null) {
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(inflate);
            mToast.show();
        }
    }

    /**
     * 展示Toast，每2秒重复显示，time毫秒后取消
     *
     * @param text
     * @param time
     */
    @SuppressLint("InflateParams")
    public void show(String text, int time) {
        if (mContext != null) {
            @SuppressLint("InflateParams") View inflate = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView tv = (TextView) inflate.findViewById(R.id.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            tv.setText(text);
            // Replaces the cached toast with a new long toast, and later calls on this instance
            // keep using this one.
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
            mToast.setView(inflate);
            final Timer timer = new Timer();
            // Starts at once and repeats every 2000 ms on the Timer's own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mToast.show();
                }
            }, 0, 2000);
            // Example: time 5000 shows the toast at 0, 2000 and 4000 ms, then cancels it and stops
            // the timer at 5000 ms.
            timer.schedule(new TimerTask() {
                public void run() {
                    mToast.cancel();
                    timer.cancel();
                }
            }, time);
        }

    }


    /**
     * Looks up the platform's internal status_bar_height dimen by reflection, reads its field
     * value as a resource id, and converts it to pixels. Any exception is printed and leaves the
     * height at 0, so topShow then subtracts nothing.
     */
    private int getStatusBarHeight(Context context) {
        if (mStatubarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                mStatubarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return mStatubarHeight;
    }
}
