/*
 * Plays bundled raw audio resources through one shared MediaPlayer, behind a lazily created
 * singleton. startPlay builds the player with MediaPlayer.create, starts it at once and attaches
 * the listener callbacks. pause, continuePlay, seekTo, getCurrentPosition and getDuration then act
 * on that same player until it finishes or is stopped. These methods do not take mLock, so calls
 * are expected from one thread.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;

public class AudioUtils {
    private MediaPlayer mp;
    private static AudioUtils mPlayer;
    private String mUrl;
    private Object mLock = new Object();

    private AudioUtils() {
    }

    public static AudioUtils getInstance() {
        if (mPlayer == null) {
            mPlayer = new AudioUtils();
        }
        return mPlayer;
    }

    public String getPlayUrl() {

        return mUrl;
    }

    public boolean isPlaying() {
        boolean res = false;
        if (mp != null) {
            try {
                if (mp != null && mp.isPlaying()) {
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Releasing and nulling the field makes pause, seek and position calls no-ops until the next
     * startPlay.
     */
    public void stopPlay() {
        if (mp == null)
            return;
        if (mp != null) {
            mp.release();
            mp = null;
        }


    }
    public void pause(){
        if (mp == null)
            return;
        if (mp != null) {
            mp.pause();
        }
    }
    public void continuePlay(){
        if (mp == null)
            return;
        if (mp!=null){
            mp.start();
        }
    }
    public void startPlay(final Context context, final @RawRes int audio, final AudioPlayListener listener) {
        if (context==null)
            return;
        // The earlier player is released before the field is replaced by the newly created one.
        if (mp != null) {
            mp.release();
        }

                try {

                    // MediaPlayer.create returns an already prepared player or null; a null result
                    // makes start throw, the catch absorbs it, and with mp null no listeners are
                    // attached.
                    mp = MediaPlayer.create(context, audio);
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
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
                                mp.release();
                                // The field is cleared only if it still holds this player, so a
                                // newer player started in the meantime is kept.
                                if (AudioUtils.this.mp == mp)
                                    AudioUtils.this.mp = null;
                                if (listener != null)
                                    listener.onComplete();
                            }
                        });

                        if (mp != null) {

                            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){

                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    if (listener!=null)
                                        listener.onSeekComplete();
                                }
                            });

                            if (mp != null) {
                                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {

                                        if (listener != null)
                                            listener.onError();
                                        // Returning false makes MediaPlayer also call the
                                        // completion listener, which releases the player and
                                        // reports onComplete after onError.
                                        return false;
                                    }
                                });
                            }
                        }

                    }

                }

    }
    public void seekTo(int mesc){
        if (mp!=null)
            mp.seekTo(mesc);
    }

    /**
     * With no player both position and duration report 0 milliseconds.
     */
    public int getCurrentPosition(){
        return mp==null?0:mp.getCurrentPosition();
    }
    public int getDuration(){
        return mp==null?0:mp.getDuration();
    }

    public static interface AudioPlayListener {
        public void onStart();

        public void onComplete();

        public void onError();
        public void onSeekComplete();

    }


}
