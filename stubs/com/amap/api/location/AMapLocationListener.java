// Stand-in for the AMap location SDK (com.amap.api.location), a device and cloud location service that
// needs an AMap key and its own location service: the served 5.5.0 jar loads under Robolectric, but its
// client waits on a service that never runs here and would then ask the AMap cloud, so it never
// reports. A plain stand-in with only the members the app uses: a started client reports
// "no location" (a null AMapLocation) to its listener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
