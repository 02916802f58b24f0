/*
 * Plays one video, from a path given to the constructor, on a SurfaceView with a MediaPlayer.
 * onCreateContentView binds the views. onActivityPrepared creates the player, registers the
 * surface callback and the player listeners, shows the loading animation and starts async
 * preparation through initView. When preparation finishes, mPrepared hides the loading view and
 * starts playback. It also starts a loop: setVideoProgress posts a message, and mHandler answers
 * it by calling setVideoProgress again each second, which keeps the seek bar up to date. The
 * surface callback attaches and detaches the display, onStop and onStart pause and resume, and the
 * player is released when the view is destroyed.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.IOException;

public class MediaPlayOnePathFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Decides whether each successful prepare adds one to DEFAULT_COUNT or takes one away.
     */
    private boolean IS_NEXT = true;
    /**
     * IS_SUCCESS is true only from a successful prepare until an error or a playMedia reset.
     * IS_PLAYING_ON_STOP holds the play state seen in onStop so that onStart can resume.
     */
    private boolean IS_SUCCESS, IS_PLAYING_ON_STOP;
    /**
     * Starts at -1, so the first successful prepare with IS_NEXT true brings it to 0.
     */
    private int DEFAULT_COUNT = -1;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mPlayer;
    /**
     * Follows the menu's visibility, which taps on the surface toggle.
     */
    private boolean IS_SHOW_MENU;
    private LinearLayout mLlShowMenu;
    private Button btnStart;
    private Button btnStop;
    private Button btnMode;
    /**
     * Records which scaling mode btnMode last applied, so each tap switches to the other mode.
     */
    private boolean IS_CROPPING;
    private SeekBar mSb;
    private LiveInfo mInfo;
    private TextView mTv;
    /**
     * Message code for the once-per-second seek bar refresh.
     */
    public static final int UPDATE_SEEKBAR = 0;
    private FrameLayout flShowLoading;
    private ImageView ivShowLoading;
    private AnimationDrawable anim;
    private Button btn_back;
    private TextView tv;
    private String path;

    /**
     * The path may be null; onActivityPrepared checks for that before trying to play.
     */
    public MediaPlayOnePathFragment(String path) {
        this.path = path;
    }

    @Override

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.baiban_media_layout, null);
        mSurface = (SurfaceView) inflate.findViewById(R.id.vv);
        mSb = (SeekBar) inflate.findViewById(R.id.sb);
        mLlShowMenu = (LinearLayout) inflate.findViewById(R.id.ll_show_menu);
        btnStart = (Button) inflate.findViewById(R.id.btn_start);
        btnStop = (Button) inflate.findViewById(R.id.btn_stop);
        btn_back = (Button) inflate.findViewById(R.id.btn_back);
        btnMode = (Button) inflate.findViewById(R.id.btn_mode);
        btnMode.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        mSb.setOnSeekBarChangeListener(mSeekbar);
        ivShowLoading = (ImageView) inflate.findViewById(R.id.iv_show_loading);
        flShowLoading = (FrameLayout) inflate.findViewById(R.id.fl_loading);
        // Setting an animation drawable as the background is what lets showPlayerLoading cast
        // getBackground to AnimationDrawable.
        ivShowLoading.setBackgroundResource(R.drawable.media_play_loading);
        return inflate;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mLlShowMenu.setVisibility(View.GONE);
        setTitle("播放视频");
        mSurface.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        mPlayer = new MediaPlayer();
        mSurfaceHolder = mSurface.getHolder();
        // The surface may not exist yet; mSurfaceCallback attaches the display when it is created.
        mSurfaceHolder.addCallback(mSurfaceCallback);
        mPlayer.setOnPreparedListener(mPrepared);
        mPlayer.setOnCompletionListener(mCompletion);
        mPlayer.setOnErrorListener(mError);
        mPlayer.setOnBufferingUpdateListener(mBuffer);
        mPlayer.setOnSeekCompleteListener(mSeekTo);
        mPlayer.setOnPreparedListener(mPrepared);
        // Loading is shown before the path check, so the null branch hides it again.
        showPlayerLoading();
        if (path==null){
            ToastUtils.getInstance(App.getContext()).show("视频资源有问题");
            hidePlayerLoading();
        }else {
            initView();
        }
    }

    /**
     * Called only just after the player is created, so isPlaying is false and the play icon is
     * chosen. prepareAsync returns at once, and the result arrives later in mPrepared or mError.
     */
    private void initView() {
        if (mPlayer.isPlaying()) {
            btnStart.setBackgroundResource(R.drawable.icon_video_pause);
        } else {
            btnStart.setBackgroundResource(R.drawable.icon_video_play);
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            hidePlayerLoading();
            ToastUtils.getInstance(App.getContext()).show("视频资源有问题");
        }
    }

    /**
     * reset puts the player back to idle so that a new data source can be set, and IS_SUCCESS
     * stays false until the next prepare succeeds.
     */
    private void playMedia(String path1) {
        // 播放视频
        mPlayer.reset();
        IS_SUCCESS = false;
        try {
            showPlayerLoading();
            mPlayer.setDataSource(path1);
            mPlayer.prepareAsync();
            mPlayer.setDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if (v == mSurface) {
            if (IS_SHOW_MENU) {
                mLlShowMenu.setVisibility(View.GONE);
                IS_SHOW_MENU = false;
            } else {
                mLlShowMenu.setVisibility(View.VISIBLE);
                IS_SHOW_MENU = true;
            }
        } else if (v == btnStart) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                btnStart.setBackgroundResource(R.drawable.icon_video_play);
            } else {
                mPlayer.start();
                btnStart.setBackgroundResource(R.drawable.icon_video_pause);
            }
        } else if (v == btnStop) {
            // Pause and rewind happen only after a successful prepare, because MediaPlayer does
            // not allow these calls before it is prepared. The icon is reset either way.
            if (IS_SUCCESS) {
                mPlayer.pause();
                mPlayer.seekTo(0);
            }
            btnStart.setBackgroundResource(R.drawable.icon_video_play);
        } else if (v == btn_back) {
            getActivity().onBackPressed();
        } else if (v == btnMode) {
            // setVideoScalingMode needs API 16, hence the JELLY_BEAN target on onClick.
            if (!IS_CROPPING) {
                mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                IS_CROPPING = true;
            } else {
                mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                IS_CROPPING = false;
            }
        }
    }

    /**
     * 监听事件的集合
     */
    private MediaPlayer.OnPreparedListener mPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            hidePlayerLoading();
            IS_SUCCESS = true;
            mPlayer.start();
            btnStart.setBackgroundResource(R.drawable.icon_video_pause);
            // Passing 0 makes setVideoProgress read the player's own position, and this first call
            // starts the refresh loop.
            setVideoProgress(0);
            if (IS_NEXT) DEFAULT_COUNT++;
            else DEFAULT_COUNT--;
        }
    };

    MediaPlayer.OnSeekCompleteListener mSeekTo = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            hidePlayerLoading();
        }
    };

    private MediaPlayer.OnCompletionListener mCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            btnStart.setBackgroundResource(R.drawable.icon_video_play);
        }
    };

    private MediaPlayer.OnErrorListener mError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            hidePlayerLoading();
            IS_SUCCESS = false;
            btnStart.setBackgroundResource(R.drawable.icon_video_play);
            ToastUtils.getInstance(getActivity()).show("连接失败-.-|!");
            Log.d("kk", "what" + what + "extra" + extra);
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBuffer = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Converts the buffer percentage to milliseconds to match the seek bar's max. For
            // example, a duration of 120000 ms at 25% gives a secondary progress of 30000. Using
            // long avoids overflow in the multiplication.
            long duration = mPlayer.getDuration();
            long currentProgress = duration * percent / 100;
            mSb.setSecondaryProgress((int) currentProgress);
        }
    };
    private int mVideoProgress = 0;
    private SeekBar.OnSeekBarChangeListener mSeekbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // Only user drags are recorded; the refresh loop's setProgress calls report fromUser
            // as false and are ignored.
            if (fromUser) {
                mVideoProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // The seek happens only when the finger lifts. Loading stays visible until mSeekTo
            // gets onSeekComplete.
            mPlayer.seekTo(mVideoProgress);
            setVideoProgress(mVideoProgress);
            showPlayerLoading();
        }
    };

    /**
     * 显示加载动画
     */
    public void showPlayerLoading() {
        flShowLoading.setVisibility(View.VISIBLE);
        // Keeps a reference to the running animation so that hidePlayerLoading can stop it.
        anim = (AnimationDrawable) ivShowLoading.getBackground();
        anim.start();

    }

    /**
     * 隐藏加载动画
     */
    public void hidePlayerLoading() {
        flShowLoading.setVisibility(View.GONE);
        // Resetting the background gives the image a fresh drawable, while anim still points to
        // the old one, which is stopped below.
        ivShowLoading.setBackgroundResource(R.drawable.media_play_loading);
        // Covers the case where hide runs before show has ever set anim; the background just set
        // is then fetched and stopped.
        if (anim == null) {
            anim = (AnimationDrawable) ivShowLoading.getBackground();
            anim.stop();
        }
        anim.stop();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    // Each message refreshes the bar from the player's position, and that call
                    // posts the next message, which keeps the one-second loop running.
                    setVideoProgress(0);
                    break;

                default:
                    break;
            }
        }
    };

    /*
     * 设置SeekBar位置
     */
    public int setVideoProgress(int currentProgress) {
        // After the player is released this returns -1 and posts no new message, which ends the
        // refresh loop.
        if (mPlayer == null) {
            return -1;
        }

        long position = 0;
        // A positive value is used directly as the position; 0 or less reads the player. After a
        // drag to 45000 ms, for example, the bar shows 45000 before the seek completes.
        if (currentProgress > 0) {
            position = currentProgress;
        } else {
            position = mPlayer.getCurrentPosition();
        }
        long duration = mPlayer.getDuration();
        // The bar's max is the duration in milliseconds, so progress, secondary progress and
        // seekTo all use the same scale.
        mSb.setMax((int) duration);
        mSb.setProgress((int) position);

        Message msg = new Message();
        msg.what = UPDATE_SEEKBAR;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, 1000);
        }
        return (int) position;
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            // The player may already be null after release, so the display is attached only while
            // it exists.
            if (mPlayer != null) {
                mPlayer.setDisplay(arg0);
                mPlayer.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            System.out.println("format:" + format + "width:" + width + "height:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            if (mPlayer != null) {
                // Detaching the display stops the player from drawing to a surface that no longer
                // exists.
                mPlayer.setDisplay(null);
            }
        }

    };

    @Override
    public void onStop() {
        // Playback pauses while the fragment is stopped and resumes in onStart if it was playing.
        super.onStop();
        if (mPlayer != null) {
            IS_PLAYING_ON_STOP = mPlayer.isPlaying();
            mPlayer.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlayer != null && IS_PLAYING_ON_STOP) {
            mPlayer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null after release makes onDestroy skip a second release and lets
        // setVideoProgress end the refresh loop.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes effect only if onDestroyView has not already released the player.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

}
