package com.valdavio.littleant.modle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器的两种用途：晃动足够快时通知 OnShakeListener（摇一摇）；
 * 手机拿稳一段时间后通知 OnTakePhotoListener 拍一张（拿稳期间每隔一段时间一次）。
 */
public class SensorManagerHelper implements SensorEventListener {

    /**
     * Speed threshold of the shake, in (m/s²) per 10 ms between readings.
     */
    private static final int SHAKE_SPEED_THRESHOLD = 5000;
    /**
     * Readings closer together than this many milliseconds are skipped.
     */
    private static final int MIN_INTERVAL_MS = 50;
    /**
     * Below this speed the phone counts as held still.
     */
    private static final int STILL_SPEED_THRESHOLD = 500;
    /**
     * How long the phone must be still before a photo, and the least time between two photos.
     */
    private static final int STILL_TIME_MS = 1000;
    private static final int PHOTO_INTERVAL_MS = 2000;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private OnTakePhotoListener onTakePhotoListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private long lastMoveTime;
    private long lastPhotoTime;

    /**
     * Starts listening to the accelerometer at once; stop() ends it.
     */
    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    /**
     * Listens again after stop(); a device without an accelerometer never reports a shake.
     */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        onTakePhotoListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < MIN_INTERVAL_MS) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SHAKE_SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
        if (speed >= STILL_SPEED_THRESHOLD || lastMoveTime == 0) {
            lastMoveTime = currentUpdateTime;
        } else if (currentUpdateTime - lastMoveTime >= STILL_TIME_MS
                && currentUpdateTime - lastPhotoTime >= PHOTO_INTERVAL_MS && onTakePhotoListener != null) {
            lastPhotoTime = currentUpdateTime;
            onTakePhotoListener.onTakePhotoListener();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }

    public interface OnTakePhotoListener {
        void onTakePhotoListener();
    }
}
