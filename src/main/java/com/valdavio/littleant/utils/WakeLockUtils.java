/*
 * Keeps the CPU awake with a partial wake lock obtained through an activity. newInstance returns
 * one shared instance and rebinds it to the latest activity. acquireWakeLock creates and acquires
 * a lock only when none is held, and releaseWakeLock frees it and clears the field so the next
 * acquire makes a new lock.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    private PowerManager.WakeLock wakeLock = null;
    private Activity activity;
    private static WakeLockUtils wakeLockUtils;

    public WakeLockUtils(Activity activity){
        this.activity = activity;
    }

    public static WakeLockUtils newInstance(Activity activity){
        if(wakeLockUtils == null){
            wakeLockUtils = new WakeLockUtils(activity);
        } else {
            wakeLockUtils.activity = activity;
        }
        return wakeLockUtils;
    }

    public void acquireWakeLock() {
        // Repeated acquires do nothing while a lock exists, so one release undoes any number of
        // acquires.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
