// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the hold-to-talk button of the chat bar.
package com.keyboard.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.keyboard.utils.CreateStaticField;
import com.keyboard.utils.ToastUtils;

import java.io.File;

/**
 * Press and hold to record an AMR voice clip with MediaRecorder into
 * CreateStaticField.getSaveAudiosFolder(); releasing hands the file to the
 * OnFinishedRecordListener. Sliding the finger up off the button and releasing cancels, as does a
 * clip shorter than one second; the file is then deleted.
 */
public class RecordButton extends Button {

    private static final long MIN_DURATION = 1000;

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath);
    }

    public interface OnThouchDownListener {
        void onDown();
    }

    private OnFinishedRecordListener finishedListener;
    private OnThouchDownListener touchDownListener;
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private boolean cancelArmed;

    public RecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.finishedListener = listener;
    }

    public void setOnTouchDownListener(OnThouchDownListener listener) {
        this.touchDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchDownListener != null) {
                    touchDownListener.onDown();
                }
                cancelArmed = false;
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    boolean out = event.getY() < -getHeight() / 2f;
                    if (out != cancelArmed) {
                        cancelArmed = out;
                        setText(out ? "松开手指，取消发送" : "松开 结束");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecording(cancelArmed);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecording() {
        File file = new File(CreateStaticField.getSaveAudiosFolder(), System.currentTimeMillis() + ".amr");
        path = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            new File(path).delete();
            ToastUtils.getInstance(getContext()).show("录音失败，请检查录音权限");
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        setPressed(true);
        setText("松开 结束");
    }

    private void finishRecording(boolean cancel) {
        setPressed(false);
        setText("按住 说话");
        if (recorder == null) {
            return;
        }
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (cancel || !stopped || duration < MIN_DURATION) {
            new File(path).delete();
            if (!cancel) {
                ToastUtils.getInstance(getContext()).show("录音时间太短");
            }
            return;
        }
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(path);
        }
    }
}
