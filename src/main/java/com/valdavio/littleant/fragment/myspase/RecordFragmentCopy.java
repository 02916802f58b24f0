/*
 * Records audio while a chronometer and progress bar track elapsed time, and links pages of a
 * ViewPager to moments in that time. The buttons start, pause or reset the chronometer and start
 * or stop RecordUtil's recorder, and another button opens a photo picker. On each tick the
 * progress bar advances, and if a page was selected at the same chronometer text, the pager jumps
 * back to that page. The listeners share the times map, progress, recordingTime, running and
 * totoltime. initData uses views found in onCreateContentView, so the content view must be created
 * first.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.MBaseFragment;
import com.valdavio.littleant.utils.RecordUtil;
import com.valdavio.littleant.utils.UiUtils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordFragmentCopy extends MBaseFragment implements View.OnClickListener {

    /**
     * Sent to the photo picker under "key_max" as the largest number of photos it may return.
     */
    private static final int SELECTMAXNUM = 9;
    private static final int REQUESTCODE = 0;
    private Chronometer myChronometer;
    /**
     * Milliseconds counted before the last pause, so that startTime can resume the count instead
     * of restarting it.
     */
    private long recordingTime = 0;
    private boolean running = false;
    /**
     * Counts ticks since the last reset and is used directly as the progress bar value, so the
     * bar's max sets how many ticks fill it.
     */
    private int progress = 0;
    private RecordUtil recordUtil;
    private ProgressBar progressBar;
    /**
     * Chronometer text saved by resetTime; in a later session, recording stops when the
     * chronometer shows the same text.
     */
    private String totoltime = "";
    /**
     * Maps chronometer text such as "00:07" to the page selected at that moment; a second
     * selection within the same second overwrites the first.
     */
    private Map<String, Integer> times;
    private TextView tv_time1111;
    private ArrayList<PhotoModel> photos;
    private ViewPager viewPager;

    public static RecordFragmentCopy newInstance() {
        return new RecordFragmentCopy();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_record_copy, null);
        view.findViewById(R.id.bt_record).setOnClickListener(this);
        view.findViewById(R.id.bt_stop).setOnClickListener(this);
        view.findViewById(R.id.bt_done).setOnClickListener(this);
        view.findViewById(R.id.bt_play).setOnClickListener(this);
        view.findViewById(R.id.bt0).setOnClickListener(this);

        tv_time1111 = (TextView) view.findViewById(R.id.tv_time1111);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        myChronometer = (Chronometer) view.findViewById(R.id.myChronometer);
        viewPager = (ViewPager) view.findViewById(R.id.vp_record);
        UiUtils.log("333");
        return view;
    }

    @Override
    protected void initData() {
        times = new HashMap<>();
        recordUtil = new RecordUtil();
        myChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // Chronometer text is MM:SS by default, so "05:00" means five minutes have passed;
                // this branch stops only the chronometer, not the recorder.
                if ("05:00".equals(chronometer.getText().toString())) {
                    UiUtils.log("时间到...不能在录了 ");
                    progressBar.setProgress(progressBar.getMax());
                    chronometer.stop();
                } else {
                    if (totoltime.equals(chronometer.getText().toString())) {
                        progressBar.setProgress(progressBar.getMax());
                        chronometer.stop();
                        recordUtil.stopRecording();
                    }
                    progress++;
                    progressBar.setProgress(progress);
                    // Replays page changes at the times they were made; the onPageSelected this
                    // may trigger writes the same key and page back.
                    if (times.containsKey(chronometer.getText().toString())) {
                        viewPager.setCurrentItem(times.get(chronometer.getText().toString()));
                    }
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Key is the chronometer text at the moment of selection, which the tick listener
                // looks up later.
                times.put(myChronometer.getText().toString(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public String getTitle(Context context) {
        return "录音测试";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_record) {
            startTime();
            recordUtil.startRecord();
        } else if (id == R.id.bt_stop) {
            pauseTime();
            recordUtil.stopRecording();
        } else if (id == R.id.bt_done) {
            resetTime();
            recordUtil.stopRecording();
        } else if (id == R.id.bt_play) {
            playRecord();
        } else if (id == R.id.bt0) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", SELECTMAXNUM);
            startActivityForResult(intent, REQUESTCODE);
        }
    }


    private void playRecord() {
    }

    private void startTime() {
        progressBar.setProgress(progress);
        // Moves the base back by the time already counted; after a pause at 12 s the base becomes
        // now minus 12000 ms and the display resumes at 00:12.
        myChronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
        myChronometer.start();
        running = true;
    }

    private void pauseTime() {
        myChronometer.stop();
        // Without this guard, a second stop press would measure from a base that is no longer
        // running and overwrite the saved time.
        if (running) {
            recordingTime = SystemClock.elapsedRealtime() - myChronometer.getBase();
            running = false;
        }
    }

    private void resetTime() {
        // Read before stopping so that the length of the finished session is kept.
        totoltime = myChronometer.getText().toString();
        myChronometer.stop();
        running = false;
        recordingTime = 0;
        // A base of the current time makes the display read 00:00.
        myChronometer.setBase(SystemClock.elapsedRealtime());
        progress = 0;
        progressBar.setProgress(progress);
    }

    //photo select
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // The picker returns its selected photos under "photos".
            photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            UiUtils.log(".. " + photos.toString());
        }
    }

    /**
     * Converts "mm:ss" text to seconds, for example "02:15" gives 2 * 60 + 15 = 135; text without
     * a colon or with non-numeric parts throws.
     */
    public int paseTime(String time) {
        int i = 0;
        String[] split = time.split(":");
        int minute = Integer.parseInt(split[0]);
        int second = Integer.parseInt(split[1]);
        i = minute * 60 + second;
        UiUtils.log(" i =  " + i);
        return i;
    }
}
