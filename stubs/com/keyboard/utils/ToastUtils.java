// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: its toast helper.
package com.keyboard.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast, so a new text replaces the one still showing. One
 * instance per application object.
 */
public class ToastUtils {

    private static ToastUtils instance;
    private final Context context;
    private Toast toast;

    private ToastUtils(Context context) {
        this.context = context;
    }

    public static synchronized ToastUtils getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ToastUtils(app);
        }
        return instance;
    }

    public void show(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
