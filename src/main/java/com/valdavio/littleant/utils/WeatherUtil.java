/*
 * Fetches a weather forecast from the AMap weather REST API for a city code and parses the JSON
 * reply. One shared instance holds the context, the city code and the listener. Callers set the
 * city code, and optionally a listener, before calling request. request builds the URL, queues a
 * GET string request on the app's shared Volley queue, and hands the body to parseJson. Network
 * errors are passed to the listener's onError.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.CastsWeather;
import com.valdavio.littleant.modle.Frecasts;

import java.util.List;

public class WeatherUtil {

    /**
     * Only the first caller's context is kept; contexts passed to later getInstance calls are
     * ignored.
     */
    private static WeatherUtil instance;
    private Context context;

    /**
     * Empty until setCityCode is called, in which case the URL carries "city=" with no value.
     */
    private String cityCode = "";
    private static final String WEATHER_API = "http://restapi.amap.com/v3/weather/weatherInfo?";
    private static final String OUT_PUT = "output=JSON";
    private static final String EXTENSIONS = "extensions=all";

    /**
     * Lock object for the double-checked creation in getInstance.
     */
    private static Object obj = new Object();

    private WeatherUtil(Context context) {

        this.context = context;


    }

    public static WeatherUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new WeatherUtil(context);
                }
            }
        }
        return instance;
    }


    private String generateParams() {

        String key = context.getString(R.string.weather_key);

        String keyParams = "key=" + key;

        String cityParams = "city=" + cityCode;
        // With city code C this yields the base URL followed by
        // city=C&key=<weather_key>&extensions=all&output=JSON. extensions=all asks for forecast
        // data, which is why parseJson reads a forecasts array.
        return WEATHER_API + cityParams + "&" + keyParams + "&" + EXTENSIONS + "&" + OUT_PUT;
    }

    public void setCityCode(String cityCode) {

        this.cityCode = cityCode;
    }

    public void request() {

        String url = generateParams();

        // Reuses the app-wide queue rather than creating a new queue for each request.
        VolleyUtils volleyUtils = App.getInstance().getVolleyUtils();
        RequestQueue requestQueue = volleyUtils.getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("kk", "onResponse: " + response);

                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the message text reaches the listener, and it may be null for errors that
                // carry no message.
                deliverError(error.getMessage());
            }
        });


        requestQueue.add(request);
    }

    private void parseJson(String response) {

        JSONObject jsonObject = JSON.parseObject(response);
        // Replies without a status key are ignored, and only status "1" is parsed further.
        if(jsonObject.containsKey("status")){
            String status = jsonObject.getString("status");
            if("1".equals(status)){
                JSONArray forecasts =jsonObject.getJSONArray("forecasts");
                List<Frecasts> castsWeathers = JSON.parseArray(forecasts.toJSONString(),Frecasts.class);

                Log.d("kk", "parseJson: " + castsWeathers.size());
                // Returning early on an empty list keeps get(0) from throwing.
                if (castsWeathers.isEmpty()) {
                    return;
                }
                Frecasts frecasts = castsWeathers.get(0);
                List<CastsWeather> casts = frecasts.getCasts();

                Log.d("kk", "parseJson: "+casts.size());




            }else if("2".equals(status)){

            }
        }

    }

    private void deliverResponse() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void deliverError(String msg) {

        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * Set through setOnRequestListener; while it is null, outcomes are dropped.
     */
    private OnRequestListener listener;

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onSuccess();

        void onError(String msg);
    }

}
