/*
 * Pairs six public string constants with a BroadcastReceiver subclass whose onReceive returns
 * without reading its Context or Intent.
 */
package com.valdavio.littleant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeBroadCast extends BroadcastReceiver {
    public static final String NOTIFY_QUIZ ="notifyQuiz";
    public static final String Notify_MESSAGE="notifyMessage";
    public static final String KEY="notify";
    public static final String OPEN_CLASS="open_class";
    public static final String REFRESH_RECENT="refresh_recent";
    public static final String ACTION="badgeBroadCast";
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
