/*
 * Plays back a recorded Material's audio while a ViewPager of its attached photos follows the
 * playback time. A Chronometer is the clock: on each tick its "mm:ss" text is turned into seconds,
 * which moves the SeekBar and switches to the photo whose time point equals that second. Dragging
 * the bar pauses playback. Releasing it reseeks the player and rebases the chronometer. Playback
 * goes through PlayRecordUtils, whose player, pause and stop flags decide whether play resumes or
 * restarts. Times are whole seconds throughout, and player positions are those seconds times 1000.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.PlayRecordUtils;
import com.valdavio.littleant.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecordPlayFragment extends BaseFragment implements View.OnClickListener {
    private ImageView bt_play;
    private View bt_stop;

    private CustomViewPager viewPager;
    private SeekBar progressBar;
    private TextView tv_time;
    private TextView time_text;
    private Chronometer myChronometer;
    private PlayRecordUtils playRecordUtils;
    private int progress = 0;
    private RecordPagerAdapter recordViewPagerAdapter;
    private List<View> viewPagerData = new ArrayList<>();
    private Map<String, String> timedata;
    private Material material;

    public RecordPlayFragment() {
    }

    /**
     * Puts the material into the arguments as well, so `onCreate` can restore it when the fragment
     * is recreated through the no-argument constructor.
     */
    public RecordPlayFragment(Material material) {
        this.material = material;
        Bundle args = new Bundle();
        args.putSerializable("material", material);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            material = (Material) getArguments().getSerializable("material");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.record_play_layout, container, false);
        progressBar = (SeekBar) view.findViewById(R.id.progress);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        myChronometer = (Chronometer) view.findViewById(R.id.myChronometer);
        viewPager = (CustomViewPager) view.findViewById(R.id.vp_record);
        bt_play = (ImageView) view.findViewById(R.id.bt_play);
        bt_stop = view.findViewById(R.id.bt_stop);
        time_text = (TextView) view.findViewById(R.id.time_text);
        //设置当前拖动条不可点击
        progressBar.setClickable(false);
        //给SeekBar添加滑动监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滚动
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While dragging, `time_text` replaces the chronometer and shows the bar position,
                // which is in seconds, as mm:ss.
                time_text.setText(reverseTime(progress));
            }

            //开始滚动时
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                myChronometer.stop();
                myChronometer.setVisibility(View.GONE);
                time_text.setVisibility(View.VISIBLE);
                // Pauses only if a player exists; before the first play there is nothing to pause.
                if (playRecordUtils.getPlayer()!=null) {
                    bt_play.setImageResource(R.drawable.icon_video_play);
                    playRecordUtils.getPlayer().pause();
                }
            }

            //停止滚动时
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myChronometer.setVisibility(View.VISIBLE);
                time_text.setVisibility(View.GONE);
                int progress = seekBar.getProgress();
                String s = reverseTime(progress);
                if (playRecordUtils.getPlayer()!=null){
                    //滑到结尾
                    if(s.equals(tv_time.getText().toString())){
                        myChronometer.stop();
                        myChronometer.setBase(SystemClock.elapsedRealtime());
                        stopRecordPlay();
                        bt_play.setImageResource(R.drawable.icon_video_play);
                        progressBar.setProgress(0);
                    }else{
                        // If the player was stopped and the chronometer reads zero, there is
                        // nothing to resume, so the drag resets to the start.
                        if (playRecordUtils.isStop()&&paseTime(myChronometer.getText().toString())==0){
                            myChronometer.stop();
                            myChronometer.setBase(SystemClock.elapsedRealtime());
                            stopRecordPlay();
                            bt_play.setImageResource(R.drawable.icon_video_play);
                            progressBar.setProgress(0);
                        }else{
                            // Rebases so the chronometer reads the dragged position: progress 75
                            // sets base to now minus 75000 ms and it shows 01:15.
                            myChronometer.setBase(SystemClock.elapsedRealtime()-progress*1000);
                            myChronometer.start();
                            String t = myChronometer.getText().toString();
                            int time = paseTime(t);
                            // Chooses the page for the new time. A time before the first tag gives
                            // page 0, a time strictly between tags i and i+1 gives page i, and a
                            // time after the last tag gives the last page. With tags 0, 10, 20 and
                            // time 15 that is page 1. A time equal to a tag is left to the tick
                            // listener.
                            if (viewPagerData!=null&&viewPagerData.size()!=0){
                                for(int i=0;i<viewPagerData.size();i++){
                                    if(time<Integer.parseInt((String) viewPagerData.get(0).getTag())){
                                        viewPager.setCurrentItem(0);
                                    }
                                    if(i<viewPagerData.size()-1){
                                        int time_before = Integer.parseInt((String) viewPagerData.get(i).getTag());
                                        int time_after = Integer.parseInt((String) viewPagerData.get(i+1).getTag());
                                        if(time<time_after&&time>time_before){
                                            viewPager.setCurrentItem(i);
                                        }
                                    }else{
                                        int time_last = Integer.parseInt((String) viewPagerData.get(viewPagerData.size()-1).getTag());
                                        if(time>time_last){
                                            viewPager.setCurrentItem(recordViewPagerAdapter.getCount()-1);
                                        }
                                    }
                                }
                            }

                            bt_play.setImageResource(R.drawable.icon_video_pause);
                            // The SeekBar is in seconds and the player takes milliseconds.
                            playRecordUtils.getPlayer().seekTo(progress * 1000);
                            playRecordUtils.getPlayer().start();
                        }

                    }

                }else{
                    // With no player there is nothing to seek, so clock, bar and icon go back to
                    // the start.
                    myChronometer.stop();
                    myChronometer.setBase(SystemClock.elapsedRealtime());
                    stopRecordPlay();
                    bt_play.setImageResource(R.drawable.icon_video_play);
                    progressBar.setProgress(0);
                }


            }
        });
        bt_stop.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        return view;
    }

    //停止播放
    public void stopRecordPlay() {
        // The stop flag set here is what the drag handler checks with `isStop`.
        if (playRecordUtils.getPlayer() != null) {
            playRecordUtils.setStop(true);
            playRecordUtils.getPlayer().stop();
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        playRecordUtils = new PlayRecordUtils();
        setTitle(material.getName());
        //设置时间为正常格式
        tv_time.setText(reverseTime(material.getDuration()));

        //添加关联的照片，用treemap将照片与时间点一一对应
        timedata = new TreeMap<>();
        // Maps each attachment's time point to its path; if two attachments share a time point,
        // the later one wins.
        int i = 0;
        for (i = 0; i < material.getAttachements().size(); i++) {
            timedata.put(material.getAttachements().get(i).getTimePoint(),
                    material.getAttachements().get(i).getPath());
        }
        // The bar's units are the material's duration in seconds, matching the chronometer's
        // seconds.
        progressBar.setMax(material.getDuration());
        //为每张照片创建ImageView，并以时间点作为标记
        for (i = 0; i < material.getAttachements().size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            App.getInstance(getActivity()).getBitmapUtils().display(imageView,
                    material.getAttachements().get(i).getPath());
            // The tag is the time point string that both the drag handler and the tick listener
            // compare against.
            imageView.setTag(material.getAttachements().get(i).getTimePoint());
            viewPagerData.add(imageView);
        }
        recordViewPagerAdapter = new RecordPagerAdapter(viewPagerData);
        viewPager.setAdapter(recordViewPagerAdapter);

        myChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // When the clock reaches the duration, the bar is filled and the clock stops,
                // showing the play icon.
                if (material.getDuration()==paseTime(chronometer.getText().toString())){
                    progressBar.setProgress(progressBar.getMax());
                    chronometer.stop();
                    bt_play.setImageResource(R.drawable.icon_video_play);
                }
                // Converts the chronometer text to seconds; for example, "02:05" gives 125.
                String[] split = chronometer.getText().toString().split(":");
                int m = Integer.parseInt(split[0]);
                int s = Integer.parseInt(split[1]);
                progress = (m * 60) + s;

                progressBar.setProgress(progress);

                // Finds a time point equal to the current second, then moves to the page whose tag
                // holds that same time point.
                for (Map.Entry<String, String> entries : timedata.entrySet()) {
                    if (entries.getKey().equals("" + paseTime(chronometer.getText().toString()))) {
                        for (int i = 0; i < viewPagerData.size(); i++) {
                            if (entries.getKey().equals(viewPagerData.get(i).getTag())) {
                                viewPager.setCurrentItem(i);
                            }
                        }
                    }
                }

            }
        });

    }

    //根据int型的秒数转换成String型的分和秒
    private String reverseTime(int time) {
        // Splits seconds into zero-padded minutes and seconds: 125 gives "02:05" and 700 gives
        // "11:40".
        int before = time / 60;
        int end = time - before * 60;
        String befores, ends;

        if (end < 10) {
            ends = ":0" + end;
        } else {
            ends = ":" + end;
        }
        if (before < 10) {
            befores = "0" + before + ends;
        } else {
            befores = before + ends;
        }
        return befores;
    }

    /**
     * Inverse of `reverseTime`: "02:05" gives 125.
     */
    private int paseTime(String time) {
        String[] split = time.split(":");
        int minute = Integer.parseInt(split[0]);
        int second = Integer.parseInt(split[1]);

        return minute * 60 + second;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player together with the fragment.
        if (playRecordUtils.getPlayer() != null) {
            playRecordUtils.getPlayer().stop();
            playRecordUtils.getPlayer().release();
        }
    }

    /**
     * Restarts from zero: first photo, chronometer base set to now, bar reset, and the material's
     * file played from the beginning.
     */
    private void playRecord() {
        viewPager.setCurrentItem(0);
        myChronometer.setBase(SystemClock.elapsedRealtime());
        playRecordUtils.playRecord(material.getPath());
        myChronometer.start();
        progressBar.setMax(material.getDuration());
        progress = 0;
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        //开始播放
        if (v.getId() == R.id.bt_play) {
            // When not playing and never paused, playback restarts. When paused, the clock resumes
            // from its shown time and `resetRecord` continues the player. When playing, both clock
            // and player pause.
            if (!playRecordUtils.isPlaying()) {
                //如果没有暂停过,从头开始播放
                if (!playRecordUtils.isPause()) {
                    playRecord();
                } else {
                    // Rebuilds the base from the shown time: "01:30" gives 90000 ms, so base
                    // becomes now minus 90000 and the clock continues from 01:30.
                    Double m = Double.parseDouble(myChronometer.getText().toString().split(":")[0]);
                    Double s = Double.parseDouble(myChronometer.getText().toString().split(":")[1]);
                    Double temp = (m * 60 + s) * 1000;
                    myChronometer.setBase((long) (SystemClock.elapsedRealtime() - temp));
                    myChronometer.start();
                    playRecordUtils.resetRecord();
                }
                bt_play.setImageResource(R.drawable.icon_video_pause);
            } else {
                myChronometer.stop();
                playRecordUtils.pauseRecord();
                bt_play.setImageResource(R.drawable.icon_video_play);
            }
        } else if (v == bt_stop) {
            //播放停止
            myChronometer.stop();
            // Stop resets the clock to zero as well as halting the player and the bar.
            myChronometer.setBase(SystemClock.elapsedRealtime());
            stopRecordPlay();
            bt_play.setImageResource(R.drawable.icon_video_play);
            progressBar.setProgress(0);
        }
    }

    /**
     * Pages are the photo views themselves, so `isViewFromObject` compares identity. Views are
     * added to and removed from the container without being recreated.
     */
    public class RecordPagerAdapter extends PagerAdapter {
        List<View> data;

        public RecordPagerAdapter(List<View> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(data.get(position));
            return data.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(data.get(position));
        }
    }
}
