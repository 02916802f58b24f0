/*
 * Lets a student answer a topic by voice. Tapping the microphone starts or stops a recording of at
 * most 60 seconds, tapping the voice bar plays it back, and the action-bar submit button uploads
 * the audio file and then saves a new reply topic. A one-second Timer counts elapsed seconds in
 * the shared position field and stops the recording on the UI thread at 60. The isRecording and
 * isRecordSuccess flags decide which clicks act. The upload must finish before saveTopic posts the
 * reply, and after a successful save the fragment closes.
 */
package com.valdavio.littleant;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicVoice;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.NetWorkUtil;
import com.valdavio.littleant.utils.Record;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.keyboard.utils.CreateStaticField;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 学生语音作答的Fragment
 */

public class StudentVoiceCommitFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv_name;
    private TextView huati_tile;//话题
    private CircleImageView im_avatar;//头像
    private ImageView im_voice;
    private LinearLayout ll_voice;
    private ImageView iv_voice;
    private TextView tv_tips;
    /**
     * Topic being answered. It stays null when the no-argument constructor is used, and then
     * initData and commitTopic do nothing.
     */
    private Topic mTopic;
    private Record mRecord;//录音工具
    /**
     * Set in onClick before startRecord and cleared on every stop. The 60-second stop task also
     * checks it, so that task does nothing once recording has already ended.
     */
    private boolean isRecording;//是否正在录音
    /**
     * Becomes true on the first stop and is never cleared, so submitting is allowed once any
     * recording has been stopped.
     */
    private boolean isRecordSuccess;//是否录音成功
    /**
     * Folder for new recordings, taken from CreateStaticField in onActivityPrepared and passed to
     * each new Record.
     */
    private String defaultVoicePath;
    /**
     * Seconds elapsed in the current recording. The timer thread increments it, and it is reset to
     * 0 on stop.
     */
    private int position;
    private Timer mTimer;

    public StudentVoiceCommitFragment(Topic topic) {
        mTopic = topic;
    }

    public StudentVoiceCommitFragment() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.topic_student_voicecommit_layout,container,false);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        huati_tile = (TextView) view.findViewById(R.id.huati_tile);
        im_avatar = (CircleImageView) view.findViewById(R.id.avatar);
        im_voice = (ImageView) view.findViewById(R.id.im_voice);
        ll_voice = (LinearLayout) view.findViewById(R.id.ll_voice);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        iv_voice = (ImageView) view.findViewById(R.id.iv_voice);

        im_voice.setOnClickListener(this);
        getRightText().setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightText().setText(getString(R.string.submit));
        getRightText().setVisibility(View.VISIBLE);
        setTitle(getString(R.string.gen_speech));
        initData();
        File externalAudioDir = CreateStaticField.getSaveAudiosFolder();
        defaultVoicePath = externalAudioDir.getAbsolutePath();
        tv_tips.setText("点击话筒，开始语音作答");
    }


    protected boolean hasActionBar() {

        return true;
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag makes a stop task already posted by the timer return early. Cancelling
        // the timer and stopping an active Record keeps recording from running on after the views
        // are gone.
        isRecording = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecord != null && mRecord.isRecording()) {
            mRecord.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The microphone toggles recording, the voice bar plays back only while not recording, and
        // the action-bar right text submits.
        if (v == im_voice) {
            if(!isRecording){
                isRecording = true;
                startRecord();
            }else{
                isRecording = false;
                stopRecord();
            }
        } else if (v == ll_voice) {
            if(!isRecording) {
                playRecord();
            }
        } else if (v == getRightText()) {
            commitTopic();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (mTopic != null) {
            String avatar = mTopic.getFromUser().getAvatar();
            ExUploadImageUtils.getInstance(getActivity()).display(avatar, im_avatar);
            tv_name.setText(mTopic.getFromUser().getUserName());
            // Only a top-level topic of type 3 shows its title, wrapped in # marks and colored,
            // before the content. For example, title "Spring" with null content gives "#Spring#  "
            // with "#Spring#" colored.
            if (mTopic.getType() == 3 && mTopic.getParent() == null) {
                String huatititle = "#" + mTopic.getTitle() + "#";
                String content = huatititle + "  " + (mTopic.getContent() == null ? "" : mTopic.getContent());
                TextViewUtils.ChangeColor(huati_tile, huatititle, content, "#576b95");
            }
        }
    }

    /**
     * 开始录制语音
     */
    private void startRecord(){
        // Each start creates a fresh Record, so getAudioFilePath later refers to the latest
        // recording.
        mRecord = new Record(defaultVoicePath);
        boolean start = mRecord.start();
        if(start){
            try {
                // Drops any timer left over from an earlier recording before scheduling a new one.
                if(mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }
                mTimer = new Timer();
                // Runs on a Timer thread, first after one second and then every second, so
                // position equals the whole seconds recorded.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        position++;
                        //一分钟后-则结束录制
                        if (position == 60) {
                            // Stopping touches views, so it is posted to the UI thread. The
                            // isRecording check skips it if the user has already stopped.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRecording) {
                                        return;
                                    }
                                    EXToastUtils.getInstance(getActivity()).show("语音最多录制60秒,已结束录制");
                                    isRecording = false;
                                    stopRecord();
                                    position=0;
                                    mTimer.cancel();
                                }
                            });
                        } else {
                            // Counts down over the last ten seconds; at position 55 the toast says
                            // 5 seconds remain.
                            if(position>=50&&position<60){
                                EXToastUtils.getInstance(getActivity()).show("录制还剩"+(60-position)+"秒");
                            }

                        }

                    }
                }, 1000, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_tips.setText("语音录制中，点击话筒结束");
            ll_voice.setVisibility(View.VISIBLE);
            startVoiceAnim();
        } else {
            // Record failed to start, so the flag set in onClick is rolled back and the tips,
            // voice bar and animation stay unchanged.
            isRecording = false;
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord(){
        stopVoiceAnim();
        // mRecord is set here because this is reached only while isRecording is true, which holds
        // only after startRecord created a Record that started.
        mRecord.stop();
        if(mTimer!=null){
            mTimer.cancel();
        }
        tv_tips.setText("点击话筒，重新录制语音");
        isRecordSuccess = true;
        position=0;
    }

    /**
     * 播放录制语音
     */
    private void playRecord(){
        AudioPlayer instance = AudioPlayer.getInstance();
        // AudioPlayer is a shared instance, so a tap while anything is playing stops that playback
        // instead of starting this file.
        if(instance.isPlaying()){
            instance.stopPlay();
            stopVoiceAnim();
        }else {
            // Plays the file of the most recent Record. The listener keeps the wave animation in
            // step with playback start, completion and error.
            String audioFilePath = mRecord.getAudioFilePath();
            instance.startPlay(audioFilePath, new AudioPlayer.AudioPlayListener() {
                @Override
                public void onStart() {
                    startVoiceAnim();
                }

                @Override
                public void onComplete() {
                    stopVoiceAnim();
                }

                @Override
                public void onError() {
                    stopVoiceAnim();
                }
            });
        }
    }

    /**
     * 播放语音动画，若系统版本大于19使用帧动画，小于帧动画使用系统的默认方案
     */
    private void startVoiceAnim() {
        // On API 19 and lower the image is swapped to a loading drawable. Above that, the current
        // drawable must be an AnimationDrawable, and it is started in place.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            iv_voice.setImageResource(R.drawable.topic_voice_loading);
        } else {
            AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
            anim.start();
        }
    }
    /**
     * 停止语音动画，若系统版本大于19使用帧动画，小于帧动画使用系统的默认方案
     */
    private void stopVoiceAnim() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            iv_voice.setImageResource(R.drawable.voice_three);
        } else {
            AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
            anim.stop();
            // Returns to the first frame so the icon shows its resting state after stopping.
            anim.selectDrawable(0);
        }
    }

    /**
     * Submits only when a topic exists, a recording has been stopped at least once and no
     * recording is in progress. With no Record it does nothing.
     */
    private void commitTopic(){
        if(mTopic!=null){
            if(!isRecordSuccess){
                EXToastUtils.getInstance(getActivity()).show("请录制语音");
            }else {
                if(mRecord!=null){
                    if(mRecord.isRecording()){
                        EXToastUtils.getInstance(getActivity()).show("正在录音");
                    }else {
                        uploadVoice();
                    }
                }
            }

        }
    }

    private void uploadVoice() {
        showLoadingDialog();
        // Uploads the recorded file. onRequestParams fills the multipart body, and the returned
        // result string becomes the voice URL of the saved reply.
        NetWorkUtil.upload(App.UPLOAD_URL_NEW, new NetWorkUtil.SimpleUploadListener() {
            @Override
            public void onRequestParams(RequestParams params) {
                try {
                    String audioFilePath = mRecord.getAudioFilePath();
                    InputStream in = new FileInputStream(audioFilePath);
                    // The part length comes from available(), and the part is named 1.amr whatever
                    // the file's real name.
                    params.addBodyParameter("file", in, in.available(), "1.amr");
                    params.addBodyParameter("fileFileName", "1.amr");
                } catch (IOException e) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_upload_voice));
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                  String path = responseInfo.result;
                Log.d("kk","onSuccess path: "+path);
                // Builds the reply. Its type follows the answered topic's parent when that topic
                // is itself a reply, its voice result type is 3, and the uploaded path becomes its
                // URL.
                Topic topic = new Topic();
                topic.setType(mTopic.getParent() == null ? mTopic.getType() : mTopic.getParent().getType());
                TopicVoice tpListenRes = new TopicVoice();
                tpListenRes.setVoiceTopicResultType(3);
                tpListenRes.setVoiceTopicResultUrl(path);
                topic.setTopicVoice(tpListenRes);
                topic.setParent(mTopic);
                topic.setCreateTime(new Timestamp(System.currentTimeMillis()));
                topic.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                topic.setFromUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                topic.setUuid(UUID.randomUUID().toString());
                topic.setValid(0);
                // The loading dialog stays up here; saveTopic shows it again and dismisses it when
                // the response arrives.
                saveTopic(topic);
            }

            @Override
            public void onFailure() {

                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_upload));
            }
        });
    }

    private void saveTopic(Topic topic){
        WebService.getInsance(getActivity()).addTopic(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Integer id = response.getResult();
                // A nonzero id means the server stored the reply, so the hook runs and the
                // fragment closes. An id of 0 only shows a failure toast and keeps the fragment
                // open.
                if(id!=0){
                    EXToastUtils.getInstance(getActivity()).show("提交成功");
                    onPublishSuccess();
                    StudentVoiceCommitFragment.this.finish();
                }else {
                    EXToastUtils.getInstance(getActivity()).show("提交失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, topic);
    }

    /**
     * Empty hook, called after a successful save and before finish, for subclasses to override.
     */
    public void onPublishSuccess(){

    }
}
