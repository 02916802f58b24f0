// Stand-in for the Kingsoft Cloud (KSY) media player SDK (com.ksyun.media.player), a native decoder
// and streaming engine that can't be had here: a plain stand-in with only the members the app uses.
// It plays nothing: each prepareAsync ends in an error reported to the OnErrorListener (never
// "prepared"), as the SDK reports a source it can't open; the other listeners are never called, and
// positions and durations stay 0.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    /** The SDK's code for an unknown media error. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnErrorListener onErrorListener;
    /** Bumped by reset/stop/release so an error posted for an older source is not delivered. */
    private int session;
    private boolean released;

    private KSYMediaPlayer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setDataSource(String path) throws IOException {
    }

    public void prepareAsync() {
        final int preparing = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && preparing == session && onErrorListener != null) {
                    onErrorListener.onError(KSYMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferSize(int size) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public boolean isPlaying() {
        return false;
    }

    public void start() {
    }

    public void pause() {
    }

    public void seekTo(long position) {
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public void stop() {
        session++;
    }

    public void reset() {
        session++;
    }

    public void release() {
        session++;
        released = true;
    }
}
