package com.valdavio.littleant.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.valdavio.littleant.App;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频文件大小：本地文件直接读取，网络地址读取响应头的长度。
 */
public class VideoUtil {

    private static VideoUtil sInstance = new VideoUtil();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static VideoUtil getInstance() {
        return sInstance;
    }

    /**
     * Finds the size of a local path or an http(s) address off the main thread and hands it, as
     * readable text such as "2.35 MB", to the listener on the main thread. Nothing is reported
     * for a null address or when the size can't be found.
     */
    public void getVideoSize(final String uri, final OnGetSizeListener listener) {
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = -1;
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(uri).openConnection();
                        connection.setRequestMethod("HEAD");
                        length = connection.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    File file = new File(uri);
                    if (file.exists()) {
                        length = file.length();
                    }
                }
                if (length >= 0) {
                    final String size = Formatter.formatFileSize(App.getContext(), length);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGet(size);
                        }
                    });
                }
            }
        }).start();
    }

    public interface OnGetSizeListener {
        void onGet(String size);
    }
}
