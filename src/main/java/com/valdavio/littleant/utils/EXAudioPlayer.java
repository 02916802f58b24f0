package com.valdavio.littleant.utils;

import android.media.MediaPlayer;

/**
 * 可暂停、续播、拖动进度的音频播放器，全局一个 MediaPlayer。
 */
public class EXAudioPlayer {
    private static EXAudioPlayer sPlayer;
    private MediaPlayer mp;
    /**
     * True once the current file is prepared, so position, duration and seeking may be asked.
     */
    private boolean prepared;
    private Object mLock = new Object();

    private EXAudioPlayer() {
    }

    public static EXAudioPlayer getInstance() {
        if (sPlayer == null) {
            sPlayer = new EXAudioPlayer();
        }
        return sPlayer;
    }

    /**
     * Plays the path or URL from the start, releasing whatever played before. listener.onStart
     * fires when playback begins, onComplete at the end, onError on failure and onSeekComplete
     * after each seekTo.
     */
    public void startPlay(String path, final AudioPlayListener listener) {
        synchronized (mLock) {
            release();
            mp = new MediaPlayer();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    prepared = true;
                    player.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    if (listener != null) {
                        listener.onError();
                    }
                    // Handled here, so the completion listener is not called as well.
                    return true;
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer player) {
                    if (listener != null) {
                        listener.onSeekComplete();
                    }
                }
            });
            try {
                mp.setDataSource(path);
                mp.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    public boolean isPlaying() {
        synchronized (mLock) {
            return mp != null && prepared && mp.isPlaying();
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (mp != null && prepared && mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    /**
     * Resumes a paused file; does nothing while nothing is loaded or it already plays.
     */
    public void continuePlay() {
        synchronized (mLock) {
            if (mp != null && prepared && !mp.isPlaying()) {
                mp.start();
            }
        }
    }

    public void stopPlay() {
        synchronized (mLock) {
            release();
        }
    }

    /**
     * Position in milliseconds.
     */
    public void seekTo(int position) {
        synchronized (mLock) {
            if (mp != null && prepared) {
                mp.seekTo(position);
            }
        }
    }

    /**
     * Length of the current file in milliseconds, 0 while none is prepared.
     */
    public long getDuration() {
        synchronized (mLock) {
            if (mp != null && prepared) {
                return mp.getDuration();
            }
            return 0;
        }
    }

    /**
     * Played position in milliseconds, 0 while none is prepared.
     */
    public long getCurrentPosition() {
        synchronized (mLock) {
            if (mp != null && prepared) {
                return mp.getCurrentPosition();
            }
            return 0;
        }
    }

    private void release() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        prepared = false;
    }

    public interface AudioPlayListener {
        void onStart();

        void onComplete();

        void onError();

        void onSeekComplete();
    }
}
