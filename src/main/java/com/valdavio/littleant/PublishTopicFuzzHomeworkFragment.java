/*
 * Builds a form for publishing a homework topic with text content, a required question count, up
 * to nine picked images, an optional dictated voice recording, a visibility list of classes and
 * users, and an end time. The form is set up in two stages: onCreateContentView binds views and
 * sets their visibility through overridable hooks, and onActivityPrepared then creates the image
 * adapter, the emoticon popup and the speech recognizer, so later clicks rely on both having run.
 * Pressing the release text calls createAndSaveTopic, which checks the input and fills a Topic. If
 * images are attached, it uploads them (and the recording when voice mode is on) as multipart HTTP
 * and turns the comma-separated paths in the reply into attachments. If only a recording is
 * present it uploads that alone, otherwise it sends the topic straight away; each path ends in
 * saveTopic. The fields chooseClazz, chooseWhiteUsers, homeworkTime, isVoiceMode, isUsedVoice and
 * the adapter's items are the state these steps share.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.FuzzyHomework;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicAttachMent;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.TimeSelector;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.JsonParser;
import com.valdavio.littleant.utils.NetWorkUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.keyboard.EmoticonsKeyBoardPopWindow;
import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because both constructors take arguments, and mType and mHuati are only ever
 * set through those constructors.
 */
