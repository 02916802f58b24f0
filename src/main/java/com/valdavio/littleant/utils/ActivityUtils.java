package com.valdavio.littleant.utils;

import android.app.Activity;
import android.os.Build;

import com.valdavio.littleant.base.BaseActivity;

/**
 * 判断界面是否已经销毁。
 */
public class ActivityUtils {

    private static ActivityUtils sInstance = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return sInstance;
    }

    /**
     * The app's own screens answer through BaseActivity.isDead. Any other activity counts as dead
     * once destroyed (API 17 and up) or, on older systems, once finishing.
     */
    public boolean isDead(Activity activity) {
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isDead();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return activity.isFinishing();
    }
}
