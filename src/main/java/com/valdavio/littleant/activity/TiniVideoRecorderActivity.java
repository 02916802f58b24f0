/*
 * Records a short video while the record button is held, then hands the saved file to
 * TiniVideoPreViewActivity. A long press on rb_start starts mRecorderView recording, and its
 * progress callbacks are posted through mHandler to fill the button. Lifting the finger or the
 * recorder's finish callback sends VIDEO_FINISH, which resets the button, stops recording and
 * opens the preview with the file path. A lift at or under RECORD_TIME_MIN deletes the file and
 * re-initializes the camera instead. The camera is opened on every onResume, recording is stopped
 * on onPause, and broadcast commands can close the screen or delete the last file.
 */
package com.valdavio.littleant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.CameraUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.RecordVideo;
import com.valdavio.littleant.widget.RecordedButton;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.io.File;

//录制视频
public class TiniVideoRecorderActivity extends BaseActivity implements View.OnClickListener,BaseFragment.OnBroadcastRecieverListener{
    //切换摄像头
    private ImageView mCameraSwitch;
    //切换到下一步
    private ImageView mTitleNext;
    /**
     * Passed to rb_start.setMax, so the button's progress scale tops out at 10 * 1000.
     */
    public static final int RECORD_TIME_MAX = 10 * 1000;
    /**
     * Compared with getTimeCount() in onLift using a strict greater-than, so a count of exactly
     * 2000 still counts as too short.
     */
    public static final int RECORD_TIME_MIN = 2 * 1000;
    private RecordVideo mRecorderView;
    private RecordedButton rb_start;
    //录制界面取消键
    private ImageView mRecordDelete;

    /**
     * Message id handled by mHandler, sent by both onRecordFinish and onLift, and removed by any
     * click before it is handled.
     */
    private static final int VIDEO_FINISH=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while the user holds the button to record.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadViews();
        // Lets onReceive get JsonProtocol commands; onDestroy removes this listener again.
        addOnBroadcastRecieverListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The camera is set up on every resume, matching the release in onDestroy and the stop in
        // onPause.
        initRecorderCamera();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is stopped when the screen leaves the foreground, and the button
        // is cleared so no stale progress shows on return.
        boolean isRecord = mRecorderView.getIsRecord();
        if (isRecord) {
            mRecorderView.stopRecord();
            rb_start.cleanSplit();
            rb_start.setProgress(0);
            rb_start.closeButton();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Camera resources are released before the view is stopped, then the broadcast listener is
        // removed.
        mRecorderView.freeCameraResource();
        mRecorderView.stop();
        removeOnBroadcastRecieverListener(this);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click cancels a pending VIDEO_FINISH, so tapping a control right after a recording
        // ends keeps the preview from opening.
        if (mHandler.hasMessages(VIDEO_FINISH)) {
            mHandler.removeMessages(VIDEO_FINISH);
        }
        if (id == R.id.record_camera_switcher) {
            //切换摄像头
            mRecorderView.switchCamera();
        } else if (id == R.id.title_next) {
            //下一步
            rb_start.setDeleteMode(false);
        }else if(v == mRecordDelete) {
            onBackPressed();
        }
    }

    @Override
    public void onReceive(JsonProtocol data) {
        String command = data.getCommand();
        // "smallVideo" closes this recorder, which stays in the back stack under the preview;
        // "cancelSave" deletes the last recorded file.
        if("smallVideo".equals(command)) {
            finish();
        } else if("cancelSave".equals(command)) {
            File file = mRecorderView.getmRecordFile();
            if(file!=null) {
                file.delete();
            }
        }
    }


