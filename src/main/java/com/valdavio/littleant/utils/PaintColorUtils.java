/*
 * Stores three paint colours (note, class and comment) as ints in a private preferences file named
 * "paint_color". One instance is cached per application context, so every caller that passes any
 * context of the same app shares the same preferences handle. Each setter writes with commit(), so
 * the value is on disk before the call returns.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class PaintColorUtils {
    private SharedPreferences pref;
    /**
     * Keyed by application context, not by the caller's context, so activities do not each get
     * their own entry.
     */
    private static Map<Context, PaintColorUtils> sMap = new HashMap<>();

    private PaintColorUtils(Context context) {
        pref = context.getSharedPreferences("paint_color", Context.MODE_PRIVATE);
    }

    public static PaintColorUtils getInstance(Context context) {
        // Normalising to the application context here is what makes the map lookup below hit the
        // same key from any activity or service.
        context = context.getApplicationContext();
        if (!sMap.containsKey(context)) {
            sMap.put(context, new PaintColorUtils(context));
        }
        return sMap.get(context);
    }

    public int getNoteColor() {
        // Falls back to black until a note colour has been saved; class and comment colours fall
        // back to red instead.
        return pref.getInt("noteColor", Color.BLACK);
    }

    public void setNoteColor(int color) {
        pref.edit().putInt("noteColor", color).commit();
    }

    public int getClassColor() {
        return pref.getInt("classColor", Color.RED);
    }

    public void setClassColor(int classColor) {
        pref.edit().putInt("classColor", classColor).commit();
    }

    public int getCommentColor() {
        return pref.getInt("commentColor", Color.RED);
    }

    public void setCommentColor(int commentColor) {
        pref.edit().putInt("commentColor", commentColor).commit();
    }
}
