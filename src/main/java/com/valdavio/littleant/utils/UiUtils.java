package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.valdavio.littleant.App;

/**
 * 界面常用：应用上下文、布局填充、尺寸换算、简单的键值保存、调试日志。
 */
public class UiUtils {

    private static final String TAG = "UiUtils";
    /**
     * SharedPreferences file behind put and get.
     */
    private static final String PREFERENCES_NAME = "ui_utils";

    public static App getContext() {
        return App.getContext();
    }

    /**
     * Inflates the layout with no parent, against the application context.
     */
    public static View inflate(int layoutId) {
        return View.inflate(getContext(), layoutId, null);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long under the key; other types are not stored.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * The value stored under the key, read as the type of defaultValue, or defaultValue when none
     * is stored.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return defaultValue;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
