/*
 * A BroadcastReceiver subclass carrying one public action string, with an onReceive that leaves
 * the intent unread.
 */
package com.valdavio.littleant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcast extends BroadcastReceiver{
    public static final String ACTION="ValdavioBaseBroadCast";
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
