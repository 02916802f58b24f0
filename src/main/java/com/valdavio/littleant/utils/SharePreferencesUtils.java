/*
 * Reads and writes SharedPreferences for an Activity, addressing each value by preference-file
 * name and key. put stores a value by its runtime type, and the getters return fixed defaults when
 * a key is missing. The two boolean getters first check the logged-in user's type and the
 * installed version name. Each reads the stored flag only for one user type and one exact version
 * name, and returns true otherwise. getInstance builds a new object on every call, so callers
 * share nothing beyond the preference files themselves.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.LoginUser;

public class SharePreferencesUtils {

    private Activity activity;
    public static final String TYPE_SHARE_INDEX = "index";
    public static final String TYPE_SHARE_BEIKE_1 = "beike1";
    public static final String TYPE_SHARE_BEIKE_2 = "beike2";
    public static final String TYPE_SHARE_KETANG_1 = "ketang1";
    public static final String TYPE_SHARE_KETANG_2 = "ketang2";
    public static final String TYPE_SHARE_SHUOSHUO = "shuoshuo";
    /**
     * This value equals TYPE_PARENT_SHARE_YICHAO, so the two constants address the same name
     * wherever they are used.
     */
    public static final String TYPE_SHARE_YICHAO = "yichao";
    public static final String TYPE_PARENT_SHARE_BIAOXIAN_XUEXIGUIJI = "xuexiguiji";
    public static final String TYPE_PARENT_SHARE_BIAOXIAN_KETANGBIAOXIAN = "ketangbiaoxian";
    public static final String TYPE_PARENT_SHARE_BIAOXIAN_KETANGQINGKUANG = "ketangqingkuang";
    public static final String TYPE_PARENT_SHARE_YICHAO = "yichao";
    public static final String TYPE_PARENT_SHARE_DONGTAI = "dongtai";

    public static SharePreferencesUtils getInstance(Activity activity) {
        return new SharePreferencesUtils(activity);
    }

    public SharePreferencesUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 存储
     */
    public void put(String sharename, String key, Object object) {
        // Each call looks the file up again through the activity; with MODE_PRIVATE it is readable
        // only by this app.
        SharedPreferences sp = activity.getSharedPreferences(sharename,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // A value of any other type, including null, matches no branch, so apply commits an empty
        // edit and the key is left unchanged.
        if (object instanceof Boolean)
            editor.putBoolean(key, ((Boolean) object).booleanValue());
        else if (object instanceof String)
            editor.putString(key, (String) object);
        else if (object instanceof Integer)
            editor.putInt(key, ((Integer) object).intValue());
        else if (object instanceof Float)
            editor.putFloat(key, ((Float) object).floatValue());
        else if (object instanceof Long)
            editor.putLong(key, ((Long) object).longValue());
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    /**
     * 取string
     */
    public String getString(String sharename, String key) {
        SharedPreferences sp = activity.getSharedPreferences(sharename,
                Context.MODE_PRIVATE);
        // A missing key reads as the empty string.
        return sp.getString(key, "");
    }

    /**
     * 取bool
     */
    public boolean getBoolean(String sharename, String key) {
        // Starts as true so that no logged-in user, another user type, or a version mismatch all
        // yield true. For example, a TEAC user on version name v4.30 with no stored flag gets
        // false, while the same user on any other version name gets true without reading
        // preferences.
        boolean value = true;
        LoginUser loginUser = App.getContext().getLoginUsers();
        if (loginUser != null) {
            if (loginUser.getColUtype().equals("TEAC")) {
                // getVersion is called twice here, each time querying the package manager; the
                // null check avoids calling equals after a failed lookup.
                if(null!=getVersion()&&getVersion().equals("v4.30")) {
                    SharedPreferences sp = activity.getSharedPreferences(sharename,
                            Context.MODE_PRIVATE);
                    value = sp.getBoolean(key, false);
                }
            } else if (loginUser.getColUtype().equals("PAREN")) {
                if(null!=getVersion()&&getVersion().equals("v1.08")) {
                    SharedPreferences sp = activity.getSharedPreferences(sharename,
                            Context.MODE_PRIVATE);
                    value = sp.getBoolean(key, false);
                }
            }
        }
        return value;
    }
    /**
     * 取bool
     */
    public boolean getClassKeJianBoolean(String sharename, String key) {
        // Same scheme as getBoolean, but only TEAC users on version name v4.43 read the stored
        // flag; every other user gets true.
        boolean value = true;
        LoginUser loginUser = App.getContext().getLoginUsers();
        if (loginUser != null) {
            if (loginUser.getColUtype().equals("TEAC")) {
                if(null!=getVersion()&&getVersion().equals("v4.43")) {
                    SharedPreferences sp = activity.getSharedPreferences(sharename,
                            Context.MODE_PRIVATE);
                    value = sp.getBoolean(key, false);
                }
            }
        }
        return value;
    }
    /**
     * 取int
     */
    public int getInt(String sharename, String key) {
        SharedPreferences sp = activity.getSharedPreferences(sharename,
                Context.MODE_PRIVATE);
        // Missing keys read as 0, as they do in getLong and getFloat below with 0L and 0.0f.
        return sp.getInt(key, 0);
    }

    /**
     * 取long
     */
    public Long getLong(String sharename, String key) {
        SharedPreferences sp = activity.getSharedPreferences(sharename,
                Context.MODE_PRIVATE);
        return sp.getLong(key, 0L);
    }

    /**
     * 取float
     */
    public Float getFloat(String sharename, String key) {
        SharedPreferences sp = activity.getSharedPreferences(sharename,
                Context.MODE_PRIVATE);
        return sp.getFloat(key, 0.0f);
    }

    /**
     * 取版本号
     */
    public String getVersion() {
        // Stays null when the package lookup throws, which the boolean getters check before
        // comparing.
        String versionName = null;
        PackageInfo packageInfo;
        try {
            PackageManager pm = activity.getPackageManager();
            packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
