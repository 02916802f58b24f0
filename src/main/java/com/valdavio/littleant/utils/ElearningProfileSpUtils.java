/*
 * Stores the profile code each user chose in the private SharedPreferences file "sp_profile",
 * keyed by the user id written as a decimal string. Access goes through a lazily created singleton
 * that keeps the context from its first getInstance call.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ElearningProfileSpUtils {
    public static final String SP_NAME = "sp_profile";
    private Context context;
    private static ElearningProfileSpUtils instance = null;

    public ElearningProfileSpUtils(Context context) {
        this.context = context;

    }

    /**
     * 获取单例
     */
    public static ElearningProfileSpUtils getInstance(Context context) {
        // Only the context of the first call is kept; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new ElearningProfileSpUtils(context);
        }
        return instance;
    }

    /**
     * 记录每个用户选择的配置，存储key为userId，值为code
     */
    public void putUserSelectProfile(long userId, int code) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Example: userId 42 is stored under the key "42". apply updates the in-memory values at
        // once and writes to disk in the background.
        sp.edit().putInt(userId + "", code).apply();
    }

    /**
     * 获取用户选择的配置的code，没有选择为33
     */
    public Integer getUserSelectProfile(long userId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 33 when this user has no stored entry.
        return sp.getInt(userId + "", 33);
    }
}
