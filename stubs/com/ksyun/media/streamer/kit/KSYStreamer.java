// Stand-in for the Kingsoft Cloud (KSY) RTMP streamer SDK (com.ksyun.media.streamer.kit), a native
// camera capture, encoder and RTMP push engine that can't be had here: a plain stand-in with only the
// members the app uses. Starting the camera preview ends in the SDK's "camera start failed" error on
// the OnErrorListener (there is no camera engine), so the camera never reports ready and no stream
// is pushed.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {
    /** The SDK's KSY_STREAMER_CAMERA_ERROR_START_FAILED. */
    private static final int CAMERA_ERROR_START_FAILED = -2002;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private final GLRender glRender = new GLRender();
    private OnErrorListener onErrorListener;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initVideoBitrate, int maxVideoBitrate, int minVideoBitrate) {
    }

    public void setAudioKBitrate(int audioBitrate) {
    }

    public void setEncodeMethod(int encodeMethod) {
    }

    public void setPreviewResolution(int idx) {
    }

    public void setTargetResolution(int idx) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setDisplayPreview(SurfaceView surfaceView) {
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    /** No info event (stream opened, camera ready ...) arises without an engine. */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
    }

    public void hideWaterMarkLogo() {
    }

    public void startCameraPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(CAMERA_ERROR_START_FAILED, 0, 0);
                }
            }
        });
    }

    public void stopCameraPreview() {
    }

    /** Nothing to push without a captured camera stream: the push does not start. */
    public boolean startStream() {
        return false;
    }

    public boolean stopStream() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public void setAudioOnly(boolean audioOnly) {
    }

    public void switchCamera() {
    }

    public void setCameraFacing(int facing) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        onErrorListener = null;
    }
}
