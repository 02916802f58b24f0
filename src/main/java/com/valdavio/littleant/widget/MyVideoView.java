package com.valdavio.littleant.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that can loop and tells whether its video is prepared.
 */
public class MyVideoView extends VideoView {
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mLooping;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mPrepared = true;
                mp.setLooping(mLooping);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        // A new video has to be prepared again.
        mPrepared = false;
        mMediaPlayer = null;
        super.setVideoPath(path);
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void stopPlayback() {
        mPrepared = false;
        mMediaPlayer = null;
        super.stopPlayback();
    }
}
