/*
 * Hosts a full-screen camera preview and pushes it as an RTMP stream through a KSYStreamer built
 * in initSurfaceShow. Setup runs when the activity is prepared and again on every configuration
 * change. Each time it releases any previous streamer, swaps in a fresh preview surface, applies
 * rotation and a watermark, and starts the camera preview. The stream itself starts only when the
 * camera-init info callback arrives. Most streamer errors stop the stream and schedule a restart
 * three seconds later through a shared Handler. A flag toggled by the stop-video button keeps
 * audio-only mode in step across resume and reconfiguration.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.PushRtmpSurfaceView_JS;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * the fragment that previews the camera and pushes the stream
 */
@SuppressLint("ValidFragment")
public class PushRtmpFragment_JS extends BaseFragment implements View.OnClickListener {
    /**
     * Null until initSurfaceShow runs and again after onDestroy. It is replaced wholesale on each
     * setup rather than reconfigured, so the info callback and the reconnect runnable check it for
     * null.
     */
    private KSYStreamer mStreamer;
    /**
     * initSurfaceShow replaces this with a new instance, so the field, not the inflated layout,
     * holds the view currently bound to the streamer.
     */
    private PushRtmpSurfaceView_JS mSurfaceView;
    /**
     * Used only to delay reconnect attempts; its pending callback is removed in onDestroy.
     */
    private Handler mHandler = new Handler();
    private static String TAG = "pushrtmpdebug";
    private String mRtmpUrl;
    private ImageView stopVideo;
    private View mSwitchCamera;
    /**
     * Passed straight to setCameraFacing and flipped between 0 and 1 by switchCamera, so a rebuild
     * after rotation keeps the current facing. The value 1 also turns on front-camera mirroring.
     */
    private int mCameraId;
    private View mPushContainer;

    //public constructor
    public PushRtmpFragment_JS(String rtmpUrl, int cameraId) {
        // The URL is not checked here. A blank, whitespace-only or "null" value is rejected later,
        // when the activity is prepared and on configuration change.
        mRtmpUrl = rtmpUrl;

        mCameraId = cameraId;
        Log.e(TAG, "mRtmpUrl:" + mRtmpUrl);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // onClick tells the three controls apart by comparing view identity, so these fields must
        // keep referring to the views set up here.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.push_rtmp_js_layout, container, false);
        mSurfaceView = (PushRtmpSurfaceView_JS) root.findViewById(R.id.surface);
        Log.d("xgw2", "mSurfaceView");

        mSwitchCamera = root.findViewById(R.id.switch_cmr);
        stopVideo = (ImageView) root.findViewById(R.id.stopVideo);
        mPushContainer = root.findViewById(R.id.push_container);
        mPushContainer.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        stopVideo.setOnClickListener(this);
        return root;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected boolean isConsumeTouchEvent() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * switch camera between front and back
     */
    public void switchCamera() {
        // The facing id is flipped only when a streamer exists, so it follows the camera the
        // streamer actually uses. For example, 0 becomes 1 after one tap and returns to 0 after
        // two.
        if (null != mStreamer) {
            mStreamer.switchCamera();
            if (mCameraId == 0) {
                mCameraId = 1;
            } else {
                mCameraId = 0;
            }
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        /** create a new streamer**/
        if (mRtmpUrl == null || mRtmpUrl.trim().equals("") || mRtmpUrl.trim().equals("null")) {
            // With an unusable URL no streamer is created, so every later null check on mStreamer
            // skips its work.
            Toast.makeText(getActivity(), "服务器地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            initSurfaceShow();
        }
    }

    private void initSurfaceShow() {
        Log.d("xgw2", "initSurfaceShow");
        // Any previous streamer is torn down before a new one is built, so a configuration change
        // does not leave two streamers holding the camera.
        if (mStreamer != null) {
            mStreamer.stopStream();
            mStreamer.release();
            mStreamer.setOnInfoListener(null);
            mStreamer.setOnErrorListener(null);
            mStreamer = null;
        }
        mStreamer = new KSYStreamer(getActivity());
        mStreamer.setCameraFacing(mCameraId);
        /** set the url of remote RTMP server**/
        mStreamer.setUrl(mRtmpUrl);

        // Preview and encoding both run at 15 fps. Video bitrate is given as three kbps values,
        // and audio as 44 kbps.
        mStreamer.setPreviewFps(15);
        mStreamer.setTargetFps(15);
        mStreamer.setVideoKBitrate(600, 800, 200);

        mStreamer.setAudioKBitrate(44);
        mStreamer.setEncodeMethod(3);

        mStreamer.setPreviewResolution(1);
        mStreamer.setTargetResolution(1);

        // Mirroring is enabled only when mCameraId is 1, the same id passed to setCameraFacing
        // above.
        mStreamer.setFrontCameraMirror(mCameraId == 1);

        // Rotation is applied before the preview surface is attached and the preview starts, so
        // the streamer uses the current screen orientation.
        setRotateDegrees();


        if (mSurfaceView != null) {
            // replace the preview surface with a fresh one of the same size
            int w = mSurfaceView.getMeasuredWidth();
            int h = mSurfaceView.getMeasuredHeight();
            ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
            parent.removeView(mSurfaceView);
            mSurfaceView = new PushRtmpSurfaceView_JS(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(layoutParams);
            parent.addView(mSurfaceView);
            // Measured sizes are 0 before the first layout pass. The fixed size is therefore
            // applied only when the old view had already been laid out; otherwise the new surface
            // simply fills its parent.
            if (w > 0 && h > 0) {
                mSurfaceView.getHolder().setFixedSize(w, h);
            }
        }

        /** add a surfaceview to preview**/
        mStreamer.setDisplayPreview(mSurfaceView);

        /**
         * the use of beauty filters at buffer images
         */
        mStreamer.setEnableImgBufBeauty(true);


        // When an image filter reports an error, the filter manager is reset to filter 0 on the
        // streamer's GL render.
        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgTexFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int error) {
                mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 0);
            }
        });



        /** streamer info status callback **/
        mStreamer.setOnInfoListener(mOnInfoListener);

        /** streamer error status callback **/
        mStreamer.setOnErrorListener(mOnErrorListener);


        // The watermark is configured before the preview starts.
        showWater();

        // Starting the preview leads to info code 1000, whose handler starts the stream; the
        // stream is not started directly here.
        mStreamer.startCameraPreview();

    }

