// Stand-in for the AMap location SDK (com.amap.api.location), a device and cloud location service that
// needs an AMap key and its own location service: the served 5.5.0 jar loads under Robolectric, but its
// client waits on a service that never runs here and would then ask the AMap cloud, so it never
// reports. A plain stand-in with only the members the app uses: a started client reports
// "no location" (a null AMapLocation) to its listener.
package com.amap.api.location;

import android.location.Location;

/** A location fix; the stand-in never has one to give. */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private String adCode = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return LOCATION_SUCCESS;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
