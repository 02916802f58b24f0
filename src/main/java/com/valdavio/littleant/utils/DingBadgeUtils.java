/*
 * Keeps one badge count per application context and announces each change by sending a broadcast.
 * getInstance caches instances in a static map keyed by the application context, so all callers
 * sharing that context see the same count. If the context or its application context is null, a
 * fresh instance is returned that is not stored, so its count is seen by no other caller.
 * addBadge, setBadge and removeBadge change the count and broadcast the "badgeBroadCast" action
 * with a "notify" extra, while clearBadge only resets it.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.Intent;

import com.valdavio.littleant.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录角标数量，数量变化时发送广播通知。
 */

public class DingBadgeUtils {
    private Context context;
    private int badgeNum = 0;
    private static Map<Context, DingBadgeUtils> sMap = new HashMap();

    public DingBadgeUtils(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public static DingBadgeUtils getInstance(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            Context appContext = context.getApplicationContext();
            if (!sMap.containsKey(appContext)) {
                sMap.put(appContext, new DingBadgeUtils(appContext));
            }
            return sMap.get(appContext);
        } else {
            return new DingBadgeUtils(null);
        }

    }

    public void addBadge() {
        badgeNum++;

        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        // The broadcast goes out through App.getInstance(App.getContext()), not through the
        // context stored in this instance.
        App.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public Integer getBadgeNum() {
        return badgeNum;
    }

    public void setBadge(int num) {
        this.badgeNum = num;
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public void removeBadge() {
        // There is no lower bound: removing at zero gives -1.
        badgeNum--;
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public void clearBadge() {
        // No broadcast is sent here, so receivers are not told the count went back to zero.
        badgeNum = 0;
    }
}
