// Stand-in for the iFlytek usage-statistics collector (com.iflytek.sunflower), a cloud analytics
// service that can't be had here: a plain stand-in; events are not sent anywhere.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
