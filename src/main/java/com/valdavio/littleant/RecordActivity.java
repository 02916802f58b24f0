/*
 * Records microphone audio into an AMR-NB file, then lets the user pause, listen back, re-record,
 * or return the file path and duration to the calling activity. A single `state` int decides which
 * buttons show and what the toggle button does, and `onClick` dispatches on it. Each start creates
 * a new `MediaRecorder` writing to `mFile`; pausing stops and releases it and adds the elapsed
 * span to `usedTime`. Two runnables on the main-thread handler refresh the timer every second and
 * the volume icon every 200 ms while recording, and every path that ends recording removes both.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.util.UUID;

public class RecordActivity extends Activity implements View.OnClickListener {


    private static final int state_prepared = 0;

    private static final int state_recording = 2;

    private static final int state_paused = 3;

    private static final int state_realeased = 4;

    /**
     * Result code handed back with the path and duration when the user taps save.
     */
    public static final int RESULT_AUDIO = 25;

    private MediaRecorder recorder;

    private ImageView voice;

    private TextView timer;

    private View save;

    private View rerecord;

    private ImageView toggleButton;

    private File mFile;

    private int state = state_prepared;

    private long startTime;

    private Handler handler = new Handler();

    /**
     * Milliseconds of finished recording segments; the timer shows this after a pause, and save
     * returns it.
     */
    private long usedTime = 0;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            // The shown span is now plus `usedTime` minus `startTime`, so earlier segments add to
            // the current one; 3000 ms after start with `usedTime` 0 this covers 3000 ms.
            timer.setText(DateUtil.getDiffTime(System.currentTimeMillis() + usedTime, startTime));

            // Reposts itself each second until `removeCallbacks` is called with it.
            handler.postDelayed(this, 1000);

        }
    };

    private Runnable decibelRunnable = new Runnable() {
        @Override
        public void run() {

            // `getMaxAmplitude` reports the peak since its previous call; a result of 0 leaves the
            // current icon in place.
            int x = recorder.getMaxAmplitude();
            if (x != 0) {
                // Converts the peak to 10·log10 steps: 100 gives 20 (icon 0), 1000 gives 30 (icon
                // 1), 5000 gives about 36 (icon 2), 10000 gives 40 (icon 3).
                int f = (int) (10 * Math.log(x) / Math.log(10));
                if (f < 26) {
                    voice.setImageResource(R.drawable.icon_voice_0);
                } else if (f < 32) {
                    voice.setImageResource(R.drawable.icon_voice_1);
                } else if (f < 38) {
                    voice.setImageResource(R.drawable.icon_voice_2);
                }else{
                    voice.setImageResource(R.drawable.icon_voice_3);
                }
            }


            handler.postDelayed(this, 200);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_layout);
        voice = (ImageView) findViewById(R.id.voice);
        timer = (TextView) findViewById(R.id.timer);
        save = findViewById(R.id.save);
        rerecord = findViewById(R.id.rerecord);
        toggleButton = (ImageView) findViewById(R.id.button);
        toggleButton.setOnClickListener(this);
        rerecord.setOnClickListener(this);
        save.setOnClickListener(this);

        updateViewByState();

    }

    /**
     * Save and re-record are visible only while paused; other states hide them and only the toggle
     * icon changes.
     */
    private void updateViewByState() {
        if (state == state_prepared) {
            toggleButton.setImageResource(R.drawable.icon_record_start);
            save.setVisibility(View.GONE);
            rerecord.setVisibility(View.GONE);
        } else if (state == state_recording) {
            toggleButton.setImageResource(R.drawable.icon_record_pause);
            save.setVisibility(View.GONE);
            rerecord.setVisibility(View.GONE);
        } else if (state == state_paused) {
            toggleButton.setImageResource(R.drawable.icon_play);
            save.setVisibility(View.VISIBLE);
            rerecord.setVisibility(View.VISIBLE);
        }


    }

    private void startRecording() {
        // Keeps an existing file, so only a cleared `mFile` (after re-record) gets a fresh random
        // name.
        if (mFile == null) {
            mFile = new File(App.getSaveAudiosFolder(), UUID.randomUUID().toString()+"audio___.amr");
        }


        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mFile.getAbsolutePath());
        // `prepare` must succeed before `start`; on any failure the recorder is released, the
        // screen falls back to the prepared state, and a toast is shown.
        try {
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            state = state_recording;
            updateViewByState();


            // The first timer tick comes after one second and the first volume sample after 200
            // ms, then each runnable reschedules itself.
            handler.postDelayed(timerRunnable, 1000);
            handler.postDelayed(decibelRunnable, 200);
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            state = state_prepared;
            updateViewByState();
            ToastUtils.getInstance(this).show("初始化录音设备失败");
        }
    }

    /**
     * Stops any preview playback and both runnables, and clears the file and timing so the next
     * `startRecording` builds a new file from zero.
     */
    private void realseRecording() {
        timer.setText("0秒");
        AudioPlayer.getInstance().stopPlay();
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(decibelRunnable);
        mFile = null;
        usedTime = 0;
        startTime = 0;
        state = state_realeased;
        updateViewByState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().stopPlay();
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(decibelRunnable);
        // Only a recorder still recording needs stopping here; pausing has already released it.
        if (state == state_recording && recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
        }
    }

    /**
     * Stops and releases the recorder and adds this segment's length to `usedTime`; for example,
     * `startTime` 10000 and now 15500 add 5500 ms. If `stop` throws, the recorder is released and
     * the state returns to prepared.
     */
    private void pauseRecording() {
        state = state_paused;
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                handler.removeCallbacks(timerRunnable);
                handler.removeCallbacks(decibelRunnable);
                usedTime += System.currentTimeMillis() - startTime;
                state = state_paused;
                updateViewByState();
            } catch (Exception e) {
                e.printStackTrace();
                recorder.release();
                handler.removeCallbacks(timerRunnable);
                handler.removeCallbacks(decibelRunnable);
                state = state_prepared;
                updateViewByState();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The toggle button starts recording when prepared and pauses when recording. When paused
        // with a file, it starts or stops a preview of the file.
        if (v == toggleButton) {
            if (state == state_prepared) {
                startRecording();
            } else if (state == state_recording) {
                pauseRecording();
            } else if (state == state_paused && mFile != null) {

                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stopPlay();
                    toggleButton.setImageResource(R.drawable.icon_play);
                    // Shows the recorded length again once the preview stops.
                    timer.setText(DateUtil.getDiffTime(usedTime,0));
                } else {
                    AudioPlayer.getInstance().startPlay(mFile.getAbsolutePath(), new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {
                            timer.setText("试听中...");
                            toggleButton.setImageResource(R.drawable.icon_record_pause);
                        }

                        @Override
                        public void onComplete() {
                            timer.setText(DateUtil.getDiffTime(usedTime,0));
                            toggleButton.setImageResource(R.drawable.icon_play);
                        }

                        @Override
                        public void onError() {
                            timer.setText(DateUtil.getDiffTime(usedTime,0));
                            toggleButton.setImageResource(R.drawable.icon_play);
                        }
                    });
                }


            }
        } else if (v == rerecord) {
            realseRecording();
            // `realseRecording` resets everything first, so the new recording goes to a fresh
            // file.
            startRecording();
        } else if (v == save) {
            Intent intent = new Intent();

            // Returns the file path as "audio" and the trimmed duration text as "audioTime" under
            // `RESULT_AUDIO`.
            intent.putExtra("audio",mFile.getAbsolutePath());
            intent.putExtra("audioTime",String.valueOf(DateUtil.getDiffTime(usedTime,0)).trim());
            setResult(RESULT_AUDIO,intent);
            finish();

        }
    }
}
