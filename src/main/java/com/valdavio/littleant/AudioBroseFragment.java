/*
 * Plays one audio file through the shared EXAudioPlayer and shows its title, a play/pause button,
 * a seek bar and the elapsed and total times. onActivityPrepared starts playback with a
 * PlayerListener whose onStart schedules MyTimeTask every 50 ms, and each tick posts a UI update
 * that sets both times and the bar as a percentage. Dragging the bar computes a target in
 * mVideoProgress and seeks to it on release, behind a loading dialog that onSeekComplete
 * dismisses. onStop pauses and onStart resumes, while onDestroy stops the player, cancels the
 * timer and clears mPlayer so pending updates stop.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXAudioPlayer;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioBroseFragment extends BaseFragment implements View.OnClickListener {

    public static final int UPDATE_SEEKBAR = 0;
    private EXAudioPlayer mPlayer;
    private ImageView btn_start;
    private ImageView im_back;
    private String path;
    private String name;
    /**
     * Set when playback finishes; the next play tap then restarts from path instead of calling
     * continuePlay.
     */
    private boolean isComplete;
    /**
     * Once an error has been reported, onStop no longer tries to pause the player.
     */
    private boolean isError;
    private boolean pausedOnStop;
    private SeekBar sb;
    private TextView tv_progress;
    private TextView tv_total_progress;
    /**
     * Seek target derived from the bar position, in the same units as the player's duration.
     */
    private int mVideoProgress;
    private TextView tv_title;
    private Timer timer;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
        }

    };

    public AudioBroseFragment(String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.audio_player_layout, container, false);
        im_back = (ImageView) view.findViewById(R.id.im_back);
        btn_start = (ImageView) view.findViewById(R.id.btn_start_or_stop);
        tv_title = (TextView) view.findViewById(R.id.title);
        tv_progress = (TextView) view.findViewById(R.id.date_progress);
        tv_total_progress = (TextView) view.findViewById(R.id.dateTitle);
        sb = (SeekBar) view.findViewById(R.id.sb);
        im_back.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showLoadingDialog();
                mPlayer.seekTo(mVideoProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Multiplying before dividing keeps integer precision. A duration of 240000 and
                // progress 25 on a bar with max 100 gives 60000, which onStopTrackingTouch passes
                // to seekTo.
                mVideoProgress = (int) ((mPlayer.getDuration() * progress) / seekBar.getMax());
            }
        });
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mPlayer = EXAudioPlayer.getInstance();
        // Playback starts only when a path was given; otherwise the screen just reflects whatever
        // state the shared player is in.
        if (!TextUtil.isEmpty(path)) {
            post(new Runnable() {

                @Override
                public void run() {
                    startPlay(path);
                }
            });
        }
        boolean playing = mPlayer.isPlaying();

        // If the shared player is already playing, the total time is filled in at once instead of
        // waiting for the first timer tick.
        if (playing) {
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_stop);
            long duration = mPlayer.getDuration();
            tv_total_progress.setText(DateUtil.formatTime(duration));
        } else {
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_stop);

        }
        tv_title.setText(name);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null && !isError) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                pausedOnStop = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlayer != null && pausedOnStop) {
            // Only playback that onStop paused is continued.
            pausedOnStop = false;
            mPlayer.continuePlay();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is a shared instance, so it is stopped here explicitly. Setting mPlayer to
        // null afterwards makes queued MyTimeTask updates return early.
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        mPlayer = null;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_start) {
            boolean playing = mPlayer.isPlaying();
            if (playing) {
                mPlayer.pause();
                btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
            } else {
                // After completion the track is started again from path with a new listener, which
                // also schedules a new timer; otherwise playback resumes from where it was paused.
                if (isComplete) {
                    mPlayer.startPlay(path, new PlayerListener());
                    isComplete = false;
                } else {
                    mPlayer.continuePlay();
                }
                btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_stop);
            }

        } else if (v == im_back) {
            finish();
        }
    }

    private void startPlay(String path) {
        mPlayer.startPlay(path, new PlayerListener());

    }

    private class PlayerListener implements EXAudioPlayer.AudioPlayListener {
        @Override
        public void onStart() {
            // A fresh Timer is made on every start because onComplete cancels the previous one,
            // and a cancelled java.util.Timer cannot schedule again.
            timer = new Timer();
            timer.schedule(new MyTimeTask(), 0, 50);
        }

        @Override
        public void onComplete() {
            isComplete = true;
            if (timer != null) {
                timer.cancel();
            }
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
        }

        @Override
        public void onError() {
            ToastUtils.getInstance(getActivity()).show("连接失败-.-|!");
            isError = true;
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
        }

        @Override
        public void onSeekComplete() {
            dismissLoadingDialog();
        }

    }

    private class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only checks the player state here and hands
            // the view changes to post.
            if (mPlayer != null && mPlayer.isPlaying()) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because onDestroy may clear mPlayer between posting and
                        // running.
                        if (mPlayer == null) {
                            return;
                        }
                        long current = mPlayer.getCurrentPosition();
                        long all = mPlayer.getDuration();
                        tv_progress.setText(DateUtil.formatTime(current));
                        tv_total_progress.setText(DateUtil.formatTime(all));
                        // Progress is the percentage played: current 30000 of all 120000 sets
                        // progress 25.
                        sb.setProgress((int) ((current * 100) / all));
                    }
                });
            }
        }

    }

    /**
     * Each UPDATE_SEEKBAR message calls setVideoProgress(0), which queues another message 1000 ms
     * later. Once started, the updates repeat every second until mPlayer is null.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    setVideoProgress(0);
                    break;

            }
        }
    };

    /**
     * A currentProgress of zero or less means the player's own position is used. The bar's max is
     * set to the duration, so progress here is in raw position units, not the percentage
     * MyTimeTask uses. Returns -1 when there is no player, otherwise the position applied.
     */
    public int setVideoProgress(int currentProgress) {
        if (mPlayer == null) {
            return -1;
        } else {
            long currentPosition = currentProgress > 0 ? currentProgress : mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            sb.setMax((int) duration);
            sb.setProgress((int) currentPosition);
            Message msg = new Message();
            msg.what = UPDATE_SEEKBAR;
            if (mHandler != null)
                mHandler.sendMessageDelayed(msg, 1000);
            return (int) currentPosition;
        }
    }
}
