/*
 * Streams audio from a URL through one shared MediaPlayer, behind a lazily created singleton.
 * startPlay releases any previous player, prepares the new one asynchronously, and reports start,
 * completion and errors to the listener. The player and URL are read and replaced under mLock, so
 * stopPlay, isPlaying and getPlayUrl see a consistent player.
 */
package com.valdavio.littleant.utils;

import android.media.MediaPlayer;

public class AudioPlayer {
    private MediaPlayer mp;
    private static AudioPlayer mPlayer;
    private String mUrl;
    private Object mLock = new Object();

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new AudioPlayer();
        }
        return mPlayer;
    }

    public String getPlayUrl() {

        synchronized (mLock) {
            return mUrl;
        }
    }

    /**
     * Any exception thrown while querying the player is logged and reported as not playing.
     */
    public boolean isPlaying() {
        boolean res = false;
        synchronized (mLock) {
            if (mp != null) {
                try {
                    if (mp != null && mp.isPlaying()) {
                        res = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    public void stopPlay() {
        // Quick exit without taking the lock; the null check is repeated inside because another
        // thread may release the player in between.
        if (mp == null)
            return;
        synchronized (mLock) {
            if (mp != null) {
                mp.release();
                mp = null;
            }

        }

    }

    public void startPlay(final String url, final AudioPlayListener listener) {
        synchronized (mLock) {
            mUrl = url;
            // Only one player exists at a time: starting new audio releases the current one first.
            if (mp != null) {
                mp.release();
                mp = null;
            }
            mp = new MediaPlayer();// 创建多媒体对象
            if (mp != null) {
                try {
                    mp.setDataSource(url);
                    // Asynchronous preparation returns immediately; playback begins in onPrepared
                    // once the stream is ready.
                    mp.prepareAsync();// 最好采用异步方式准备，不会阻塞线程
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad data source reports onError here, and the listeners below are still
                    // registered on the same player.
                    if (listener != null)
                        listener.onError();
                }

                if (mp != null) {

                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mp.start();
                            if (listener != null)
                                listener.onStart();
                        }
                    });
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releases the finished player, while the mp field still refers to
                                // it until the next startPlay or stopPlay.
                                mp.release();
                                if (listener != null)
                                    listener.onComplete();
                            }
                        });

                        if (mp != null) {
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {

                                    if (listener != null)
                                        listener.onError();
                                    // Returning false makes MediaPlayer also call the completion
                                    // listener, so the player is released and onComplete follows
                                    // onError.
                                    return false;
                                }
                            });
                        }

                    }

                }
            }
        }

    }

    public static interface AudioPlayListener {
        public void onStart();

        public void onComplete();

        public void onError();
    }
}
