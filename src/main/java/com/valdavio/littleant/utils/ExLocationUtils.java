/*
 * A singleton that runs a one-shot AMap location request and hands the first successful fix to a
 * caller-supplied listener as a Location. startLocation tears down any previous client, builds a
 * new one from getDefaultOption and starts it. On success the listener copies the AMapLocation
 * into a Location, closes the client and calls onLocationSuccess; on error it shows a toast,
 * closes the client and calls onFail. The is_first flag blocks further successes until
 * reset(false). gcj02_To_Bd09 is a separate static coordinate transform.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Location;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ExLocationUtils {

    public static double pi = 3.1415926535897932384626;
    public static double x_pi = 52.35987755982988;
    public static double a = 6378245.0;
    public static double ee = 0.00669342162296594323;
    /**
     * Lock object for the double-checked creation in getInstance.
     */
    private static Object obj=new Object();
    private static ExLocationUtils instance=null;
    private Context context;
    private OnLocationSuccessListener mlistener;
    private AMapLocationClient mlocationClient = null;
    /**
     * One formatter shared by every formatUTC call and guarded by that method's class-level lock.
     */
    private static SimpleDateFormat sdf = null;
    private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
    /**
     * Set true on the first successful fix; while it is true, later successful results are
     * ignored.
     */
    private boolean is_first = false;
    private Location location;

    private ExLocationUtils(Context context){
        this.context=context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static ExLocationUtils getInstance(Context context){
        if(instance==null){
            synchronized (obj) {
                if (instance == null) {
                    instance=new ExLocationUtils(context);
                }
            }
        }
        return instance;
    }

    private void initLocationInfo(){
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = getDefaultOption();
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.setLocationListener(locationListener);
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result, or any error code other than LOCATION_SUCCESS, counts as failure: it
            // shows a toast and calls onFail whatever is_first holds.
            if (null != loc && loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //解析定位结果
                if (!is_first) {
                    is_first = true;
                    location = new Location();
                    //获取区号
                    String cityCode = loc.getAdCode();
                    location.setCityCode(cityCode);
                    // Concatenation with "" turns each value into a string, so a null province,
                    // city, district or address becomes the text "null".
                    location.setLatitude(loc.getLatitude() + "");
                    location.setLongitude(loc.getLongitude() + "");
                    location.setProvince(loc.getProvince() + "");
                    location.setCity(loc.getCity() + "");
                    location.setDistrict(loc.getDistrict() + "");
                    //位置信息
                    location.setAddress(loc.getAddress() + "");
                    // loc.getTime() is in milliseconds, and formatUTC renders it in the device's
                    // default time zone.
                    location.setTime(ExLocationUtils.formatUTC(loc.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    Log.d("kk", "onLocationChanged: "+location.toString());
                    //回调位置信息
                    notifyLocationInfo(location);
                    stop();
                }

            } else {
                EXToastUtils.getInstance(context).show(ResUtils.getString(R.string.failed_to_open_the_location));
                onFail();
            }
        }
    };

    /**
     * Synchronized so two threads never use the shared formatter at once. An empty pattern falls
     * back to the default, and every call after the first applies its pattern again. If the
     * formatter could not be built, the method returns the text "NULL".
     */
    private synchronized static String formatUTC(long l, String strPattern) {
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        return sdf == null ? "NULL" : sdf.format(l);
    }


    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(true);//设置是否等待wifi刷新
        // Called on the class, not on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        return mOption;
    }

    /**
     * Stores the listener before starting, replacing any earlier one.
     */
    public void startLocation(OnLocationSuccessListener mlistener) {
        // 启动定位
        this.mlistener=mlistener;
        if (null != mlocationClient) {
            close();
        }
        initLocationInfo();
        // This sets the default option built in initLocationInfo again, so the client runs with
        // mLocationOption.
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    public interface OnLocationSuccessListener {
        void onLocationSuccess(Location location);

        void onFail();
    }

    private void stop(){
        // 停止定位
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * Needs a non-null client. It destroys the client and nulls both fields, so initLocationInfo
     * has to rebuild them before the next start.
     */
    private void close(){
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        mlocationClient = null;
        mLocationOption = null;
    }

    private void notifyLocationInfo(Location location){
        close();
        if (null != mlistener){
            mlistener.onLocationSuccess(location);
        }
    }

    private void onFail(){
        close();
        if (null != mlistener){
            mlistener.onFail();
        }
    }

    /**
     * 是否允许再次定位
     * @param is_first
     */
    public void reset(boolean is_first){
        // Passing false lets the next successful fix be delivered again; startLocation does not
        // clear the flag itself.
        this.is_first = is_first;
    }

    /**
     * 谷歌、高德——>百度
     */
    public static double[] gcj02_To_Bd09(double gg_lat,double gg_lon){
        // Adds small sine and cosine corrections to the radius z and angle theta of the (lon, lat)
        // point, then offsets the result by 0.0065 in longitude and 0.006 in latitude. Arguments
        // and result are both in latitude, longitude order.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lat,bd_lon};
    }
}
