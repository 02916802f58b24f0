/*
 * Plays the video paths of a LiveInfo one after another on a SurfaceView with a KSYMediaPlayer. It
 * adds a control bar that a tap on the video shows or hides, with play/pause, previous, next and
 * scaling mode, plus a seek bar and a loading overlay. onActivityPrepared builds the player and
 * the playlist and starts preparing the first item. From then on the player's prepared,
 * completion, error, buffering and seek listeners drive the UI. DEFAULT_COUNT holds the index of
 * the item last prepared, and IS_NEXT records the direction of the pending item so that
 * onPlayPrepared and the error listener move that index the right way. A Handler message posted by
 * setVideoProgress refreshes the seek bar once a second until the player is released.
 */
package com.valdavio.littleant;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.valdavio.littleant.modle.LiveVideo;
import com.valdavio.littleant.utils.ToastUtils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体播
 */
public class MediaPlayerBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 播放视频需要的组件
     */
    private static final String TAG = "MediaPlayerFragment";
    /**
     * Message code for the one-second seek bar refresh that setVideoProgress posts and mHandler
     * handles.
     */
    private static final int UPDATE_SEEKBAR = 0;
    private SurfaceView mSurface;
    private TextView mTv;
    private SeekBar mSb;
    /**
     * Created in onActivityPrepared and set to null when released in onDestroyView or onDestroy,
     * so code that may run later checks it for null.
     */
    public KSYMediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Stays null when the LiveInfo has no videos, and onActivityPrepared uses that to skip
     * playback.
     */
    private ArrayList<String> mList;//播放列表

    /**
     * 显示播放菜单需要的控件
     */
    public LinearLayout mLlShowMenu;
    private Button btnStart, btnBefore, btnNext, btnMode;

    /**
     * 显示播放的状态
     */
    private boolean IS_SHOW_MENU, IS_CROPPING, IS_NEXT = true, IS_SUCCESS;
    /**
     * Whether the player was playing when the fragment stopped, so onStart only resumes then.
     */
    private boolean IS_PLAYING_ON_STOP;
    /**
     * Index in mList of the item last prepared, or -1 before the first item is ready. It changes
     * only when a prepare or an error settles, so a pending item is at DEFAULT_COUNT + 1 or - 1.
     * IS_NEXT starts as true, so the first prepare moves it from -1 to 0. Pressing next then
     * prepares index 1, and onPlayPrepared raises it to 1.
     */
    private int DEFAULT_COUNT = -1;
    private Button btn;
    private TextView tv;


    /**
     * 显示播放视频时的loading
     **/
    private ImageView ivShowLoading;
    private FrameLayout flShowLoading;
    private AnimationDrawable anim;
    /**
     * Source of the playlist; it must be set before onActivityPrepared, because initData reads its
     * videos without a null check.
     */
    private LiveInfo mInfo;

    public void setInfo(LiveInfo info) {
        this.mInfo = info;
    }

    public LiveInfo getInfo() {
        return mInfo;
    }

    public MediaPlayerBaseFragment(LiveInfo info) {
        this.mInfo = info;
    }

    public KSYMediaPlayer getPlay() {
        return mPlayer;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.media_multi_base, null);
        mSurface = (SurfaceView) view.findViewById(R.id.vv);
        mSb = (SeekBar) view.findViewById(R.id.sb);
        mLlShowMenu = (LinearLayout) view.findViewById(R.id.ll_show_menu);
        btnStart = (Button) view.findViewById(R.id.btn_start);
        btnBefore = (Button) view.findViewById(R.id.btn_before);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnMode = (Button) view.findViewById(R.id.btn_mode);
        mSb.setOnSeekBarChangeListener(mSeekbar);
        ivShowLoading = (ImageView) view.findViewById(R.id.iv_show_loading);
        flShowLoading = (FrameLayout) view.findViewById(R.id.fl_loading);
        // The loading drawable is set as the background so that showPlayerLoading can cast it to
        // an AnimationDrawable and start it.
        ivShowLoading.setBackgroundResource(R.drawable.media_play_loading);

        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;//直播隐藏titleBar
    }


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        /** 默认隐藏播放菜单 */
        mLlShowMenu.setVisibility(View.GONE);

        setTitle("播放视频");

        mSurface.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnBefore.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMode.setOnClickListener(this);

        /** 初始化播放及绑定surfaceview控件 */
        mPlayer = new KSYMediaPlayer.Builder(getActivity()).build();
        // The holder callback attaches the player to the surface once it exists, so initView does
        // not set a display itself.
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.addCallback(mSurfaceCallback);
        // These listeners route player events to onPlayPrepared, onPlayCompletion, the error
        // handling below, the buffered secondary progress and the end of a seek.
        mPlayer.setOnPreparedListener(mPrepared);
        mPlayer.setOnCompletionListener(mCompletion);
        mPlayer.setOnErrorListener(mError);
        mPlayer.setOnBufferingUpdateListener(mBuffer);
        mPlayer.setOnSeekCompleteListener(mSeekTo);

        // The overlay stays up until the first item is prepared or fails; when there are no videos
        // it is hidden again just below.
        showPlayerLoading();

        // initData leaves mList null when the info has no videos, so playback only starts when at
        // least one path exists.
        initData();
        if (mList == null) {
            ToastUtils.getInstance(App.getContext()).show("缺少视频资源-.-!||");
            hidePlayerLoading();
        } else {
            initView();
        }

    }

    /**
     * Copies every video path of mInfo in order; mList is assigned only when at least one path was
     * found.
     */
    private void initData() {
        ArrayList<String> paths = new ArrayList<>();
        List<LiveVideo> liveVideos = mInfo.getLiveVideos();
        for (LiveVideo video : liveVideos) {
            String path = video.getPath();
            paths.add(path);
        }
        if (paths.size() > 0) {
            mList = paths;
        } else {
            ToastUtils.getInstance(App.getContext()).show("缺少视频资源-.-!||");
        }
    }


    /**
     * 初始化播放列表的地址
     */
    public void initView() {
        /** 如果还在播就显示 ||, 播完就显示三角 */
        if (mPlayer.isPlaying()) {
            btnStart.setBackgroundResource(R.drawable.btn_vedio_stop);
        } else {
            btnStart.setBackgroundResource(R.drawable.btn_vedio_start);
        }
        // Prepares the first path asynchronously, and playback itself starts in onPlayPrepared. An
        // IOException from setDataSource is only printed, and the loading overlay stays shown.
        try {
            mPlayer.setDataSource(mList.get(0));
            mPlayer.setTimeout(8, 6);
            mPlayer.setBufferSize(80);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制播放状态
     *
     * @param path
     */
    public void playMedia(String path) {
        // reset returns the player to its idle state so that a new data source can be set on it.
        mPlayer.reset();
        try {
            showPlayerLoading();
            // Cleared so the play button does nothing until this item is prepared.
            IS_SUCCESS = false;
            mPlayer.setDataSource(path);
            mPlayer.setTimeout(8, 6);
            mPlayer.setBufferSize(80);
            mPlayer.prepareAsync();
            mPlayer.setDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /** 播放器准备完成后执行 */
    public void onPlayPrepared() {
        /** 设置网络读取超时机制 */
        mPlayer.setTimeout(8, 6);
        mPlayer.setBufferSize(80);
        // Ends the overlay shown by onActivityPrepared or playMedia.
        hidePlayerLoading();

        //当前成功
        IS_SUCCESS = true;

        /** 开始播放 */
        mPlayer.start();


        // Shows the pause icon, and the next call starts the seek bar refresh loop.
        btnStart.setBackgroundResource(R.drawable.btn_vedio_stop);
        // Passing 0 makes setVideoProgress read the player's real position and post the first
        // one-second refresh.
        setVideoProgress(0);
        // The index moves only now that the item is ready: next adds 1 and previous subtracts 1.
        // For example, with DEFAULT_COUNT 2 the previous button prepares index 1, and the index
        // drops to 1 here.
        if (IS_NEXT) {
            DEFAULT_COUNT += 1;
        } else {
            DEFAULT_COUNT -= 1;
        }
    }


    /** 当前播放完成执行 */
    public void onPlayCompletion() {
        btnStart.setBackgroundResource(R.drawable.btn_vedio_start);
        // Auto-advances only when an item follows the current one. For example, with three items
        // and DEFAULT_COUNT 2 the check is 3 < 3, so playback stops on the last item with the play
        // icon shown.
        if (DEFAULT_COUNT + 1 < mList.size()) {
            IS_NEXT = true;
            //进入列表下一个播放
            playMedia(mList.get(DEFAULT_COUNT + 1));
        }
    }

    /** 当前播放出现异常 --- 自动跳转至下一个播放 */
    public void onPlayError() {
        // Only moves forward. When called from the error listener, DEFAULT_COUNT already points at
        // the failed item and the listener has checked that a next item exists.
        if (IS_NEXT) {
            playMedia(mList.get(DEFAULT_COUNT + 1));
        }
    }


    /** 再上一个播放项目 */
    public void onLeftClick() {

        // IS_NEXT is set before the check so that the pending item's prepare or error moves
        // DEFAULT_COUNT down. At index 0, or -1 before anything has played, only the toast is
        // shown.
        IS_NEXT = false;
        //判断上一个是否为负数  当只有一个播放时不响应
        if ((DEFAULT_COUNT - 1) < 0) {
            ToastUtils.getInstance(getActivity()).show("没有上一个了-.-|!");
        } else {
            playMedia(mList.get(DEFAULT_COUNT - 1));
        }
    }

    /** 再下一个播放项目 */
    public void onRightClick() {
        // When DEFAULT_COUNT is already size - 1 only the toast appears; otherwise the next path
        // is prepared and onPlayPrepared raises the index.
        IS_NEXT = true;
        //判断是否已是最后一个
        if (DEFAULT_COUNT + 1 >= mList.size()) {
            ToastUtils.getInstance(getActivity()).show("没有下一个了-.-|!");
        } else {
            playMedia(mList.get(DEFAULT_COUNT + 1));
        }
    }


    @Override
    public void onClick(View v) {
        // A tap on the video toggles the control bar, and IS_SHOW_MENU tracks whether it is
        // visible; the bar starts hidden.
        if (v == mSurface) {
            //隐藏和显示 视频控制条
            if (IS_SHOW_MENU) {
                mLlShowMenu.setVisibility(View.GONE);
                IS_SHOW_MENU = false;
            } else {
                mLlShowMenu.setVisibility(View.VISIBLE);
                IS_SHOW_MENU = true;
            }
        } else if (v == btnStart) {

            // Pausing is always allowed. Resuming works only when IS_SUCCESS shows the current
            // item was prepared, so taps during loading or after an error are ignored.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                btnStart.setBackgroundResource(R.drawable.btn_vedio_start);
            } else {
                if (IS_SUCCESS) {
                    mPlayer.start();
                    btnStart.setBackgroundResource(R.drawable.btn_vedio_stop);
                }
            }
        } else if (v == btnBefore) {
            onLeftClick();
        } else if (v == btnNext) {
            onRightClick();
        } else if (v == btnMode) {
            // Alternates between scaling modes 1 and 2 on each tap. IS_CROPPING starts false, so
            // the first tap selects mode 1.
            if (!IS_CROPPING) {
                mPlayer.setVideoScalingMode(1);
                IS_CROPPING = true;
            } else {
                mPlayer.setVideoScalingMode(2);
                IS_CROPPING = false;
            }
        }
    }


    private IMediaPlayer.OnPreparedListener mPrepared = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {

            onPlayPrepared();
        }

    };

    IMediaPlayer.OnSeekCompleteListener mSeekTo = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // Ends the loading overlay that onStopTrackingTouch shows when a seek starts.
            hidePlayerLoading();
        }
    };

    /**
     * 直播播放完一个视频后会执行
     */
    private IMediaPlayer.OnCompletionListener mCompletion = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            btnStart.setBackgroundResource(R.drawable.btn_vedio_start);

            onPlayCompletion();
        }
    };
    /**
     * 连接出错后执行
     */
    private IMediaPlayer.OnErrorListener mError = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // IS_SUCCESS is true only if this item had been prepared, and in that case
            // onPlayPrepared already moved DEFAULT_COUNT onto it.
            boolean wasPlaying = IS_SUCCESS;
            hidePlayerLoading();
            IS_SUCCESS = false;
            btnStart.setBackgroundResource(R.drawable.btn_vedio_start);
            ToastUtils.getInstance(getActivity()).show("连接失败-.-|!");
            // Going forward, the index is brought onto the failed item, and playback skips to the
            // one after it unless the failed item was the last. For example, with three items and
            // DEFAULT_COUNT 0, next fails while preparing index 1: the index becomes 1 and index 2
            // is tried.
            if (IS_NEXT) {
                // An item that was already playing is the failed one, so its index stays.
                if (!wasPlaying) {
                    DEFAULT_COUNT += 1;
                }
                if (DEFAULT_COUNT + 1 >= mList.size()) {
                    return true;
                }
            } else {
                // Going backward, the index is lowered onto the failed item, and onPlayError then
                // plays nothing because IS_NEXT is false.
                DEFAULT_COUNT -= 1;
                if (DEFAULT_COUNT - 1 >= mList.size()) {
                    return true;
                }
            }
            onPlayError();
            return true;
        }
    };

    /**
     * 正在链接中的直播提示 :当前的缓冲百分比
     */

    private IMediaPlayer.OnBufferingUpdateListener mBuffer = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Converts the buffered percentage into the duration's units for the secondary
            // progress, whose bar max setVideoProgress sets to the duration. For example, percent
            // 25 with duration 200000 gives 50000; multiplying before dividing keeps the
            // precision.
            long duration = mPlayer.getDuration();
            long progress = percent * duration / 100;
            mSb.setSecondaryProgress((int) progress);

        }
    };

    /**
     * 记录拖动SeekBar的时候的进度
     */
    private int mVideoProgress = 0;

    private SeekBar.OnSeekBarChangeListener mSeekbar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last dragged position and shows it on the bar at once, so the bar does
            // not fall back to the old position; the overlay stays until onSeekComplete. A drag to
            // 0 makes setVideoProgress read the player position instead.
            mPlayer.seekTo(mVideoProgress);
            setVideoProgress(mVideoProgress);
            showPlayerLoading();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags are recorded, so the setProgress calls made by setVideoProgress
            // never change the seek target.
            if (fromUser) {
                mVideoProgress = progress;
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    // Each refresh calls setVideoProgress, which posts the next message a second
                    // later, so this runs once a second until mPlayer is null.
                    setVideoProgress(0);
                    break;

            }
        }

    };

    /**
     * 显示loading
     */
    public void showPlayerLoading() {
        flShowLoading.setVisibility(View.VISIBLE);
        // The cast needs the ImageView background to be an AnimationDrawable, as set in
        // onCreateContentView and hidePlayerLoading.
        anim = (AnimationDrawable) ivShowLoading.getBackground();
        anim.start();
    }

    /**
     * 隐藏loading
     */
    public void hidePlayerLoading() {
        // Hides the overlay, reloads the loading background and stops the animation kept in anim.
        flShowLoading.setVisibility(View.GONE);
        ivShowLoading.setBackgroundResource(R.drawable.media_play_loading);
        if (anim == null) {
            anim = (AnimationDrawable) ivShowLoading.getBackground();
            anim.stop();
        }
        anim.stop();
    }

    public int setVideoProgress(int currentProgress) {
        // Returns -1 without posting once the player has been released, which ends the refresh
        // loop.
        if (mPlayer == null) {
            return -1;
        }

        long duration = 0;
        // A positive argument is shown as it is, while 0 or less reads the player's current
        // position. For example, after a drag to 30000 the bar shows 30000 before the seek lands.
        long position = (currentProgress <= 0 ? mPlayer.getCurrentPosition() : currentProgress);
        duration = mPlayer.getDuration();

        // The duration and position are cast to int for the SeekBar.
        mSb.setMax((int) duration);
        mSb.setProgress((int) position);

        // Every call that gets this far schedules another UPDATE_SEEKBAR one second later.
        Message msg = new Message();
        msg.what = UPDATE_SEEKBAR;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, 1000);
        }

        return (int) position;
    }


    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            System.out.println("format:" + format + "width:" + width + "height:" + height);

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Attaches the player to the new surface and keeps the screen on while playing, unless
            // the player was already released.
            if (mPlayer != null) {
                mPlayer.setDisplay(holder);
                mPlayer.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mPlayer != null) {
                // Detaches the display so that the player does not draw into a destroyed surface.
                mPlayer.setDisplay(null);
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // Paused while the fragment is stopped, and onStart resumes it if it was playing.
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
        if (mPlayer != null) {
            // Releases the player together with the view. Setting it to null makes onDestroy, the
            // Handler loop and the surface callbacks skip it.
            mPlayer.release();
            mPlayer = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when onDestroyView has not already released the player.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }


}
