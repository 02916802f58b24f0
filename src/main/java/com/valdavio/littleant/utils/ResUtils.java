/*
 * Looks up strings and colours by resource id through the application context, returning an empty
 * string or 0 for id 0.
 */
package com.valdavio.littleant.utils;

import com.valdavio.littleant.App;

public class ResUtils {
    private ResUtils() {
        throw new UnsupportedOperationException("!!!");
    }

    public static String getString(int strId) {
        String str = "";
        // An id of 0 returns "" without a lookup, so an unset id is not looked up.
        if (strId != 0)
            str = App.getContext().getResources().getString(strId);
        return str;
    }

    public static int getColor(int colorId){
        int tempColor=0;
        if(colorId!=0){
            // The single-argument getColor ignores the theme; id 0 gives 0, which is fully
            // transparent black.
            tempColor=App.getContext().getResources().getColor(colorId);
        }
        return tempColor;
    }
}
