package com.valdavio.littleant.ksyrecordscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Pushes the device screen to an RTMP URL. Screen capture and the RTMP encoder are a native
 * streaming engine that this build does not have: the encoder settings are accepted and have no
 * effect, and startStream reports KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED (-2007) to the error
 * listener instead of streaming. No stream info is ever made up.
 */
public class KSYScreenStreamer {
    private static final String TAG = "KSYScreenStreamer";
    /**
     * Error code for "screen recording is not supported"; the services do not retry on it.
     */
    public static final int KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED = -2007;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUrl;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    public KSYScreenStreamer(Context context) {
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
    }

    public void setAudioKBitrate(int audioKBitrate) {
    }

    public void setEncodeMethod(int encodeMethod) {
    }

    public void setIsLandspace(boolean isLandspace) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
    }

    public void hideWaterMarkLogo() {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    /**
     * Nothing is pushed; the error listener hears -2007 on the main thread.
     */
    public void startStream() {
        Log.d(TAG, "startStream " + mUrl + ": screen streaming is not available");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED, 0, 0);
                }
            }
        });
    }

    public void stopStream() {
    }

    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
        mOnErrorListener = null;
        mOnInfoListener = null;
    }
}
