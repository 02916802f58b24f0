/*
 * Reads the current configuration to tell whether the screen is in landscape and whether the
 * device has a large screen.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {
    private ScreenUtils() {
        throw new UnsupportedOperationException("");
    }

    /**
     * 判断是否是横向
     *
     * @param con context
     * @return true：表示app已经横向
     */
    public static boolean isScreenChange(Context con) {
        Configuration mConfiguration = con.getResources().getConfiguration();
        int ori = mConfiguration.orientation; // 获取屏幕方向
        // Only landscape returns true; portrait, square and undefined orientations all return
        // false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为Pad
     *
     * @param context context
     * @return true：表示设备为Pad，false：为手机
     */
    public static boolean isTablet(Context context) {
        // The size bits of screenLayout are compared as numbers, so both large and xlarge screens
        // count as tablets, while small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
