/*
 * Supplies the device location to a listener, reusing a fix saved in the private "user_location"
 * preferences when it is under five minutes old and otherwise running a fresh lookup through
 * ExLocationUtils. findLatelyLocation is the entry point: it reads the saved time and routes
 * either to getNearLocation, which rebuilds a Location from the stored strings, or to
 * startLocation2Save, which starts the locator, waits for a result and stores it through saveInfo.
 * The preference file, holding time, address, latitude and longitude, is the only state the two
 * paths share. It is read and written through App.getContext(), while the stored context is only
 * handed to ExLocationUtils.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Location;

public class LocationManager {
    private Context context;
    /**
     * Lock object used for the second null check in getInstance.
     */
    private static Object obj=new Object();
    private static final String LOCATION = "user_location";
    private static final String TAG="LocationManager";
    /**
     * The single instance, created on the first getInstance call.
     */
    private static LocationManager instance=null;
    //将5分钟之内的定位都当作有效的位置
    private static final long TIME_INTERVAL = 5*60*1000;
    private LocationManager(Context context){
        this.context=context;
    }

    /**
     * The context passed on the first call is kept for the life of the instance; later calls
     * return that same instance and ignore their argument.
     */
    public static LocationManager getInstance(Context context){
        if(instance==null){
            synchronized (obj){
                if(instance==null){
                    instance=new LocationManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * The fix is saved before the caller is notified, so the next lookup within the window can
     * reuse it. On failure a log line is written and the caller's listener is told through onFail.
     */
    private void startLocation2Save(final ExLocationUtils.OnLocationSuccessListener locationSuccessListener){
        ExLocationUtils.getInstance(context).reset(false);
        ExLocationUtils.getInstance(context).startLocation(new ExLocationUtils.OnLocationSuccessListener() {
            @Override
            public void onLocationSuccess(Location location) {
                saveInfo(location);
                locationSuccessListener.onLocationSuccess(location);
            }
            @Override
            public void onFail() {
                Log.d(TAG,"onFail....");
                locationSuccessListener.onFail();
            }
        });
    }
    //查找最近的一次地理位置
    public void findLatelyLocation(final ExLocationUtils.OnLocationSuccessListener locationSuccessListener){
        SharedPreferences preferences=App.getContext().getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
        // A missing key reads as 0, which the check below treats as never having located.
        long time=preferences.getLong("time",0);
        if(time!=0){
            //判断这个时间，如果小于5分钟就使用这个，否则继续定位
            long limit=System.currentTimeMillis()-time;
            Log.d("kk","time:"+limit);
            // Example: a fix saved at T and checked at T+240000 ms gives limit 240000, which is
            // under 300000, so the cached fix is used; at 300000 ms or later a fresh lookup runs.
            if(limit<TIME_INTERVAL){
                //从sharepref拿一次数据回来
                getNearLocation(locationSuccessListener);
            }else{
                //如果超过了5分钟之后，就开始定位
                startLocation2Save(locationSuccessListener);
            }
        }else{
            //如果没定位过就开始定位
            startLocation2Save(locationSuccessListener);
        }

    }

    private void saveInfo(Location location){
        SharedPreferences locationPre=App.getContext().getSharedPreferences(LOCATION,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=locationPre.edit();
        //先清空信息
        editor.clear();
        //最新定位的时间
        long time= System.currentTimeMillis();
        // The save time is stored, not a time taken from the fix, so the five-minute window counts
        // from when the result was received.
        editor.putLong("time",time);
        editor.putString("address",location.getAddress());
        editor.putString("latitude", location.getLatitude());
        editor.putString("longitude",location.getLongitude());
        // commit writes synchronously, so a findLatelyLocation call made right after this sees the
        // new entry.
        editor.commit();
    }

    /**
     * Reached only when the saved time is inside the window; the stored time itself is not copied
     * into the Location.
     */
    private void getNearLocation(final ExLocationUtils.OnLocationSuccessListener locationSuccessListener){
        SharedPreferences locationPre=App.getContext().getSharedPreferences(LOCATION,Context.MODE_PRIVATE);
        long time =locationPre.getLong("time", 0);
        String address=locationPre.getString("address",null);
        String latitude=locationPre.getString("latitude",null);
        String longitude=locationPre.getString("longitude",null);
        // If any of the four values is missing, neither onLocationSuccess nor onFail is called, so
        // the caller gets no callback at all.
        if(time!=0&&address!=null&&latitude!=null&&longitude!=null){
            //判断有效性
            Location location=new Location();
            location.setAddress(address);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            locationSuccessListener.onLocationSuccess(location);
        }
    }
}
