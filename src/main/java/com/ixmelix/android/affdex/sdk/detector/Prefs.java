package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The detector's own small settings store.
 */
class Prefs {
    private static final String PREFS_NAME = "affdex_sdk";
    private final SharedPreferences preferences;

    Prefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
