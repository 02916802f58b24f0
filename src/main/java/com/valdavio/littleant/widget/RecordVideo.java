package com.valdavio.littleant.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 小视频录制区：相机预览加 MediaRecorder 录制，最长 10 秒，录到的 mp4 放在应用的外部缓存目录。
 */
public class RecordVideo extends FrameLayout implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {
    private static final String TAG = "RecordVideo";
    /**
     * Longest take in milliseconds; the recording stops by itself there.
     */
    private static final int RECORD_MAX_TIME = 10 * 1000;
    private static final int PROGRESS_STEP = 100;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSurfaceReady;
    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mMediaRecorder;
    private File mRecordFile;
    private boolean mIsRecord;
    private int mTimeCount;
    private OnRecordFinishListener mOnRecordFinishListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnRecordFinishListener {
        void onRecordFinish();

        void onProgress(int progress);
    }

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeCount += PROGRESS_STEP;
            if (mOnRecordFinishListener != null) {
                mOnRecordFinishListener.onProgress(mTimeCount);
            }
            if (mTimeCount >= RECORD_MAX_TIME) {
                stopRecord();
                if (mOnRecordFinishListener != null) {
                    mOnRecordFinishListener.onRecordFinish();
                }
            } else {
                mHandler.postDelayed(this, PROGRESS_STEP);
            }
        }
    };

    public RecordVideo(Context context) {
        this(context, null);
    }

    public RecordVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        freeCameraResource();
    }

    /**
     * Opens the camera and starts the preview. Until the surface exists this waits, and
     * surfaceCreated calls it again.
     */
    public void initCamera() {
        if (!mSurfaceReady) {
            return;
        }
        try {
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
                setCameraParams();
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "initCamera", e);
            freeCameraResource();
        }
    }

    private void setCameraParams() {
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(params);
    }

    public void freeCameraResource() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Switches between the back and the front camera.
     */
    public void switchCamera() {
        if (mIsRecord) {
            return;
        }
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        freeCameraResource();
        initCamera();
    }

    /**
     * Starts a take. The listener hears the elapsed milliseconds every 100 ms and the end when the
     * longest take is reached.
     */
    public void record(OnRecordFinishListener listener) {
        if (mIsRecord) {
            return;
        }
        mOnRecordFinishListener = listener;
        mTimeCount = 0;
        try {
            if (mCamera == null) {
                initCamera();
            }
            mRecordFile = new File(getContext().getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            initRecorder();
            mMediaRecorder.start();
            mIsRecord = true;
            mHandler.postDelayed(mProgressRunnable, PROGRESS_STEP);
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            releaseRecord();
        }
    }

    private void initRecorder() throws IOException {
        mMediaRecorder = new MediaRecorder();
        if (mCamera != null) {
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
        }
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The picture is turned upright the same way as the preview; the front camera is mirrored.
        mMediaRecorder.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
    }

    /**
     * Ends the take; the file stays in place.
     */
    public void stopRecord() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no data was written yet, e.g. a take of a few milliseconds.
                Log.e(TAG, "stopRecord", e);
            }
        }
        releaseRecord();
    }

    private void releaseRecord() {
        mIsRecord = false;
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "lock", e);
            }
        }
    }

    /**
     * Stops a running take and releases the recorder.
     */
    public void stop() {
        stopRecord();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "MediaRecorder error " + what + " " + extra);
        stopRecord();
    }

    public boolean getIsRecord() {
        return mIsRecord;
    }

    public int getTimeCount() {
        return mTimeCount;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }
}
