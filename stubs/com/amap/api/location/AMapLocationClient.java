// Stand-in for the AMap location SDK (com.amap.api.location), a device and cloud location service that
// needs an AMap key and its own location service: the served 5.5.0 jar loads under Robolectric, but its
// client waits on a service that never runs here and would then ask the AMap cloud, so it never
// reports. A plain stand-in with only the members the app uses: a started client reports
// "no location" (a null AMapLocation) to its listener.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable reportNoLocation = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(null);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports on the main thread, as the SDK does, once per start. */
    public void startLocation() {
        handler.removeCallbacks(reportNoLocation);
        handler.post(reportNoLocation);
    }

    public void stopLocation() {
        handler.removeCallbacks(reportNoLocation);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
