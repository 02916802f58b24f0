/*
 * Streams the device screen to the URL given in a start command, shows an ongoing notification
 * while recording and retries the connection after stream errors. onStartCommand is the entry
 * point: a start intent builds the streamer through initKsyStream and showWater, then
 * initNotificationBar, which also starts the stream. The two listeners feed results back: errors
 * schedule reconnectRunnable on mHandler, and a successful open resets the shared retry counter
 * num. The service stops itself after too many failed retries, or on a stop intent. stopStream
 * releases the streamer and nulls it, so the next start builds a new one.
 */
package com.valdavio.littleant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.ksyrecordscreen.KSYScreenStreamer;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecordScreenService extends Service {
    private static final String TAG = "record";
    private KSYScreenStreamer mScreenStreamer;
    /**
     * Notification id used by notify; removal goes through cancelAll instead, which clears every
     * notification the app has posted.
     */
    private int NOTIFICATION_RECORD = 10;
    /**
     * Counts reconnect attempts since the last successful open; onInfo code 0 resets it and
     * reconnectRunnable gives up when it reaches 40.
     */
    private int num;

    /**
     * The first switch only logs, by the name matching each code; code -2008 is silent and unknown
     * codes are dumped raw. The second switch decides whether to retry.
     */
    private KSYScreenStreamer.OnErrorListener mOnErrorListener = new KSYScreenStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2008:
                    break;
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -2007:
                    Log.d(TAG, "KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
            }
            // Screen-record and audio-recorder errors are not retried; all others trigger a reconnect
            switch (what) {
                case -2007:
                case -2003:
                case -2005:
                    break;
                default:
                    // Stops the streamer's own stream, not this service's stopStream, so the
                    // streamer survives for reconnectRunnable to restart.
                    mScreenStreamer.stopStream();
                    reconnect();
                    break;
            }
        }
    };

    /**
     * Created with the service on the thread that builds it, so reconnectRunnable runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    private KSYScreenStreamer.OnInfoListener mOnInfoListener = new KSYScreenStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    // msg1 arrives in bps and is shown in kbps, e.g. 800000 / 1000 logs 800kbps.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    break;
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    // A successful open clears the retry count, so the 40-attempt limit applies to
                    // consecutive failures only.
                    num = 0;
                    ToastUtils.getInstance(InnerAPI.context).show("已连接到服务器");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder; all of them hand out this same service instance.
        return new RecorderBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Always returns START_STICKY, so the system may restart the service with a null intent; that
     * case is handled by cancelling notifications and stopping.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("xgw2", "onstartCommand");
            // A stop extra takes priority over start when both are set.
            if (intent.getBooleanExtra("stop", false)) {
                stopStream();
                Intent recordScreen = new Intent("recordScreen");
                stopService(recordScreen);
            } else if (intent.getBooleanExtra("start", false)) {
                String mid = intent.getStringExtra("mid");
                // Only an empty string stops here; a null mid is passed on to setUrl.
                if ("".equals(mid)) {
                    Intent recordScreen = new Intent("recordScreen");
                    stopService(recordScreen);
                    return Service.START_STICKY;
                }
                // A first start builds the streamer and notification; after stopStream has nulled
                // it, the next start builds both again. Otherwise the existing streamer is simply
                // restarted.
                if (mScreenStreamer == null) {
                    initKsyStream(mid);
                    initNotificationBar();
                } else {
                    mScreenStreamer.startStream();
                }
            }
        } else {
            NotificationManager notificationMamager = (NotificationManager) InnerAPI.context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationMamager.cancelAll();
            Intent recordScreen = new Intent("recordScreen");
            stopService(recordScreen);

        }
        return Service.START_STICKY;
    }

    /**
     * Only configures the streamer; the stream itself starts in initNotificationBar. The width is
     * fixed at 1200 with 0 for the height, and landscape is chosen by whether App reports a
     * tablet.
     */
    private void initKsyStream(String mid) {
        mScreenStreamer = new KSYScreenStreamer(getApplicationContext());
        mScreenStreamer.setUrl(mid);
        mScreenStreamer.setTargetResolution(1200, 0);
        mScreenStreamer.setTargetFps(15);
        mScreenStreamer.setVideoKBitrate(600, 800, 200);
        mScreenStreamer.setAudioKBitrate(44);
        mScreenStreamer.setEncodeMethod(3);
        if (App.isTablet(App.getContext())) {
            mScreenStreamer.setIsLandspace(true);

        } else {
            mScreenStreamer.setIsLandspace(false);
        }

        mScreenStreamer.setEnableStreamStatModule(true);
        mScreenStreamer.setOnInfoListener(mOnInfoListener);
        mScreenStreamer.setOnErrorListener(mOnErrorListener);
        // The watermark is applied last, after the listeners are attached.
        showWater();
    }

    /**
     * Copies the asset whose name equals file's name into file in one read, with the buffer sized
     * by available(). IO errors are only printed, so showWater goes on with the path either way.
     */
    private void saveClassLogo(File file) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = InnerAPI.context.getAssets().open(file.getName());
            out = new FileOutputStream(file);
            byte[] buf = new byte[in.available()];
            in.read(buf, 0, in.available());
            out.write(buf, 0, buf.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides any previous logo before showing a new one. The asset is copied to the cache only when
     * the file is absent, so later calls reuse it. The orientation is read at call time.
     */
    private void showWater() {
        mScreenStreamer.hideWaterMarkLogo();
        File file = new File(InnerAPI.context.getCacheDir(), "icon_class_water.png");
        if (!file.exists()) {
            saveClassLogo(file);
        }
        boolean isTablet = ScreenUtils.isTablet(getApplicationContext());
        if (isTablet) {

            // Both tablet branches pass identical arguments; among phones only landscape differs,
            // passing 0.3f and 0.12f where every other case passes 0.5f and 0.08f.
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
     * Public and called from onStartCommand on first start; it starts the stream before posting
     * the notification, so the stream runs even if building the notification fails.
     */
    @SuppressWarnings("deprecation")
    public void initNotificationBar() {
        mScreenStreamer.startStream();
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.icon_notification_logo, "正在录制微课", when);
        RemoteViews contentView = new RemoteViews(App.getContext().getPackageName(), R.layout.notification_record);
        contentView.setImageViewResource(R.id.image, R.drawable.icon_circle_logo_);
        notification.contentView = contentView;
        contentView.setTextViewText(R.id.title, "小蚂蚁移动教学");
        // The chronometer counts up from the moment the notification is built, as elapsed
        // recording time.
        contentView.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), "正在录制微课 :(%s)", true);
        contentView.setImageViewResource(R.id.stop, R.drawable.icon_record_screen);
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent intent = null;
        try {
            intent = new Intent(InnerAPI.context, Class.forName("com.valdavio.littleant.MainActivity"));
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        Intent intentStop = null;
        try {
            intentStop = new Intent(InnerAPI.context, Class.forName("com.valdavio.littleant.MainActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The stop button reopens MainActivity with stop and the build time as extras, rather than
        // sending them to this service directly.
        intentStop.putExtra("stop", true);
        intentStop.putExtra("time", when);
        // Both pending intents target MainActivity, so the distinct request codes 0 and 1 keep
        // them from resolving to one PendingIntent, since extras are ignored when matching.
        // FLAG_CANCEL_CURRENT replaces any older stop intent with these extras.
        PendingIntent pendingIntentStop = PendingIntent.getActivity(InnerAPI.context, 0, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.stop, pendingIntentStop);
        PendingIntent pendingIntent = PendingIntent.getActivity(InnerAPI.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(ns);
        mNotificationManager.notify(NOTIFICATION_RECORD, notification);

    }

    /**
     * Removing before posting keeps at most one retry pending, so a burst of errors yields one
     * attempt 3000 ms after the last error.
     */
    private void reconnect() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 3000);
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // A null streamer means stopStream already ran, so a retry still queued from before
            // does nothing.
            if (mScreenStreamer != null) {
                num++;
                // Runs 1 through 39 restart the stream; the 40th stops recording and the service
                // instead.
                if (num == 40) {
                    stopStream();
                    Intent recordScreen = new Intent("recordScreen");
                    stopService(recordScreen);
                    ToastUtils.getInstance(InnerAPI.context).show("连接超时.....录制结束!");
                } else {
                    ToastUtils.getInstance(App.getContext()).show("重连服务器!");
                    mScreenStreamer.startStream();

                }
            }
        }
    };

    /**
     * Public so bound clients can stop through RecorderBinder; nulling the streamer lets
     * onStartCommand rebuild it and turns pending retries into no-ops.
     */
    public void stopStream() {
        NotificationManager notificationMamager = (NotificationManager) InnerAPI.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMamager.cancelAll();
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
            mScreenStreamer = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationMamager = (NotificationManager) InnerAPI.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMamager.cancelAll();
        // Releases without nulling, unlike stopStream, since the instance is ending.
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
        }
        if (reconnectRunnable != null) {
            mHandler.removeCallbacks(reconnectRunnable);
        }


    }

    /**
     * Gives clients that bind to the service direct access to its public methods.
     */
    public class RecorderBinder extends Binder {

        public RecordScreenService getService() {
            return RecordScreenService.this;
        }

    }
}
