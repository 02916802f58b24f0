package com.valdavio.littleant.utils;

import android.hardware.Camera;

/**
 * 摄像头相关判断。
 */
public class CameraUtil {

    /**
     * True when the device has a front-facing camera.
     */
    public static boolean isSupportFrontCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