    private void loadViews() {
        setContentView(R.layout.new_small_video_activity_recorder);
        mCameraSwitch = (ImageView) findViewById(R.id.record_camera_switcher);
        mTitleNext = (ImageView) findViewById(R.id.title_next);
        rb_start = (RecordedButton) findViewById(R.id.rb_start);
        mRecordDelete = (ImageView) findViewById(R.id.record_delete);
        mRecorderView = (RecordVideo) findViewById(R.id.movieRecorderView);
        mTitleNext.setOnClickListener(this);
        mRecordDelete.setOnClickListener(this);
        // Sets the button's progress maximum before its gesture listener can start a recording.
        rb_start.setMax(RECORD_TIME_MAX);
        rb_start.setOnGestureListener(new MyGestureListener());
        //如果支持前置摄像头，就为前置摄像头设置点击监听（切换），否则，隐藏mCameraSwitch切换视图
        if (CameraUtil.isSupportFrontCamera()) {
            mCameraSwitch.setOnClickListener(this);
        } else {
            mCameraSwitch.setVisibility(View.GONE);
        }
    }
    private void initRecorderCamera() {
        // Guards against the recorder view not having been found in the layout.
        if (mRecorderView != null) {
            mRecorderView.initCamera();
        }
    }
    /**
     * Returns the record button to its idle state: empty progress, no split marks, closed.
     */
    private void reSetRadioBtn() {
        rb_start.setProgress(0);
        rb_start.cleanSplit();
        rb_start.closeButton();
    }
    /**
     * Maps gestures on the record button onto the recorder: a long press starts, a lift decides
     * between preview and discard, and onOver closes the button.
     */
    private class MyGestureListener implements RecordedButton.OnGestureListener {
        @Override
        public void onLongClick() {
            // Switching cameras is disabled during recording and enabled again in onLift.
            mCameraSwitch.setEnabled(false);
            rb_start.setSplit();
            rb_start.setProgress(0);
            mRecorderView.record(new RecordVideo.OnRecordFinishListener() {
                @Override
                public void onRecordFinish() {
                    mHandler.sendEmptyMessage(VIDEO_FINISH);
                }
                @Override
                public void onProgress(final int progress) {
                    // The progress value is posted through mHandler so setProgress runs on the
                    // looper mHandler was created on.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rb_start.setProgress(progress);
                        }
                    });
                }
            });
        }

        @Override
        public void onClick() {
        }

        @Override
        public void onLift() {
            mCameraSwitch.setEnabled(true);
            // For example, a count of 2500 sends VIDEO_FINISH and opens the preview, while 1800
            // deletes the file, shows a too-short toast and resets the button.
            if (mRecorderView.getTimeCount() > RECORD_TIME_MIN) {
                mHandler.sendEmptyMessage(VIDEO_FINISH);
            } else {
                //删除视屏
                if (mRecorderView.getmRecordFile() != null) {
                    mRecorderView.getmRecordFile().delete();
                }
                // Recording is stopped only after the partial file is deleted.
                mRecorderView.stopRecord();
                EXToastUtils.getInstance(TiniVideoRecorderActivity.this).show("视频录制时间太短");
                rb_start.cleanSplit();
                rb_start.setProgress(0);
                // Re-opens the camera so the next long press can record again.
                initRecorderCamera();
            }
        }

        @Override
        public void onOver() {
            rb_start.closeButton();
        }
    }


    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * and it routes VIDEO_FINISH to finishActivity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case VIDEO_FINISH:
                finishActivity();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Resets the button and stops recording before the file path is read, then starts the preview
     * without finishing this activity.
     */
    private void finishActivity() {
        reSetRadioBtn();
        mRecorderView.stopRecord();
        //启动视频预览的activity，并让TinividpreviewActvity获取录制的视频的路径，播放录制的视频
        Intent intent = new Intent(this, TiniVideoPreViewActivity.class);
        Log.d("TAG",mRecorderView.getmRecordFile().getAbsolutePath());
        // The preview reads the recorded file's absolute path from the "path" extra.
        intent.putExtra("path", mRecorderView.getmRecordFile().getAbsolutePath());
        startActivity(intent);
    }
}
