/*
 * Wraps one Volley request queue built from the given context; callers add requests through
 * getRequestQueue and halt it with stop.
 */
package com.valdavio.littleant.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtils {
    private RequestQueue mJsonQueue;

    public VolleyUtils(Context context){
        mJsonQueue = Volley.newRequestQueue(context);
    }


    public void stop(){
        mJsonQueue.stop();
    }

    public RequestQueue getRequestQueue(){

        return mJsonQueue;
    }

}
