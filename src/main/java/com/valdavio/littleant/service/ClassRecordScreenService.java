/*
 * Android service that pushes a screen-capture stream to a URL passed as the "mid" extra, using
 * KSYScreenStreamer, and keeps it running. onStartCommand reacts to "stop" and "start" extras; a
 * start builds and configures the streamer once (URL, resolution, frame rate, bitrates,
 * orientation, watermark) and then starts it. Error callbacks, except the three codes logged as
 * audio-recorder or screen-record failures, stop the stream and schedule a retry 3 seconds later
 * on the main-thread handler. The counter num tracks attempts, is reset by a successful open and
 * ends the service at 40. Bound clients reach the service object through RecorderBinder.
 */
package com.valdavio.littleant.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valdavio.littleant.App;
import com.valdavio.littleant.ksyrecordscreen.KSYScreenStreamer;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassRecordScreenService extends Service {


    private static final String TAG = "classRecord";
    private KSYScreenStreamer mScreenStreamer;
    /**
     * Logs each error code under the name it is given here, then decides whether to retry. Code
     * -2008 is not logged at all but still falls into the reconnect branch below.
     */
    private KSYScreenStreamer.OnErrorListener mOnErrorListener = new KSYScreenStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2008:
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;

                case -2007:
                    Log.d(TAG, "KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED");

                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;

                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;


                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            // recording errors are not retried, everything else reconnects
            switch (what) {
                case -2005:
                case -2007:
                case -2003:
                    break;

                default:
                    // This is the streamer's own stopStream, not this service's, so the streamer
                    // object survives and the scheduled retry can call startStream on it.
                    mScreenStreamer.stopStream();
                    reconnect();
                    break;
            }
        }
    };
    private Handler mHandler = new Handler();
    /**
     * Number of reconnect attempts since the last successful open; set back to 0 by info code 0.
     */
    private int num;
    private KSYScreenStreamer.OnInfoListener mOnInfoListener = new KSYScreenStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    num = 0;
                    ToastUtils.getInstance(InnerAPI.context).show("已连接到服务器");

                    break;

                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;

                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    break;

                case 3002:
                    // msg1 is divided by 1000 for the kbps label, e.g. 800000 is logged as 800.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };
    /**
     * Runs on mHandler after the 3-second delay. Each run increments num, and the 40th one
     * releases the streamer and stops the service instead of retrying. If the streamer has already
     * been released, the run does nothing and num is not advanced.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {


            if (mScreenStreamer != null) {
                num++;
                // give up after 40 attempts
                if (num == 40) {
                    stopStream();
                    stopSelf();
                    ToastUtils.getInstance(InnerAPI.context).show("连接超时.....!");
                } else {

                    ToastUtils.getInstance(App.getContext()).show("重连服务器!");
                    mScreenStreamer.startStream();
                }


            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder object, but each one returns this same service instance.
        return new RecorderBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a START_STICKY service with a null intent, and that case stops the
        // service.
        if (intent != null) {
            Log.d("xgw2", "onstartCommand");
            // "stop" is checked first, so it wins when both extras are true.
            if(intent.getBooleanExtra("stop",false)){
                stopStream();
                stopSelf();
            }else if(intent.getBooleanExtra("start",false)){
            String mid = intent.getStringExtra("mid");
            if ("".equals(mid)) {
                stopSelf();
            }
            // While a streamer exists, later start commands restart it with its URL and ignore a
            // new mid. After a stop it is released and forgotten, so the next start makes a new one.
            if (mScreenStreamer == null) {
                // initKsyStream leaves mScreenStreamer null for an empty or missing URL, hence the
                // second null check.
                initKsyStream(mid);
                if (mScreenStreamer != null) {
                    mScreenStreamer.startStream();
                }
            } else {
                mScreenStreamer.startStream();
            }
            }
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * 推流初始化操作
     *
     * @param pushPath 推流地址
     */
    private void initKsyStream(final String pushPath) {

        // Without a URL no streamer is created, so onStartCommand skips startStream for this call.
        if (pushPath == null || "".equals(pushPath)) {
            return;
        }
            mScreenStreamer = new KSYScreenStreamer(getApplicationContext());

        mScreenStreamer.setUrl(pushPath);

        //设置推流最大分辨率
        mScreenStreamer.setTargetResolution(1200, 0);
        //设置推流添加的帧率
        mScreenStreamer.setTargetFps(15.0f);

        //设置初始码率
        mScreenStreamer.setVideoKBitrate(600, 800, 200);

        mScreenStreamer.setAudioKBitrate(44);


        mScreenStreamer.setEncodeMethod(3);

        // On tablets the landscape flag follows the current orientation; on phones it is false in
        // both branches.
        if (App.isTablet(App.getContext())) {
            if (isScreenChange()) {
                mScreenStreamer.setIsLandspace(true);
            } else {

                mScreenStreamer.setIsLandspace(false);
            }
        } else {

            if (isScreenChange()) {
                mScreenStreamer.setIsLandspace(false);
            } else {
                mScreenStreamer.setIsLandspace(false);
            }
        }


        // Listeners are attached before onStartCommand calls startStream, so the first open result
        // and any early errors reach the handlers above.
        mScreenStreamer.setEnableStreamStatModule(true);
        mScreenStreamer.setOnInfoListener(mOnInfoListener);
        mScreenStreamer.setOnErrorListener(mOnErrorListener);

        showWater();
    }


    /**
     * Copies the asset that has the same file name as the target into that file, reading
     * available() bytes in one call into memory. IOExceptions are only printed, so the file can
     * end up missing or partly written.
     */
    private void saveClassLogo(File file) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = InnerAPI.context.getAssets().open(file.getName());
            os = new FileOutputStream(file);
            byte[] bytes = new byte[is.available()];
            is.read(bytes, 0, is.available());
            os.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The asset is copied into the cache directory only when the file is absent, so later calls
     * reuse the cached copy. Among the watermark calls only the landscape phone case passes
     * different last values (0.3f, 0.12f instead of 0.5f, 0.08f).
     */
    private void showWater() {
        //show water
        mScreenStreamer.hideWaterMarkLogo();
        File file = new File(InnerAPI.context.getCacheDir(), "icon_class_water.png");
        if (!file.exists()) {
                saveClassLogo(file);
        }

        boolean isTablet = ScreenUtils.isTablet(getApplicationContext());

        if (isTablet) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mScreenStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            } else {
                mScreenStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mScreenStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.3f, 0.12f, 0.9f);
            } else {
                mScreenStreamer.showWaterMarkLogo(file.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            }
        }
    }

    /**
     * Removing before posting keeps at most one retry pending, so a burst of errors leads to a
     * single attempt 3 seconds after the last one.
     */
    private void reconnect() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 3000);
    }


    /**
     * 停止推流
     */
    public void stopStream() {
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
            mScreenStreamer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is not cleared here; pending retries are removed next so the runnable cannot
        // fire after the service is destroyed.
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
        }
        if (reconnectRunnable != null) {
            mHandler.removeCallbacks(reconnectRunnable);

        }
    }

    /**
     * Returns true when the current resource configuration is landscape; initKsyStream uses this
     * to choose the stream orientation.
     */
    public boolean isScreenChange() {

      Configuration  mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Gives a bound component direct access to the service, e.g. to call stopStream.
     */
    public class RecorderBinder extends Binder {

        public ClassRecordScreenService getService() {
            return ClassRecordScreenService.this;
        }
    }
}