@SuppressLint("ValidFragment")
public class PublishTopicFuzzHomeworkFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Passed to ExDialogUtils.setDialogAndShow when the keep-voice question is shown.
     */
    private static final boolean IS_SHOW_DIALOG = true;
    private ImageView mEmotion;
    /**
     * Receives typed text, emoticons from mKeyBoardPopWindow and dictation output; printResult and
     * showVoiceDialog overwrite whatever it holds.
     */
    protected EmoticonsEditText editContent;

    /**
     * Tick marks for the audio-homework answer kind; the answer callbacks in onClick make exactly
     * one of the pair visible once an answer is chosen.
     */
    private ImageView audioTextImage, audioImageImage;

    private TextView audioTextText, audioImageText;
    private ImageView mCamera;
    protected EditText mTitle;
    private WrapContentGridView mCameraGrid;
    private SelectDataAdapter mAdapter;
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;
    private ImageView imVoice;
    protected View line;
    protected View line2;
    private View titleLine;
    private LinearLayout ll_voice, ll_voice_bg;
    /**
     * Stops a second emoticon popup from opening; set on open and cleared 100 ms after the popup
     * is dismissed.
     */
    private boolean isKeyBoardPopWindowShowing = false;
    /**
     * Becomes true only when saveTopic receives a nonzero result from the server.
     */
    protected boolean isPublishSuccess = false;
    /**
     * Set only by the int constructor; it picks the screen title and the title-field visibility,
     * and is copied into the Topic type. It stays 0 when the Topic constructor is used.
     */
    private int mType;
    /**
     * Parent topic from the second constructor; when non-null it takes priority in getTitle and is
     * stored as the new topic's parent.
     */
    private Topic mHuati;
    /**
     * Set by the language prompt shown for audio homework: the left button gives true, the right
     * gives false.
     */
    private boolean isEnglishHomework = false;
    private List<Users> whiteUserList;

    /**
     * Classes picked on the visibility screen; null until that screen first returns. A non-empty
     * list turns on the topic's white list.
     */
    private List<PBClazz> chooseClazz;
    /**
     * The text answer and the image answer are mutually exclusive: choosing a non-empty one in
     * onClick resets the other to "".
     */
    private String audioTextAnswer = "";
    private String audioImageAnswer = "";
    /**
     * Users picked on the visibility screen; only entries of type 0 with a non-null user are shown
     * or sent.
     */
    private List<ShareUser> chooseWhiteUsers = new ArrayList<ShareUser>();

    /**
     * True only after the "是" button of the keep-voice dialog; it decides whether the recording
     * goes into the upload with the images.
     */
    private boolean isVoiceMode;

    /**
     * Set true by each recognition result and false on dialog cancel, recognizer error or
     * deleteVoice. Together with isVoiceMode it decides whether iat.wav is uploaded.
     */
    private boolean isUsedVoice;

    private ExDialogUtils dialogUtils;

    private ImageView iv_voice, im_cancel;

    private RelativeLayout rl_voice;

    /**
     * Its checked button decides the recognition language in initLanguage.
     */
    private RadioGroup rgChoice;

    private TextView tv_see_name;
    private TextView tv_choose_time, tv_hk_end_time;
    private LinearLayout ll_home_time;
    /**
     * Creates a form of the given type with no parent topic.
     */
    public PublishTopicFuzzHomeworkFragment(int type) {
        super();
        mType = type;
    }

    /**
     * Creates a form under an existing topic; mType keeps its default 0, so the topic is sent with
     * type 0.
     */
    public PublishTopicFuzzHomeworkFragment(Topic huati) {
        super();
        this.mHuati = huati;
    }


    private LinearLayout ll_white_num;
    private View v_white_num;
    /**
     * Question count; createAndSaveTopic rejects "", "0" and anything else that parses to 0 before
     * building the topic.
     */
    private EditText subjectNumEdit;

    private LinearLayout audioHomeworkLayout;

    /**
     * Inflates the layout, binds every view field and sets visibility. Several steps overwrite
     * earlier ones, so the order of the blocks decides what is finally shown.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.publish_topic_fuzzy_layout, container, false);
        editContent = (EmoticonsEditText) root.findViewById(R.id.et_content);
        // The hook's hint is replaced a few steps later by adapterHomeWork, which sets the
        // editContent hint again.
        if (getHint() != null) {
            editContent.setHint(getHint());
        }
        v_white_num = root.findViewById(R.id.v_white_num);
        view_audio_homework = root.findViewById(R.id.view_audio_homework);
        mEmotion = (ImageView) root.findViewById(R.id.emotion);
        audioImageImage = (ImageView) root.findViewById(R.id.audioImageImage);
        mCamera = (ImageView) root.findViewById(R.id.camera);
        imVoice = (ImageView) root.findViewById(R.id.im_voice);
        rgChoice = (RadioGroup) root.findViewById(R.id.rg_choice);
        ll_voice = (LinearLayout) root.findViewById(R.id.ll_voice);
        audioHomeworkLayout = (LinearLayout) root.findViewById(R.id.audioHomeworkLayout);
        ll_voice_bg = (LinearLayout) root.findViewById(R.id.ll_voice_bg);
        iv_voice = (ImageView) root.findViewById(R.id.iv_voice);
        line = root.findViewById(R.id.v_line);
        line2 = root.findViewById(R.id.v_line2);
        titleLine = root.findViewById(R.id.v_title_line);
        im_cancel = (ImageView) root.findViewById(R.id.image_cancel);
        rl_voice = (RelativeLayout) root.findViewById(R.id.rl_voice);
        tv_no_see = (TextView) root.findViewById(R.id.tv_no_see);
        subjectNumEdit = (EditText) root.findViewById(R.id.subjectNumEdit);
        audioTextImage = (ImageView) root.findViewById(R.id.audioTextImage);
        audioImageText = (TextView) root.findViewById(R.id.audioImageText);
        audioTextText = (TextView) root.findViewById(R.id.audioTextText);
        tv_see_name = (TextView) root.findViewById(R.id.tv_see_name);
        tv_choose_time = (TextView) root.findViewById(R.id.tv_choose_time);
        tv_hk_end_time = (TextView) root.findViewById(R.id.tv_hk_end_time);
        ll_home_time = (LinearLayout) root.findViewById(R.id.ll_home_time);
        ll_home_time.setOnClickListener(this);
        ll_white_num = (LinearLayout) root.findViewById(R.id.ll_white_num);
        ll_white_num.setOnClickListener(this);
        // Without the image button the divider beside it is hidden as well.
        if (hasImageButton()) {
            mCamera.setVisibility(View.VISIBLE);
        } else {
            mCamera.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        mCameraGrid = (WrapContentGridView) root.findViewById(R.id.camera_grid);
        mTitle = (EditText) root.findViewById(R.id.et_title);

        // A plain topic (type 1 with no parent) or homework shows the title field. The ll_voice
        // and line settings made here and for type 0 are later overridden by the isShowAudioLayout
        // block.
        if ((mType == 1 && mHuati == null) || (isHomeWork())) {
            mTitle.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            ll_voice.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        if (mType == 0) {
            ll_voice.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // The emoticon button is hidden but keeps its listener, so onClick still handles it if a
        // subclass shows it.
        mEmotion.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        mEmotion.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        imVoice.setOnClickListener(this);
        ll_voice_bg.setOnClickListener(this);
        im_cancel.setOnClickListener(this);
        // The visibility-list row and its divider follow the same hook.
        boolean showWhiteList = isShowWhiteList();
        ll_white_num.setVisibility(showWhiteList ? View.VISIBLE : View.GONE);
        v_white_num.setVisibility(showWhiteList ? View.VISIBLE : View.GONE);
        adapterHomeWork();
        // This block decides the final state of ll_voice and line. For example, with the default
        // hooks (audio layout true, image button true) both are VISIBLE; with the image button
        // hook false, ll_voice is VISIBLE and line is GONE.
        if (isShowAudioLayout()) {
            if (hasImageButton()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            ll_voice.setVisibility(View.VISIBLE);

        } else {
            ll_voice.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // The answer-picker texts only get click listeners here, so they do nothing unless
        // isAudioHomeWork returns true.
        if (isAudioHomeWork()) {
            view_audio_homework.setVisibility(View.VISIBLE);
            audioHomeworkLayout.setVisibility(View.VISIBLE);
            audioImageText.setOnClickListener(this);
            audioTextText.setOnClickListener(this);
        }
        return root;
    }

    /**
     * Hook: true adds the answer pickers and the reading-language prompt.
     */
    protected boolean isAudioHomeWork() {
        return false;
    }
    /**
     * Hook for showing the voice row.
     */
    protected boolean isShowAudioLayout() {
        return true;
    }
    /**
     * Sets the title and content hints of the homework form.
     */
    private void adapterHomeWork() {
        mTitle.setHint("作业标题");
        editContent.setHint("作业内容");
    }

    /**
     * Hook for the content hint; a null return leaves the layout's hint.
     */
    protected String getHint() {
        return "请输入您要布置作业的内容";
    }

    /**
     * Hook for the camera button and its divider.
     */
    protected boolean hasImageButton() {
        return true;
    }

    /**
     * Hook for the visibility-list row.
     */
    protected boolean isShowWhiteList() {
        return true;
    }

    /**
     * Closes an open time-selector dialog if there is one; otherwise hides the keyboard and asks
     * for confirmation, finishing only on confirm. Returning true consumes every back press.
     */
    @Override
    public boolean back() {
        if(startTimeSelector!=null && startTimeSelector.getSeletorDialog().isShowing()){
            startTimeSelector.getSeletorDialog().dismiss();
        }else {
            Utils.closeSoftKeyboard(editContent);
            showMessageDialog(ResUtils.getString(R.string.confirm_exit_edit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }

        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Fills in the default visibility label and the release button, then creates the objects
        // that clicks depend on: mAdapter for images and the recognizer from prepareVoice.
        tv_see_name.setText("全部可见");
        setRightText(ResUtils.getString(R.string.release));
        getRightText().setOnClickListener(this);
        initKeyBoardPopWindow();
        mAdapter = new SelectDataAdapter();
        mCameraGrid.setAdapter(mAdapter);
        prepareVoice();
        // The voice-mode question and the language prompt are mutually exclusive. Both are
        // deferred with post, so they appear after this setup has returned.
        if (isShowVoiceModeDialog()) {
            ll_voice.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    showVioiceModeDialog();
                }
            });
        } else if (isAudioHomeWork()) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The prompt cannot be cancelled or closed by an outside tap, so the user must
                    // press a language button; left means English and right means Chinese.
                    AlertDialog dialog = showPromptDialog("请选择朗读语言", "英文", "中文", true,
                            new ExDialogUtils.OnDiaLogClickListener() {
                                @Override
                                public void onLeftButtonClick(AlertDialog dialog,
                                                              String editTextInfo) {
                                }

                                @Override
                                public void onRightButtonClick(AlertDialog dialog,
                                                               String editTextInfo) {
                                }

                                @Override
                                public void onLeftButtonClick(AlertDialog dialog) {
                                    isEnglishHomework = true;
                                }

                                @Override
                                public void onRightButtonClick(AlertDialog dialog) {
                                    isEnglishHomework = false;
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    /**
     * 初始化键盘
     */
    public void initKeyBoardPopWindow() {
        // The emoticon builder is keyed by the logged-in user's colUid as a string, and the popup
        // writes into editContent.
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(getActivity());
        mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(getActivity(), App
                .getInstance(getActivity()).getLoginUsers().getColUid() + ""));
        mKeyBoardPopWindow.setEditText(editContent);
        mKeyBoardPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag after 100 ms means a tap on mEmotion that lands in that window
                // does not reopen the popup.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isKeyBoardPopWindowShowing = false;
                    }
                }, 100);
            }
        });
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Hook: true switches the title to "发布作业" and shows the title field.
     */
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Precedence order: parent topic, then homework, then mType. For example, a parent titled "A"
     * gives "#A#"; with no parent and no homework, type 7 gives "发布模糊作业" and an unknown type falls
     * back to the status title.
     */
    @Override
    public String getTitle(Context context) {
        if (mHuati != null) {
            return "#" + mHuati.getTitle() + "#";
        }
        if (isHomeWork()) {
            return "发布作业";
        }
        if (mType == 0) {
            return ResUtils.getString(R.string.release_status);
        } else if (mType == 1) {
            return ResUtils.getString(R.string.release_topic);
        }else if (mType == 7) {
            return "发布模糊作业";
        } else {
            return ResUtils.getString(R.string.release_status);
        }
    }

    /**
     * Dispatches by comparing the clicked view with each bound field.
     */
    @Override
    public void onClick(View v) {
        if (v == mEmotion) {
            if (!isKeyBoardPopWindowShowing) {
                isKeyBoardPopWindowShowing = true;
                // 弹出键盘
                mKeyBoardPopWindow.showPopupWindow();
            }
        } else if (v == mCamera) {
            // On devices whose system model contains "VALDAVIO", the face send service and its
            // timer are stopped before the picker opens.
            if (App.getSystemModel().contains("VALDAVIO")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(
                        getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();

            }
            // The picker is capped at 9 selections; onActivityResult handles the result without
            // checking the request code.
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 9);
            startActivityForResult(intent, 0);
        } else if (v == getRightText()) {
            createAndSaveTopic();
        } else if (v == imVoice) {
            showVoiceDialog();
        } else if (v == ll_voice_bg) {
            playOrStopVoice();
        } else if (v == im_cancel) {
            deleteVoice();
        } else if (v == ll_white_num) {
            enterChooseNoSee();
        } else if (v == ll_home_time) {
            chooseTime();
        } else if (v == audioImageText) {
            /* 选择图片作业答案 */
            startFragment(new AudioHomeworkImageAnswerFragment(audioImageAnswer) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    String imageAnswer = bundle.getString("imageAnswer", "");
                    if (!"".equals(imageAnswer)) {
                        audioImageAnswer = imageAnswer;
                        audioTextAnswer = "";
                        audioImageText.setText("图片");
                        audioTextImage.setVisibility(View.INVISIBLE);
                        audioImageImage.setVisibility(View.VISIBLE);
                    }
                }

            });

        } else if (v == audioTextText) {
            /* 选择文本作业答案 */
            startFragment(new AudioHomeworkTextAnswerFragment(audioTextAnswer) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    String textAnswer = bundle.getString("textAnswer", "");
                    if (!"".equals(textAnswer)) {
                        audioTextAnswer = textAnswer;
                        audioImageAnswer = "";
                        audioImageImage.setVisibility(View.INVISIBLE);
                        audioTextImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    Utils.closeSoftKeyboard(getActivity());
                }

            });

        }
    }

    /* 设置学生可见范围 */
    private void enterChooseNoSee() {
        startFragment(new ChooseYiChaoWhiteNumFragment(chooseClazz, chooseWhiteUsers) {
            @Override
            public void finish4Result(java.util.List<PBClazz> chooseClazz, java.util.List<ShareUser> shareUsers) {
                super.finish4Result(chooseClazz, shareUsers);
                PublishTopicFuzzHomeworkFragment.this.chooseClazz = chooseClazz;
                PublishTopicFuzzHomeworkFragment.this.chooseWhiteUsers = shareUsers;
                setSeeName(chooseClazz, shareUsers);
            }
        });
    }


    /**
     * Null until a time is picked; it is sent as is, so a topic published without picking a time
     * carries null.
     */
    private Timestamp homeworkTime;
    /**
     * Kept so back() can dismiss its dialog; null until chooseTime first runs.
     */
    private TimeSelector startTimeSelector;

    /* 时间选择 */
    private void chooseTime() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTime = (df.format(d.getTime()));
        String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000));
        startTimeSelector =new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The label is updated before parsing; if parsing fails, homeworkTime keeps its
                // previous value.
                tv_hk_end_time.setText(time);
                try {
                    Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                    homeworkTime = new Timestamp(parse.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, nowTime, afterTime);
        // Only the hour and minute wheels scroll.
        startTimeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
        startTimeSelector.show();
    }

    /* 通过年级班级和个人确定可见范围 */
    private void setSeeName(java.util.List<PBClazz> chooseClazz, java.util.List<ShareUser> shareUsers) {
        if ((chooseClazz == null || chooseClazz.size() == 0) && (shareUsers == null || shareUsers.size() == 0)) {
            tv_see_name.setText("全部可见");
        } else {
            StringBuffer buffer = new StringBuffer();
            if (chooseClazz != null && chooseClazz.size() != 0) {
                int size = chooseClazz.size();
                for (int i = 0; i < size; i++) {
                    PBClazz pbClazz = chooseClazz.get(i);
                    String name = chooseClazz.get(i).getGrade().getName();
                    buffer.append(name + pbClazz.getName() + ",");
                }
            }
            if (shareUsers!=null && shareUsers.size() != 0) {
                int size = shareUsers.size();
                for (int i = 0; i < size; i++) {
                    ShareUser shareUser = shareUsers.get(i);
                    if(shareUser.getType() == 0 && shareUser.getUser()!=null){
                        String name = shareUser.getUser().getName();
                        buffer.append(name + ",");
                    }
                }
            }
            if(buffer.length() > 0 && ',' == buffer.charAt(buffer.length() - 1)){
                buffer = buffer.deleteCharAt( buffer.length() - 1 );
            }
            tv_see_name.setText(buffer.toString());
        }
    }

    //保存作业
    private void createAndSaveTopic() {
        String content = editContent.getText().toString();
        if (content.equals("")) {
            ToastUtils.getInstance(getActivity()).show(
                    ResUtils.getString(R.string.say_something));
        } else {
            String subjectNum = subjectNumEdit.getText().toString();

            // Both "" and "0" are rejected before parsing, and values such as "00" are caught by
            // the parsed-zero check.
            if(subjectNum.equals("")||subjectNum.equals("0")||(Integer.parseInt(subjectNum)==0)){
                ToastUtils.getInstance(getActivity()).show("请正确输入题数!");
                return;
            }
            Utils.closeSoftKeyboard(editContent);
            final Topic topic = new Topic();
            showLoadingDialog(false);
            // Each single quote is escaped with a backslash, so it's becomes it\'s.
            content = content.replace("'", "\\'");
            topic.setContent(content);
            topic.setCreateTime(new Timestamp(System.currentTimeMillis()));
            topic.setFromUser(App.getInstance(getActivity()).getLoginUsers());
            topic.setFromUserId(App.getInstance(getActivity()).getLoginUsers()
                    .getColUid());
            // Each publish gets a fresh random UUID and valid is set to 0.
            topic.setUuid(UUID.randomUUID().toString());
            topic.setValid(0);
            topic.setParent(mHuati);
            // Either a non-empty class list or at least one user sets applyWhiteList. Users are
            // filtered with the same type-0 rule as setSeeName.
            if (chooseClazz != null && chooseClazz.size() != 0) {
                topic.setApplyWhiteList(true);
                topic.setWhiteList(chooseClazz);
            }
            if (chooseWhiteUsers != null && chooseWhiteUsers.size() != 0) {
                ArrayList<Users> users = new ArrayList<>();
                for (int i = 0; i < chooseWhiteUsers.size(); i++) {
                    if(chooseWhiteUsers.get(i).getType() == 0 && chooseWhiteUsers.get(i).getUser()!=null){
                        users.add(chooseWhiteUsers.get(i).getUser());
                    }
                }
                topic.setWhiteUserList(users);
                topic.setApplyWhiteList(true);
            }
            topic.setType(mType);
            // The chosen end time is sent as the topic's comment display time, as for homework.
            topic.setCommentDisplayTime(homeworkTime);

            // The question count checked above is wrapped in a FuzzyHomework on the topic.
            FuzzyHomework fuzzyHomework = new FuzzyHomework();
            fuzzyHomework.setQuestionCount(Integer.parseInt(subjectNum));
            topic.setFuzzyHomework(fuzzyHomework);

            // Items whose files have vanished are pruned before counting, so the limit below only
            // counts files that still exist.
            imageHasDeleted();
            if (mAdapter.getCount() != 0 && mAdapter.getCount() > 9) {
                ToastUtils.getInstance(App.getContext()).show(
                        ResUtils.getString(R.string.should_not_exceed_9));
                dismissLoadingDialog();
            } else if (mAdapter.getCount() != 0) {
                //上传图片
                new ExAsyncTask<OrderRequestParams>() {

                    @Override
                    public OrderRequestParams doInBackground() {
                        OrderRequestParams params = new OrderRequestParams();

                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            String selectPath = mAdapter.getItem(i).getPath();
                            // On API 14 and above the bitmap is decoded with a 1800 by 1800
                            // argument and written as WEBP with quality argument 10; older devices
                            // use 600 by 600 and the default format.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                                InputStream in = ImageUtils.bitmap2InputStream(bitmap,
                                        Bitmap.CompressFormat.WEBP, 10);
                                try {
                                    params.addBodyParameter("file" + i, in,
                                            in.available(), "123.webp");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                params.addBodyParameter("fileFileName" + i, "123.webp");
                            } else {
                                Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                                InputStream in = ImageUtils.bitmap2InputStream(bitmap);
                                try {
                                    params.addBodyParameter("file" + i, in,
                                            in.available(), "123.jpg");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                params.addBodyParameter("fileFileName" + i, "123.jpg");
                            }
                        }
                        // The recording is added under the un-indexed "file" part only when voice
                        // mode is on and dictation produced a result.
                        if (isVoiceMode) {
                            if (isUsedVoice) {
                                try {
                                    InputStream in = new FileInputStream(
                                            Environment.getExternalStorageDirectory()
                                                    + "/msc/iat.wav");
                                    params.addBodyParameter("file", in, in.available(), "1.wav");
                                    params.addBodyParameter("fileFileName", "1.wav");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.getInstance(getActivity()).show(
                                            ResUtils.getString(R.string.failed_upload_voice));
                                    dismissLoadingDialog();
                                }
                            }
                        }
                        return params;
                    }

                    @Override
                    public void onPostExecute(OrderRequestParams params) {
                        HttpUtils http = new HttpUtils();
                        http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onLoading(long total, long current,
                                                          boolean isUploading) {
                                    }

                                    // On upload failure the loading dialog is closed and the
                                    // library's message is toasted; the topic is not saved.
                                    @Override
                                    public void onFailure(HttpException erro, String smg) {
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(smg);
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> res) {
                                        String paths = res.result;
                                        Log.d("kk", "paths:" + paths);
                                        String[] pathArray = paths.split(",");
                                        if (pathArray != null && pathArray.length > 0) {
                                            List<TopicAttachMent> attachMents = new ArrayList<TopicAttachMent>();
                                            for (int i = 0; i < pathArray.length; i++) {
                                                String path = pathArray[i];
                                                if (!path.contains(".wav")
                                                        && !path.contains(".mp3")) {
                                                    TopicAttachMent atm = new TopicAttachMent();
                                                    atm.setAddress(path);
                                                    atm.setCreateTime(new Timestamp(System
                                                            .currentTimeMillis()));
                                                    atm.setType(1);
                                                    atm.setUser(topic.getFromUser());
                                                    atm.setUserId(atm.getUser().getColUid());
                                                    attachMents.add(atm);
                                                } else {
                                                    TopicAttachMent atm = new TopicAttachMent();
                                                    atm.setAddress(path);
                                                    atm.setCreateTime(new Timestamp(System
                                                            .currentTimeMillis()));
                                                    atm.setType(2);
                                                    atm.setUser(topic.getFromUser());
                                                    atm.setUserId(atm.getUser().getColUid());
                                                    attachMents.add(atm);
                                                }
                                            }
                                            topic.setAttachMents(attachMents);
                                            saveTopic(topic);
                                        }
                                    }

                                });
                    }

                }.execute();
            } else if (mAdapter.getCount() == 0 && isVoiceMode && isUsedVoice) {
                showLoadingDialog();
                upLoadVoice(topic);
            } else {
                saveTopic(topic);
            }
        }
    }

    /**
     * Uploads iat.wav through NetWorkUtil. From the returned comma-separated paths only audio
     * entries are kept, as type-2 attachments, before saveTopic runs.
     */
    private void upLoadVoice(final Topic topic) {
        NetWorkUtil.upload(App.UPLOAD_URL_NEW, new NetWorkUtil.SimpleUploadListener() {
            @Override
            public void onRequestParams(RequestParams params) {
                try {
                    InputStream in = new FileInputStream(
                            Environment.getExternalStorageDirectory() + "/msc/iat.wav");
                    params.addBodyParameter("file", in, in.available(), "1.wav");
                    params.addBodyParameter("fileFileName", "1.wav");
                } catch (IOException e) {
                    // If the file cannot be opened, the user is told and the loading dialog is
                    // closed inside the parameter callback.
                    ToastUtils.getInstance(getActivity()).show(
                            ResUtils.getString(R.string.failed_upload_voice));
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String path = responseInfo.result;
                String[] paths = path.split(",");
                List<TopicAttachMent> attachMents = new ArrayList<TopicAttachMent>();
                for (int i = 0; i < paths.length; i++) {
                    String adress = paths[i];
                    if (adress.contains("wav") || path.contains(".mp3")) {
                        TopicAttachMent atm = new TopicAttachMent();
                        atm.setAddress(adress);
                        atm.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        atm.setType(2);
                        atm.setUser(topic.getFromUser());
                        atm.setUserId(atm.getUser().getColUid());
                        attachMents.add(atm);
                    }
                }
                topic.setAttachMents(attachMents);
                saveTopic(topic);
            }

            @Override
            public void onFailure() {
                ToastUtils.getInstance(getActivity()).show(
                        ResUtils.getString(R.string.failed_upload));
                dismissLoadingDialog();
            }

        });
    }

    /**
     * Sends the topic through WebService.addTopic. A nonzero integer result counts as the new id
     * and goes to publishSuccess; a zero result only closes the loading dialog and leaves the form
     * open.
     */
    protected void saveTopic(final Topic topic) {
        WebService.getInsance(getActivity()).addTopic(
                new ObjectRequest<Integer, QXResponse<Integer>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                    @Override
                    public void onResponse(QXResponse<Integer> response) {
                        dismissLoadingDialog();
                        if (response.getResult() != 0) {
                            isPublishSuccess = true;
                            publishSuccess("" + String.valueOf(response.getResult()));
                        }
                    }

                    @Override
                    public void onRequestStart() {
                        showLoadingDialog(false);
                    }
                }, topic);
    }

    /**
     * Hook called with the new id as a string; by default it closes the screen.
     */
    protected void publishSuccess(String topicId) {
        finish();
    }

    /**
     * Releases the emoticon popup, the recognizer and its dialog before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (mKeyBoardPopWindow != null) {
            mKeyBoardPopWindow.dismiss();
        }
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * One grid entry: a file path plus the playing flag that drives the audio animation.
     */
    private class ItemData {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        private boolean playing;

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public ItemData(String path) {
            this.path = path;
        }
    }

    /**
     * Grid adapter with two row layouts. Paths that App.isImageType accepts use type 0
     * (thumbnail); anything else uses type 1 (audio row with an animation).
     */
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled convertView keeps its holder in the tag, and it always matches the row
            // type because getViewTypeCount reports 2. The type-0 holder fills image, and the
            // type-1 holder fills image_ and imageContainer.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.topic_select_image_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView
                            .findViewById(R.id.image_cancel);
                    convertView.setTag(holder);
                }
            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.topic_select_audio_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image_ = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView
                            .findViewById(R.id.image_cancel);
                    holder.imageContainer = convertView
                            .findViewById(R.id.image_container);
                    convertView.setTag(holder);
                }
            }
            holder = (ViewHolder) convertView.getTag();
            // The remove listener is set on every bind because a recycled view may now stand for a
            // different position.
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getItem(position));
                }
            });

            if (getItemViewType(position) == 0) {
                populateImage(holder, getItem(position));
            } else if (getItemViewType(position) == 1) {
                populateAudio(holder, getItem(position));
            }
            return convertView;
        }

        /**
         * Tapping a thumbnail opens the slide viewer with every image path in the grid and the
         * tapped one marked as current.
         */
        private void populateImage(ViewHolder holder, final ItemData data) {
            App.getInstance(getActivity()).getBitmapUtils()
                    .display(holder.image, data.getPath());
            holder.image.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                    ArrayList<String> datas = new ArrayList<String>();
                    for (ItemData data : getDatas()) {
                        if (App.isImageType(data.getPath())) {
                            datas.add(data.getPath());
                        }
                    }
                    intent.putExtra("datas", datas);
                    intent.putExtra("currentData", data.getPath());
                    startActivity(intent);
                }
            });
        }

        /**
         * Keeps the row animation in step with the playing flag, returning it to frame 0 when it
         * stops.
         */
        private void populateAudio(ViewHolder holder, final ItemData data) {
            AnimationDrawable dr = (AnimationDrawable) holder.image_.getDrawable();

            if (data.isPlaying()) {
                if (!dr.isRunning()) {
                    dr.start();
                }
            } else {
                if (dr.isRunning()) {
                    dr.stop();
                    dr.selectDrawable(0);
                }
            }
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOrStopAudioPlaying(data);
                }
            });
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (App.isImageType(getItem(position).getPath())) {
                return 0;
            }
            return 1;
        }

        private class ViewHolder {
            public ImageView image, cancel;
            public ImageView image_;
            public View imageContainer;
        }
    }

    /**
     * Appends picked photos until the grid holds 9. For example, with 7 items and 4 picked, two
     * are added and the other two are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the grid unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns its selection as a serializable "photos" list.
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            if (mAdapter.getCount() < 9) {
                if (photos != null && photos.size() > 0) {
                    for (PhotoModel model : photos) {
                        if (mAdapter.getCount() == 9) {
                            ToastUtils.getInstance(App.getContext()).show(
                                    ResUtils.getString(R.string.should_not_exceed_9));
                            break;
                        }
                        mAdapter.add(new ItemData(model.getOriginalPath()));
                        if (mAdapter.getCount() == 9) {
                            break;
                        }
                    }
                }
            } else {
                ToastUtils.getInstance(App.getContext()).show(
                        ResUtils.getString(R.string.should_not_exceed_9));
            }
        }
    }

    /**
     * If anything is playing, all playback stops first and a new clip starts only when its path
     * differs from the current one, so tapping the playing item stops it. When nothing is playing,
     * the tapped clip starts. Each listener sets or clears flags and refreshes the grid.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        String audio = data.getPath();
        if (audio != null) {
            if (AudioPlayer.getInstance().isPlaying()) {
                stopAllAudioPlaying();
                if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
                    AudioPlayer.getInstance().startPlay(audio,
                            new AudioPlayer.AudioPlayListener() {
                                @Override
                                public void onStart() {
                                    data.setPlaying(true);
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError() {
                                    stopAllAudioPlaying();
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onComplete() {
                                    stopAllAudioPlaying();
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                }
            } else {
                AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
                    @Override
                    public void onStart() {
                        data.setPlaying(true);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        stopAllAudioPlaying();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        stopAllAudioPlaying();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Stops the player and clears every item's playing flag so each row's animation resets on the
     * next refresh.
     */
    private void stopAllAudioPlaying() {
        AudioPlayer.getInstance().stopPlay();
        List<ItemData> ats = mAdapter.getDatas();
        for (ItemData data : ats) {
            data.setPlaying(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Collects items whose path no longer exists on disk, removes them from the list returned by
     * getDatas, refreshes the grid and shows a toast once.
     */
    private void imageHasDeleted() {
        if (mAdapter != null) {
            List<ItemData> datas = mAdapter.getDatas();
            List<ItemData> deleteData = new ArrayList<ItemData>();
            for (int i = 0, j = datas.size(); i < j; i++) {
                ItemData itemData = datas.get(i);
                String path = itemData.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    deleteData.add(itemData);
                }
            }
            if (deleteData.size() > 0) {
                datas.removeAll(deleteData);
                mAdapter.notifyDataSetChanged();
                EXToastUtils.getInstance(getActivity()).show(
                        getString(R.string.picture_has_been_deleted));
            }
        }
    }

    // 语音转文字===========================================================================
    private ToastUtils singleToast;
    /**
     * The dictation dialog and the recognizer, both created in prepareVoice and released in
     * onDestroy.
     */
    private RecognizerDialog mDialog;
    private SpeechRecognizer mIat;
    private boolean isChinese;
    /**
     * Passed as engine_type in setParam.
     */
    private String mEngineType = "cloud";

    /**
     * Must run before showVoiceDialog, since that method uses mDialog and mIat without checking
     * them.
     */
    private void prepareVoice() {
        singleToast = ToastUtils.getInstance(App.getContext());
        mDialog = new RecognizerDialog(getActivity(), mInitListener);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
    }

    /**
     * Starts a new dictation. The content field and the per-sentence results are cleared first, so
     * dictation replaces anything already typed. Cancelling the dialog clears both the text and
     * isUsedVoice.
     */
    private void showVoiceDialog() {
        initLanguage();
        FlowerCollector.onEvent(getActivity(), "iat_recognize");

        editContent.setText(null);
        mIatResults.clear();
        setParam();

        if (isChinese) {
            mDialog.setUILanguage(Locale.CHINA);
        } else {
            mDialog.setUILanguage(Locale.US);
        }
        // 显示听写对话框
        mDialog.setListener(mRecognizerDialogListener);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isUsedVoice = false;
                editContent.setText(null);
            }
        });
        if (isChinese) {
            showTip("请开始说话");
        } else {
            showTip("Please start talking");
        }
    }

    /**
     * 初始化语言
     */
    private void initLanguage() {
        int checkedId = rgChoice.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_cn) {
            isChinese = true;
        } else if (checkedId == R.id.rb_en) {
            isChinese = false;
        }
    }

    int ret = 0;

    /**
     * Resets the recognizer's parameters, then sets engine, JSON results, language and the path
     * where audio is saved. That path is the same iat.wav that is uploaded, played and deleted
     * elsewhere.
     */
    private void setParam() {
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", "json");
        if (isChinese) {
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "mandarin");
        } else {
            mIat.setParameter("language", "en_us");
        }
        mIat.setParameter("vad_bos", "20000");
        mIat.setParameter("vad_eos", "20000");
        mIat.setParameter("asr_ptt", "1");
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Partial results keyed by their "sn" value in arrival order; a repeated sn replaces its text
     * in place instead of appending.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * A nonzero init code is toasted together with the code.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Dialog results go through printResult; an error toasts its description, clears isUsedVoice
     * and closes the dialog.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
            isUsedVoice = false;
            mDialog.dismiss();
        }
    };
    /**
     * Listener for recognition without the dialog: it toasts at the start and end of speech and
     * passes results to printResult.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
            Log.d("kk", "结束了听写");
        }

        @Override
        public void onResult(final RecognizerResult results, boolean isLast) {
            printResult(results);
            if (isLast) {
                Log.d("kk", "isLast:" + isLast);
            }
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Records that dictation produced output, stores this chunk under its sn and rebuilds the full
     * text from every stored chunk, moving the cursor to the end. For example, sn 1 "Hello" then
     * sn 2 " world" gives "Hello world". If the JSON cannot be parsed, the chunk is stored under a
     * null key.
     */
    private void printResult(RecognizerResult results) {
        isUsedVoice = true;
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        editContent.setText(resultBuffer.toString());
        editContent.setSelection(editContent.length());
    }

    /**
     * All tips go through the shared toast instance created in prepareVoice.
     */
    private void showTip(final String str) {
        singleToast.show(str);
    }

    /**
     * Hook: true shows the keep-voice question and the voice row on start.
     */
    public boolean isShowVoiceModeDialog() {
        return false;
    }

    /**
     * "是" sets isVoiceMode, so the recording is uploaded with images. "否" only closes the dialog,
     * leaving isVoiceMode false.
     */
    private void showVioiceModeDialog() {
        dialogUtils = new ExDialogUtils(getActivity());
        dialogUtils.setDialogAndShow(IS_SHOW_DIALOG, getView());
        dialogUtils.setMessage("是否保留语音原声?");
        dialogUtils.setRight("否");
        dialogUtils.setLeft("是");
        dialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                isVoiceMode = true;
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Toggles playback of the recorded iat.wav. The row animation starts when playback begins and
     * returns to its first frame when playback is stopped, completes or fails.
     */
    private void playOrStopVoice() {
        AudioPlayer instance = AudioPlayer.getInstance();
        if (instance.isPlaying()) {
            instance.stopPlay();
            reSetVoice();
        } else {
            instance.startPlay(Environment.getExternalStorageDirectory() + "/msc/iat.wav",
                    new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {
                            AnimationDrawable anim = (AnimationDrawable) iv_voice
                                    .getDrawable();
                            anim.start();
                        }

                        @Override
                        public void onComplete() {
                            reSetVoice();
                        }

                        @Override
                        public void onError() {
                            reSetVoice();
                        }
                    });
        }
    }

    /**
     * Stops the voice-row animation and shows its first frame.
     */
    private void reSetVoice() {
        AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
        anim.stop();
        anim.selectDrawable(0);
    }

    // 删除录音 文件/数据/控件
    private void deleteVoice() {
        rl_voice.setVisibility(View.GONE);
        isUsedVoice = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        if (file.exists()) {
            boolean delete = file.delete();
            Log.d("kk", "delete:" + delete);
        }

    }

    /**
     * Bound in onCreateContentView.
     */
    private TextView tv_no_see;

    /**
     * Shown together with audioHomeworkLayout when isAudioHomeWork returns true.
     */
    private View view_audio_homework;

}