    private void showWater() {


        // Any current watermark is hidden first, so each call sets the logo from scratch.
        mStreamer.hideWaterMarkLogo();


        File file = null;
        // The file name depends on the activity type and is also the asset name that saveClassLogo
        // reads, so the two must match.
        if (BaseActivity.isHanWangType(getActivity()))
            file = new File(getActivity().getCacheDir(), "icon_hanwang_water.png");
        else
            file = new File(getActivity().getCacheDir(), "icon_class_water.png");
        // The asset is copied into the cache directory only when the file is absent; later calls
        // reuse the cached copy.
        if (!file.exists()) {
            saveClassLogo(file);
        }
        // Tablets get 0.5 and 0.08 as the third and fourth arguments in either orientation. Phones
        // get 0.3 and 0.12 in landscape and 0.5 and 0.08 in portrait.
        boolean isPad = ScreenUtils.isTablet(getActivity());
        if (isPad) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, isPad ? 0.5f : 0.3f, isPad ? 0.08f : 0.12f, 0.9f);
            } else {
                mStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, isPad ? 0.5f : 0.3f, isPad ? 0.08f : 0.12f, 0.9f);
            }

        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.3f, 0.12f, 0.9f);
            } else {
                mStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);

            }

        }

    }

    private void saveClassLogo(File file) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = getActivity().getAssets().open(file.getName());
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer, 0, is.available());
            fos.write(buffer, 0, buffer.length);
        } catch (IOException e) {
            // IO failures are only printed. Both streams are closed in finally wherever the
            // failure happened.
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //dealing info event callback message
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            // Info codes are matched as raw ints and named by the log text in each branch.
            switch (what) {
                case 0: {
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    ToastUtils.getInstance(getActivity()).show("已连接到服务器");
                }
                break;
                case 1000: {
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    // This is where the stream first starts, once the camera has finished
                    // initialising; it is skipped if the streamer is null.
                    if (mStreamer != null)

                    mStreamer.startStream();
                }
                break;
                case 3001: {
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    //网络状况差
                }
                break;
                case 3002: {
                    // msg1 is divided by 1000 for logging; for example, a msg1 of 800000 is logged
                    // as 800kbps.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    //网络状况好提高清晰度
                    ToastUtils.getInstance(getActivity()).show("网络状况好，提高清晰度");
                }
                break;
                case 3003: {
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    //网络状况不好，降低清晰度
                    ToastUtils.getInstance(getActivity()).show("网络状况不好，降低清晰度");
                }
                break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    //dealing error event callback message
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs; the second switch below decides recovery.
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
            }
            // Four camera and audio-recorder codes are ignored, and the camera-server-died code
            // only stops the preview. Every other code stops the stream and schedules a reconnect,
            // including connect, publish, DNS and encoder errors and AV async.
            switch (what) {
                case -2001:
                case -2002:
                case -2005:
                case -2003:
                    break;
                case -2006:
                    mStreamer.stopCameraPreview();
                    break;
                default:
                    mStreamer.stopStream();
                    reconnect();
                    break;
            }
        }
    };
    //avoid retry immediately , we restart mediastream by handler
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // The streamer may have been released and nulled during the delay, so it is checked
            // again before restarting.
            if (mStreamer != null) {
                ToastUtils.getInstance(getActivity()).show("重连服务器!");
                mStreamer.startStream();
            }
        }
    };

    //when error happen, we should restart
    private void reconnect() {
        // Removing the runnable first leaves at most one pending retry. A burst of errors
        // therefore yields a single restart, 3000 ms after the last error.
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 3000);
    }


    /**
     * True after the stop-video button switches output to audio only. onResume and
     * onConfigurationChanged reapply setAudioOnly from it.
     */
    private boolean isNeedCamera;
    /**
     * Cleared by onPause when App reports isStartPlanActivity. The streamer is then left running,
     * and the next onResume skips restoring it.
     */
    private boolean isCanResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isCanResume) {
            if (mStreamer != null) {
                mStreamer.onResume();
                mStreamer.startCameraPreview();
                // Audio-only is first cleared and then set from isNeedCamera, so the final mode
                // always matches the flag.
                mStreamer.setAudioOnly(false);
                if (isNeedCamera) {
                    mStreamer.setAudioOnly(true);
                } else {
                    mStreamer.setAudioOnly(false);
                }
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // If isStartPlanActivity is true, preview and stream are left running. Otherwise the
        // streamer is paused, the preview stopped and the output switched to audio only.
        if (App.getInstance(App.getContext()).isStartPlanActivity()) {
            isCanResume = false;
        } else {
            if (mStreamer != null) {
                isCanResume = true;
                mStreamer.onPause();
                mStreamer.stopCameraPreview();
                mStreamer.setAudioOnly(true);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stream stops before the preview and the release comes last. Nulling the field lets
        // the callbacks see there is no streamer.
        if (null != mStreamer) {
            mStreamer.stopStream();
            mStreamer.stopCameraPreview();
            mStreamer.release();
            mStreamer = null;
        }
        // Removes any pending retry so it cannot fire after the fragment is destroyed.
        mHandler.removeCallbacks(reconnectRunnable);
    }

    @Override
    public void onClick(View v) {
        if (v == mSwitchCamera) {
            switchCamera();
        } else if (v == stopVideo) {

            // The streamer's mode changes only while it is recording. Otherwise just the icon and
            // flag change, and the flag takes effect at the next onResume or configuration change.
            if (!isNeedCamera) {
                if (mStreamer != null && mStreamer.isRecording()) {
                    mStreamer.setAudioOnly(true);
                }
                stopVideo.setImageResource(R.drawable.icon_rtmp_close_);
                isNeedCamera = true;
            } else {
                if (mStreamer != null && mStreamer.isRecording()) {
                    mStreamer.setAudioOnly(false);
                }
                stopVideo.setImageResource(R.drawable.icon_rtmp_open);
                isNeedCamera = false;
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change rebuilds the whole streamer with the new rotation and a new
        // surface. It then reapplies the audio-only flag, which the new streamer has not been
        // given.
        if (mRtmpUrl == null || mRtmpUrl.trim().equals("") || mRtmpUrl.trim().equals("null")) {
            return;
        }
        initSurfaceShow();
        if (isNeedCamera) {
            mStreamer.setAudioOnly(true);
        } else {
            mStreamer.setAudioOnly(false);
        }

    }

    private void setRotateDegrees() {
        if (null != mStreamer) {
            int degrees = 0;
            // screen rotation degrees relative to nature angle
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_0) {
                degrees = 0;
                mStreamer.setRotateDegrees(degrees);
            } else if (rotation == Surface.ROTATION_90) {
                degrees = 90;
                mStreamer.setRotateDegrees(degrees);
            } else if (rotation == Surface.ROTATION_180) {
                degrees = 180;
                mStreamer.setRotateDegrees(degrees);
            } else if (rotation == Surface.ROTATION_270) {
                degrees = 270;
                mStreamer.setRotateDegrees(degrees);
            }
        }
    }
}
