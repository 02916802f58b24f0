/*
 * Displays short messages in a custom toast layout. getInstance caches one instance per
 * application context, each holding a single Toast that every show method reuses, so a new message
 * replaces the view of the previous toast; tapping the text cancels the shared toast. topShow
 * places the toast at the top of the screen next to an anchor view, using the status-bar height
 * read once through reflection. An instance created for a null context ignores every call.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavio.littleant.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ToastUtils {
    private Context mContext;
    private Toast mToast;
    private int mStatubarHeight;
    /**
     * Keys are application contexts only, since getInstance converts the context before lookup.
     */
    private static Map<Context, ToastUtils> sMap = new HashMap<Context, ToastUtils>();
    public ToastUtils(Context contex) {
        mContext = contex;
    }

    public static ToastUtils getInstance(Context context) {
        ToastUtils tip;
        if(context == null||context.getApplicationContext()==null){
            tip = new ToastUtils(null);
        }else{
            context = context.getApplicationContext();
            if(!sMap.containsKey(context))
                sMap.put(context,new ToastUtils(context));
            tip = sMap.get(context);
        }
        return tip;
    }



    @SuppressLint("InflateParams")
    public void topShow(String name, View anchor) {
        // Instances made for a null context return here without showing anything.
        if (mContext == null)
            return;
        int[] location = new int[2];
        // The anchor must already be on screen for its position to be meaningful.
        anchor.getLocationOnScreen(location);
        // 得到上y坐标
        final int y = location[1];
        View mLayout = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
        TextView text = (TextView) mLayout.findViewById(R.id.text);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the shared toast, so a tap dismisses it before its duration ends.
                mToast.cancel();
            }
        });
        text.setText(name);
        // Cancelling first hides any toast still showing before the same object gets a new view
        // and position.
        if (mToast != null)
            mToast.cancel();
        if (mToast == null) {
            mToast = new Toast(mContext);
        }
        mToast.setView(mLayout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // The offset is the anchor's screen y minus the status-bar height plus 10 pixels; for
        // example, an anchor at y 300 with a 72-pixel bar gives an offset of 238 from the top.
        mToast.setGravity(Gravity.TOP, 0, y - getStatusBarHeight(mContext) + 10);
        mToast.show();
    }

    /**
     * 根据Msg显示Toast
     *
     * @param msg
     */
    @SuppressLint("InflateParams")
    public void show(String msg) {
        if (mContext != null) {
            View mLayout = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView text = (TextView) mLayout.findViewById(R.id.text);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            text.setText(msg);
            // The single Toast is created lazily on first use and reused afterwards; no gravity is
            // set here, so a gravity set earlier by topShow on the shared toast stays in effect.
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(mLayout);
            mToast.show();
        }
    }

    /**
     * 根据Msg显示Toast
     *
     * @param msg
     * @param time
     */
    @SuppressLint("InflateParams")
    public void show(String msg, int time) {
        if (mContext != null) {
            View mLayout = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView text = (TextView) mLayout.findViewById(R.id.text);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            text.setText(msg);
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            // time goes straight to setDuration, which takes Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG rather than a millisecond count.
            mToast.setDuration(time);
            mToast.setView(mLayout);
            mToast.show();
        }
    }

    /**
     * 根据ResId显示Toast
     *
     * @param resId
     */
    @SuppressLint("InflateParams")
    public void show(int resId) {
        if (mContext != null) {
            View mLayout = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView text = (TextView) mLayout.findViewById(R.id.text);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            // setText resolves resId as a string resource.
            text.setText(resId);
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(mLayout);
            mToast.show();
        }
    }

    private int getStatusBarHeight(Context context) {
        // The height is looked up only while the cached value is 0; a failed lookup leaves it at
        // 0, so the next call retries and topShow meanwhile offsets by 0.
        if (mStatubarHeight == 0) {
            try {
                // Reflection reads the integer resource id of the platform's internal
                // status_bar_height dimension, which getDimensionPixelSize then converts to pixels
                // for this device.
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
