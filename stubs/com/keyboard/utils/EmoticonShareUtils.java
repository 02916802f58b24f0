// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: remembers which emoticon set each user had open.
package com.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EmoticonShareUtils {

    private static EmoticonShareUtils instance;
    private final Context context;
    private final SharedPreferences preferences;

    private EmoticonShareUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("emoticon_page", Context.MODE_PRIVATE);
    }

    /** One instance per application object. */
    public static synchronized EmoticonShareUtils getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new EmoticonShareUtils(app);
        }
        return instance;
    }

    /** Stores the index of the set (tab) the user's keyboard shows. */
    public void putEmoticonPage(String uid, int page) {
        preferences.edit().putInt("page_" + uid, page).apply();
    }

    public int getEmoticonPage(String uid) {
        return preferences.getInt("page_" + uid, 0);
    }
}
