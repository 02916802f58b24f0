/*
 * Builds a screen for composing and publishing a status, topic, reply or homework post: text typed
 * or dictated through a speech recognizer, up to nine picked images, an optional recorded voice
 * file, a visibility whitelist and, for homework, a deadline and an answer to compare against.
 * onCreateContentView binds the views and decides what is visible from mType, mHuati and the
 * overridable hooks, and onActivityPrepared then creates the emoticon popup, the image grid
 * adapter and the recognizer objects. Tapping the right action-bar text runs createAndSaveTopic,
 * which validates input and fills a Topic. It then uploads any images and voice to
 * App.UPLOAD_URL_NEW, turns the comma-separated paths returned into attachments and hands the
 * Topic to saveTopic. The dictation audio lives in one fixed file under external storage that the
 * recognizer writes and that other methods play back, upload and delete.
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
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicAttachMent;
import com.valdavio.littleant.modle.TopicVoice;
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
 * Behaviour is configured through one of the two constructors and through protected hooks
 * (isHomeWork, isAudioHomeWork, hasImageButton, isShowWhiteList, isShowAudioLayout,
 * isShowVoiceModeDialog, getHint) that subclasses override; the base versions give a plain status
 * or topic screen.
 */
@SuppressLint("ValidFragment")
public class PublishTopicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as the first argument of ExDialogUtils.setDialogAndShow when the keep-original-voice
     * prompt is built in showVioiceModeDialog.
     */
    private static final boolean IS_SHOW_DIALOG = true;
    protected EditText mTitle;
    private ImageView mEmotion;
    private ImageView imVoice;// 语音输入
    private List<PBClazz> chooseClazz;
    protected EmoticonsEditText editContent;
    private ImageView mCamera;
    protected View line, line2;
    private ImageView iv_voice;
    private WrapContentGridView mCameraGrid;
    private RelativeLayout rl_voice;// 显示语音
    private TextView tv_no_see;// 不给看
    private TextView tv_see_name;// 不给看的名字
    private ImageView im_cancel;
    private LinearLayout ll_voice;
    private LinearLayout ll_voice_bg;// 播放语音
    private TextView tv_choose_time; // 选择时间
    private TextView tv_hk_end_time; // 显示结束时间
    /**
     * Deadline chosen in the time selector; it stays null until a time parses, and
     * createAndSaveTopic refuses to publish homework while it is null.
     */
    private Timestamp homeworkTime;
    private List<Users> whiteUserList;
    private LinearLayout ll_home_time;
    private LinearLayout ll_white_num;
    private View v_white_num;// 横线
    private RadioGroup rgChoice;  //选择中英文的布局
    private View titleLine;//作业title布局
    private LinearLayout audioHomeworkLayout;
    private View view_audio_homework;
    /**
     * Chosen in the language prompt of onActivityPrepared and written to the TopicVoice as "en"
     * when true and "zh" otherwise.
     */
    private boolean isEnglishHomework = false;
    private ImageView audioTextImage;
    private TextView audioImageText;
    private ImageView audioImageImage;
    private TextView audioTextText;
    /**
     * audioTextAnswer and audioImageAnswer exclude each other: whichever answer screen returns a
     * non-empty value clears the other field, so at most one is non-empty, and audio homework
     * needs one of them before it can be published.
     */
    private String audioTextAnswer = "";
    private String audioImageAnswer = "";

    /**
     * Starts a new post with mHuati left null; mType 1 makes a title mandatory and picks the topic
     * heading, while 0 and other values are treated as a status post.
     */
    public PublishTopicFragment(int type) {
        super();
        mType = type;
    }

    private SelectDataAdapter mAdapter;
    /**
     * Starts empty rather than null so the whitelist checks work before the chooser has ever
     * returned; the chooser's result list replaces it.
     */
    private List<ShareUser> chooseWhiteUsers = new ArrayList<>();
    private Topic mHuati;

    /**
     * Starts a post under an existing topic; mType keeps its default 0, and createAndSaveTopic
     * copies the title and type from this topic or from its parent.
     */
    public PublishTopicFragment(Topic huati) {
        super();
        mHuati = huati;
    }

    private int mType;

    /**
     * Visibility is settled in layers, later steps overriding earlier ones: after the type checks,
     * the emotion button and both separators are hidden, and the isShowAudioLayout branch near the
     * end finally decides ll_voice and line, so of the type checks only the title and its
     * separator keep their effect. Hooks are called here, so a subclass's overrides must not
     * depend on state that onActivityPrepared sets later.
     */
    @SuppressLint({"FloatMath", "WrongConstant"})
    @SuppressWarnings("deprecation")
    @Override
    // 页面元素摆放
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.publish_topic_layout, container, false);
        editContent = (EmoticonsEditText) root.findViewById(R.id.et_content);
        // A null hint keeps the layout's own hint; for homework, adapterHomeWork runs later in
        // this method and replaces whatever was set here.
        if (getHint() != null) {
            editContent.setHint(getHint());
        }
        v_white_num = root.findViewById(R.id.v_white_num);
        view_audio_homework = root.findViewById(R.id.view_audio_homework);
        mEmotion = (ImageView) root.findViewById(R.id.emotion);
        audioImageImage = (ImageView) root.findViewById(R.id.audioImageImage);
        mCamera = (ImageView) root.findViewById(R.id.camera);
        imVoice = ((ImageView) root.findViewById(R.id.im_voice));// 语音
        rgChoice = (RadioGroup) root.findViewById(R.id.rg_choice);//选择语言
        ll_voice = (LinearLayout) root.findViewById(R.id.ll_voice);
        audioHomeworkLayout = (LinearLayout) root.findViewById(R.id.audioHomeworkLayout);
        ll_voice_bg = (LinearLayout) root.findViewById(R.id.ll_voice_bg);
        iv_voice = (ImageView) root.findViewById(R.id.iv_voice);// 图片
        line = root.findViewById(R.id.v_line);//分割线
        line2 = root.findViewById(R.id.v_line2);
        titleLine = root.findViewById(R.id.v_title_line);//作业title布局分割线
        im_cancel = (ImageView) root.findViewById(R.id.image_cancel);
        rl_voice = (RelativeLayout) root.findViewById(R.id.rl_voice);
        tv_no_see = (TextView) root.findViewById(R.id.tv_no_see);
        audioTextImage = (ImageView) root.findViewById(R.id.audioTextImage);//作业文字
        audioImageText = (TextView) root.findViewById(R.id.audioImageText);//作业文字
        audioTextText = (TextView) root.findViewById(R.id.audioTextText);//作业文字
        tv_see_name = (TextView) root.findViewById(R.id.tv_see_name);
        tv_choose_time = (TextView) root.findViewById(R.id.tv_choose_time);
        tv_hk_end_time = (TextView) root.findViewById(R.id.tv_hk_end_time);
        ll_home_time = (LinearLayout) root.findViewById(R.id.ll_home_time);
        ll_white_num = (LinearLayout) root.findViewById(R.id.ll_white_num);
        ll_white_num.setOnClickListener(this);
        if (hasImageButton()) {
            mCamera.setVisibility(View.VISIBLE);
        } else {
            mCamera.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        mCameraGrid = (WrapContentGridView) root.findViewById(R.id.camera_grid);
        mTitle = (EditText) root.findViewById(R.id.et_title);

        // && binds tighter than ||, so this reads as (mType is 1 with no parent topic) or
        // homework; a homework subclass shows the title whatever its type.
        if (mType == 1 && mHuati == null || isHomeWork()) {
            mTitle.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            ll_voice.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } // 显示分割线
        if (mType == 0) {
            ll_voice.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        mEmotion.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        mEmotion.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        imVoice.setOnClickListener(this);
        ll_voice_bg.setOnClickListener(this);
        im_cancel.setOnClickListener(this);

        boolean homeWork = isHomeWork();
        boolean showWhiteList = isShowWhiteList();
        // The whitelist row and its divider are shown together, so ll_white_num only receives
        // clicks when isShowWhiteList is true.
        ll_white_num.setVisibility(showWhiteList ? View.VISIBLE : View.GONE);
        v_white_num.setVisibility(showWhiteList ? View.VISIBLE : View.GONE);
        // The deadline row gets its click listener only here, so the ll_home_time branch of
        // onClick is reachable only for homework screens.
        if (homeWork) {
            ll_home_time.setVisibility(View.VISIBLE);
            ll_home_time.setOnClickListener(this);
        }
        if (isHomeWork()) {
            adapterHomeWork();
        }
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
        // The two answer rows become clickable only for audio homework; outside it the
        // audioImageText and audioTextText branches of onClick never fire.
        if (isAudioHomeWork()) {
            view_audio_homework.setVisibility(View.VISIBLE);
            audioHomeworkLayout.setVisibility(View.VISIBLE);
            audioImageText.setOnClickListener(this);
            audioTextText.setOnClickListener(this);
        }

        return root;
    }

    /**
     * Turning this on also triggers the language prompt in onActivityPrepared, adds the answer
     * check in createAndSaveTopic and attaches a TopicVoice to the published topic.
     */
    protected boolean isAudioHomeWork() {
        return false;
    }

    /**
     * When false, the voice row and its separator are hidden, whatever the post type.
     */
    protected boolean isShowAudioLayout() {
        return true;
    }

    private void adapterHomeWork() {
        mTitle.setHint("作业标题");
        editContent.setHint("作业内容");
    }

    protected String getHint() {
        return null;
    }

    /**
     * When false the camera button and line2 are hidden; line2 is hidden later in
     * onCreateContentView in either case.
     */
    protected boolean hasImageButton() {
        return true;
    }

    protected boolean isShowWhiteList() {
        return true;
    }

    /**
     * A first back press while the deadline picker is open only closes the picker; otherwise the
     * keyboard is closed and leaving the screen waits on the confirmation dialog, which finishes
     * the fragment on confirm. Both branches return true, so the back event never reaches the
     * default handling.
     */
    @Override
    public boolean back() {
        if (startTimeSelector != null && startTimeSelector.getSeletorDialog().isShowing()) {
            startTimeSelector.getSeletorDialog().dismiss();
        } else {
            Utils.closeSoftKeyboard(editContent);
            showMessageDialog(ResUtils.getString(R.string.confirm_exit_edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
        return true;
    }

    /**
     * Runs after onCreateContentView, so the views it uses already exist; prepareVoice must run
     * here before the voice button can call showVoiceDialog, which needs mDialog, mIat and
     * singleToast. The voice-mode prompt takes precedence over the audio-homework language prompt,
     * so a subclass enabling both sees only the first.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        tv_see_name.setText("全部可见");
        setRightText(ResUtils.getString(R.string.release));

        getRightText().setOnClickListener(this);
        initKeyBoardPopWindow();
        mAdapter = new SelectDataAdapter();
        mCameraGrid.setAdapter(mAdapter);
        prepareVoice();
        if (isShowVoiceModeDialog()) {
            ll_voice.setVisibility(View.VISIBLE);// 显示语音图标
            line.setVisibility(View.VISIBLE);
            // Queued with post rather than shown at once, so the prompt is built only after this
            // method has returned.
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
                    // Left button means English, right means Chinese; the dialog can be closed
                    // neither by back nor by an outside touch, so one of the buttons must be
                    // pressed, and isEnglishHomework otherwise keeps its default false.
                    AlertDialog alertDialog = showPromptDialog("请选择朗读语言", "英文", "中文", true, new ExDialogUtils.OnDiaLogClickListener() {
                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {
                            isEnglishHomework = true;
                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {
                            isEnglishHomework = false;
                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            });

        }
    }

    /**
     * The emoticon set is built for the logged-in user's id turned into a string, and choices are
     * inserted into editContent. After the popup closes, isKeyBoardPopWindowShowing stays true for
     * another 100 ms, so a tap on mEmotion inside that window does not open the popup again.
     */
    public void initKeyBoardPopWindow() {
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(getActivity());
        mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(getActivity(), App.getInstance(getActivity()).getLoginUsers().getColUid() + ""));
        mKeyBoardPopWindow.setEditText(editContent);
        mKeyBoardPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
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

    public boolean isHomeWork() {
        return false;
    }

    /**
     * The parent topic's title wrapped in # marks wins over the homework heading, which wins over
     * the type-based heading; a type other than 0 or 1 falls back to the status heading.
     */
    @Override
    public String getTitle(Context context) {
        if (mHuati != null) {
            return "#" + mHuati.getTitle() + "#";
        } else if (isHomeWork()) {
            return "发布作业";
        }
        return mType == 0 ? ResUtils.getString(R.string.release_status) : //
                mType == 1 ? ResUtils.getString(R.string.release_topic) : ResUtils.getString(R.string.release_status);
    }

    private boolean isKeyBoardPopWindowShowing = false;
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;

    /**
     * Dispatches on view identity, since this fragment is the shared listener for every clickable
     * view bound in onCreateContentView and for the right action-bar text.
     */
    @Override
    public void onClick(View v) {
        if (v == mEmotion) {
            if (!isKeyBoardPopWindowShowing) {
                isKeyBoardPopWindowShowing = true;
                mKeyBoardPopWindow.showPopupWindow();
            }
        } else if (v == mCamera) {
            // On system models containing "VALDAVIO", the face sending service and timer are
            // stopped before the photo picker opens.
            if (App.getSystemModel().contains("VALDAVIO")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            }
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // The limit of 9 matches the caps in onActivityResult and createAndSaveTopic; request
            // code 0 is not checked in onActivityResult.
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
            // The answer screen is opened with the current image answer; an empty result leaves
            // both answers as they were, while a non-empty one replaces the image answer, clears
            // the text answer and swaps which marker icon is visible.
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
            // Mirror of the image-answer branch: a non-empty text answer clears the image answer,
            // and the keyboard opened on that screen is closed when it is destroyed.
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

    /**
     * The chooser receives the current class and user selections so it can show them again; its
     * result replaces both fields and refreshes the visibility label.
     */
    private void enterChooseNoSee() { // 允许查看对象的方法
        startFragment(new ChooseYiChaoWhiteNumFragment(chooseClazz, chooseWhiteUsers) {

            @Override
            public void finish4Result(List<PBClazz> chooseClazz, List<ShareUser> shareUsers) {
                super.finish4Result(chooseClazz, shareUsers);
                PublishTopicFragment.this.chooseClazz = chooseClazz;
                PublishTopicFragment.this.chooseWhiteUsers = shareUsers;
                setSeeName(chooseClazz, shareUsers);
            }

        });
    }

    private TimeSelector startTimeSelector;

    /**
     * The selectable range runs from now to one week later: 7*24*60*60*1000 is 604,800,000 ms,
     * which still fits in an int, so the addition to d.getTime() does not overflow. The handler
     * parses the chosen text with the same pattern; if parsing fails the label still shows the
     * text but homeworkTime keeps its previous value, possibly null.
     */
    private void chooseTime() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTime = df.format(d.getTime());
        String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000));
        startTimeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_hk_end_time.setText(time);
                try {
                    Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                    homeworkTime = new Timestamp(parse.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, nowTime, afterTime);
        startTimeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
        startTimeSelector.show();
    }

    /**
     * With nothing chosen the label reads as visible to all. Otherwise each class adds its grade
     * name followed by its class name, and each ShareUser of type 0 with a user adds that user's
     * name, all comma-joined; for example one class with grade name G and class name 1, plus one
     * user N, gives "G1,N". If every user entry is filtered out and no class is chosen, the label
     * becomes empty.
     */
    private void setSeeName(List<PBClazz> chooseClazz, List<ShareUser> shareUsers) {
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
            if (shareUsers != null && shareUsers.size() != 0) {
                int size = shareUsers.size();
                for (int i = 0; i < size; i++) {
                    ShareUser shareUser = shareUsers.get(i);
                    if (shareUser.getType() != 0) {
                        continue;
                    }
                    Users user = shareUser.getUser();
                    if (user != null) {
                        String name = user.getName();
                        buffer.append(name + ",");
                    }
                }
            }
            // Every name is appended with a trailing comma, so the last one is removed here; the
            // length check keeps charAt from running on an empty buffer.
            if (buffer.length() > 0 && ',' == buffer.charAt(buffer.length() - 1)) {
                buffer = buffer.deleteCharAt(buffer.length() - 1);
            }
            tv_see_name.setText(buffer.toString());
        }

    }

    /**
     * Checks run in a fixed order (title for topics or homework, content, homework deadline,
     * audio-homework answer) and each failure returns with a toast before the loading dialog
     * appears. After the Topic is filled, the attachments decide the path: too many images stop
     * with a toast, images go through a background upload, voice alone goes through upLoadVoice,
     * and with nothing to upload the Topic is saved directly.
     */
    private void createAndSaveTopic() {
        if (mType == 1 || isHomeWork()) {
            if (mTitle.getText().toString().equals("")) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.p_input_the_topic_title));
                return;
            }
        }
        String content = editContent.getText().toString();
        if (content.equals("")) {
            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.say_something));
            return;
        }
        Utils.closeSoftKeyboard(editContent);
        final Topic topic = new Topic();
        if (isHomeWork()) {
            if (homeworkTime == null) {
                EXToastUtils.getInstance(getActivity()).show("请选择作业结束时间");
                return;
            } else {
                topic.setCommentDisplayTime(homeworkTime);
            }
        }
        if (isAudioHomeWork()) {
            if ("".equals(audioTextAnswer) && "".equals(audioImageAnswer)) {
                ToastUtils.getInstance(getActivity()).show("请上传比对内容");
                return;
            }
        }
        showLoadingDialog(false);
        // Single quotes are sent escaped with a backslash, both here and in the title below; for
        // example it's becomes it\'s.
        content = content.replace("'", "\\'");
        topic.setContent(content);
        topic.setCreateTime(new Timestamp(System.currentTimeMillis()));
        topic.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        topic.setFromUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
        topic.setUuid(UUID.randomUUID().toString());
        topic.setValid(0);
        topic.setParent(mHuati);

        // The whitelist flag is set if either classes or users were chosen; the user list sent
        // holds only ShareUser entries of type 0 that carry a user, so other entries are dropped
        // silently.
        if (chooseClazz != null && chooseClazz.size() != 0) {
            topic.setApplyWhiteList(true);
            topic.setWhiteList(chooseClazz);
        }

        if (chooseWhiteUsers != null && chooseWhiteUsers.size() != 0) {
            ArrayList<Users> userses = new ArrayList<Users>();
            for (int i = 0; i < chooseWhiteUsers.size(); i++) {
                if (chooseWhiteUsers.get(i).getType() != 0) {
                    continue;
                }
                if (chooseWhiteUsers.get(i).getUser() != null) {
                    userses.add(chooseWhiteUsers.get(i).getUser());
                }
            }
            topic.setWhiteUserList(userses);
            topic.setApplyWhiteList(true);
        }

        // A reply takes its title and type from the parent of mHuati when it has one, otherwise
        // from mHuati itself, so the title typed in mTitle is used only for new posts.
        if (mHuati != null) {
            topic.setTitle(mHuati.getParent() == null ? mHuati.getTitle() : mHuati.getParent().getTitle());
            topic.setType(mHuati.getParent() == null ? mHuati.getType() : mHuati.getParent().getType());
        } else {
            topic.setTitle(mTitle.getText().toString().replace("'", "\\'"));
            topic.setType(mType);
        }
        int type = topic.getType();
        if (type == 11) {
            topic.setType(11);
        }
        // Result type 1 carries the text answer and 2 the image answer's URL; the earlier answer
        // check and the mutual clearing of the two answers mean exactly one branch applies here.
        if (isAudioHomeWork()) {
            TopicVoice topicVoice = new TopicVoice();
            if ("".equals(audioImageAnswer) && !"".equals(audioTextAnswer)) {
                topicVoice.setVoiceTopicResultType(1);
                topicVoice.setVoiceTopicResult(audioTextAnswer);
            } else if ("".equals(audioTextAnswer) && !"".equals(audioImageAnswer)) {
                topicVoice.setVoiceTopicResultType(2);
                topicVoice.setVoiceTopicResultUrl(audioImageAnswer);
            }
            topicVoice.setLanguage(isEnglishHomework ? "en" : "zh");
            topic.setTopicVoice(topicVoice);
        }
        // Items whose files have vanished are dropped first, so the counts below only see files
        // that still exist.
        imageHasDeleted();
        if (mAdapter.getCount() != 0 && mAdapter.getCount() > 9) {
            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.should_not_exceed_9));
            dismissLoadingDialog();
        } else if (mAdapter.getCount() != 0) {
            // The encoding runs in doInBackground and the upload starts from onPostExecute. Image
            // i is sent as field "file"+i with a matching "fileFileName"+i, so three images give
            // file0 to file2; the voice file, when included, goes under the unindexed name "file".
            new ExAsyncTask<OrderRequestParams>() {
                @Override
                public OrderRequestParams doInBackground() {
                    OrderRequestParams params = new OrderRequestParams();
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        String selectPath = mAdapter.getItem(i).getPath();

                        // On Ice Cream Sandwich and later each image is encoded as WEBP with
                        // quality argument 10 after being decoded with a 1800 by 1800 bound; older
                        // versions use a 600 by 600 bound and bitmap2InputStream's default format.
                        // in.available() supplies the part length.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                            InputStream in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                            try {
                                params.addBodyParameter("file" + i, in, in.available(), "123.webp");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            params.addBodyParameter("fileFileName" + i, "123.webp");
                        } else {
                            Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                            InputStream in = ImageUtils.bitmap2InputStream(bitmap);
                            try {
                                params.addBodyParameter("file" + i, in, in.available(), "123.jpg");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            params.addBodyParameter("fileFileName" + i, "123.jpg");
                        }
                    }
                    // The recorded audio is added only when the user chose to keep the original
                    // voice and dictation produced a result; a missing file shows a toast and the
                    // images are still uploaded.
                    if (isVoiceMode && isUsedVoice) {
                        try {
                            InputStream in = new FileInputStream(Environment.getExternalStorageDirectory() + "/msc/iat.wav");
                            params.addBodyParameter("file", in, in.available(), "1.wav");
                            params.addBodyParameter("fileFileName", "1.wav");
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_upload_voice));
                            dismissLoadingDialog();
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
                                public void onLoading(long total, long current, boolean isUploading) {

                                }

                                // The server replies with comma-separated paths; parts containing
                                // .wav or .mp3 become type 2 attachments and every other part a
                                // type 1 attachment, all credited to the topic's author.
                                // String.split never returns null, and an empty reply still yields
                                // one empty part, so the check always passes and saveTopic always
                                // runs on success.
                                @Override
                                public void onSuccess(ResponseInfo<String> res) {
                                    String paths = res.result;
                                    Log.d("kk", "paths:" + paths);
                                    String[] pathArray = paths.split(",");
                                    if (pathArray != null && pathArray.length > 0) {
                                        List<TopicAttachMent> attachMents = new ArrayList<TopicAttachMent>();
                                        for (int i = 0; i < pathArray.length; i++) {
                                            String path = pathArray[i];
                                            if (path.contains(".wav") || path.contains(".mp3")) {
                                                TopicAttachMent atm = new TopicAttachMent();
                                                atm.setAddress(path);
                                                atm.setCreateTime(new Timestamp(
                                                        System.currentTimeMillis()));
                                                atm.setType(2);
                                                atm.setUser(topic.getFromUser());
                                                atm.setUserId(atm.getUser().getColUid());
                                                attachMents.add(atm);
                                            } else {
                                                TopicAttachMent atm = new TopicAttachMent();
                                                atm.setAddress(path);
                                                atm.setCreateTime(new Timestamp(
                                                        System.currentTimeMillis()));
                                                atm.setType(1);
                                                atm.setUser(topic.getFromUser());
                                                atm.setUserId(atm.getUser().getColUid());
                                                attachMents.add(atm);
                                            }

                                        }
                                        topic.setAttachMents(attachMents);
                                        saveTopic(topic);
                                    }
                                }

                                // Upload failure ends here with the library's message shown; the
                                // topic is not saved and the user can press publish again.
                                @Override
                                public void onFailure(HttpException erro, String smg) {
                                    dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show(smg);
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

    /**
     * Used only when there are no images but the kept voice should be sent. A reply part becomes a
     * type 2 attachment when it contains wav, or when the whole reply contains .mp3; other parts
     * are dropped, and saveTopic runs even if none survive.
     */
    private void upLoadVoice(final Topic topic) {
        NetWorkUtil.upload(App.UPLOAD_URL_NEW, new NetWorkUtil.SimpleUploadListener() {
            @Override
            public void onRequestParams(RequestParams params) {
                try {
                    InputStream in = new FileInputStream(Environment.getExternalStorageDirectory() + "/msc/iat.wav");
                    params.addBodyParameter("file", in, in.available(), "1.wav");
                    params.addBodyParameter("fileFileName", "1.wav");
                } catch (IOException e) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_upload_voice));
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
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_upload));
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A result of 0 counts as failure without a message: only the loading dialog is closed and the
     * screen stays open. Any other value is passed as a string to publishSuccess as the new
     * topic's id, and isPublishSuccess is set first.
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
                            // 发布话题成功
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
     * The base version just closes the screen; subclasses can override it to use the returned
     * topic id.
     */
    protected void publishSuccess(String topicId) {
        finish();
    }

    protected boolean isPublishSuccess = false;

    /**
     * The emoticon popup is dismissed before the fragment is torn down, since it is not part of
     * the fragment's view tree.
     */
    @Override
    public void onDestroy() {
        if (mKeyBoardPopWindow != null) {
            mKeyBoardPopWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Any OK result is read as a photo pick, whatever the request code. Photos are added until the
     * grid holds 9 and the rest are dropped silently; for example with 7 images already chosen and
     * 4 picked, two are added and the method returns. Only a grid that was already full when the
     * result arrived shows the limit toast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            if (mAdapter.getCount() < 9) {
                if (photos != null && photos.size() > 0) {
                    for (PhotoModel model : photos) {
                        if (mAdapter.getCount() == 9) {
                            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.should_not_exceed_9));
                            return;
                        }
                        mAdapter.add(new ItemData(model.getOriginalPath()));
                        if (mAdapter.getCount() == 9) {
                            return;
                        }
                    }
                }
            } else {
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.should_not_exceed_9));
            }

        }

    }

    /**
     * Grid adapter with two row types: paths App.isImageType accepts use the image layout (type
     * 0), any other path uses the audio layout (type 1). Declaring two view types lets the grid
     * hand back a recycled view of the matching type, which is why an existing convertView can be
     * reused through its tag without checking its layout.
     */
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_image_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    convertView.setTag(holder);
                }

            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_audio_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image_ = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    holder.imageContainer = convertView.findViewById(R.id.image_container);
                    convertView.setTag(holder);
                }
            }
            holder = (ViewHolder) convertView.getTag();
            // The delete listener is rebound on every call so that it removes the item at this
            // view's current position rather than at the position it was first built for.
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
         * Tapping an image opens the slideshow over every image-type path in the grid, starting at
         * the tapped one; audio items are left out of that list.
         */
        private void populateImage(ViewHolder holder, final ItemData data) {
            App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
            holder.image.setOnClickListener(new View.OnClickListener() {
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
         * The item's playing flag drives the animation; stopping it also selects frame 0 so the
         * icon does not freeze mid-animation. Tapping the container goes to
         * startOrStopAudioPlaying, which updates the flags and refreshes the grid.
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
                public void onClick(View view) {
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
            return App.isImageType(getItem(position).getPath()) ? 0 : 1;
        }

        /**
         * image is filled only for image rows and image_ plus imageContainer only for audio rows;
         * cancel exists in both.
         */
        private class ViewHolder {
            public ImageView image;
            public ImageView image_;
            public ImageView cancel;
            public View imageContainer;

        }
    }

    /**
     * If anything is playing it is stopped and every flag cleared; a different clip then starts,
     * while tapping the clip already playing simply stops it. With nothing playing the clip
     * starts. Each callback updates the flags and redraws the grid, and a null path does nothing.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        final String audio = data.getPath();
        if (audio != null) {
            if (AudioPlayer.getInstance().isPlaying()) {
                stopAllAudioPlaying();
                if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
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
     * Clears the playing flag on every item, not just the current one, so only one animation can
     * show as running after any stop.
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
     * Missing files are first collected and then removed in one removeAll call, so the list is not
     * changed while it is being iterated; the grid is refreshed and a toast is shown only when
     * something was removed.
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
                EXToastUtils.getInstance(getActivity()).show(getString(R.string.picture_has_been_deleted));
            }
        }

    }

    /**
     * Holds a picked file's path and, for audio items, whether it is playing; the flag only
     * changes through startOrStopAudioPlaying and stopAllAudioPlaying.
     */
    private class ItemData {
        private String path;
        private boolean playing;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public ItemData(String path) {
            super();
            this.path = path;
        }

    }

    /**
     * Sent as the recognizer's engine type in setParam.
     */
    private String mEngineType = "cloud";

    // 语音监听器
    private InitListener mInitListener = new InitListener() { // 监听有可能获得失败

        // A non-zero code means the recognizer dialog failed to initialise; the code is shown to
        // the user and nothing else is done.
        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    private ToastUtils singleToast;
    private SpeechRecognizer mIat;

    private RecognizerDialog mDialog;
    private boolean isChinese;

    /**
     * Reads the language radio group; if neither button is checked, isChinese keeps its previous
     * value, which is false until a Chinese choice is first seen.
     */
    private void initLanguage() {
        int checkedRadioButtonId = rgChoice.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_cn) {
            isChinese = true;
        } else if (checkedRadioButtonId == R.id.rb_en) {
            isChinese = false;
        }
    }

    /**
     * Set by any dictation result and cleared on recognizer error, dialog cancel and deleteVoice;
     * together with isVoiceMode it decides whether the recorded file is uploaded.
     */
    private boolean isUsedVoice;

    /**
     * 用HashMap存储听写结果
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * 听写参数设置
     */
    private void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The English branch sets no accent, so the parameter reset at the start of this method is
        // what keeps a previous mandarin accent from carrying over to the next run.
        if (isChinese) {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", "mandarin");
        } else {
            mIat.setParameter("language", "en_us");
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "20000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "20000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 设置音频保存路径,设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format", "wav");
        // This same fixed path is played by playOrStopVoice, uploaded by createAndSaveTopic and
        // upLoadVoice, and deleted by deleteVoice.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 拼接听写结果并显示到输入框
     */
    private void printResult(RecognizerResult results) {
        // Every result marks dictation as used, even one with empty text.
        isUsedVoice = true;
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Results are keyed by their sn field, so a result repeating an earlier sn replaces that
        // piece of text; the map keeps insertion order, so the pieces join in arrival order, for
        // example sn 1 "Hello" and sn 2 " world" give "Hello world". If the JSON cannot be read,
        // sn stays null and the text is stored under the null key.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // The whole edit box is replaced with the joined text and the cursor moved to the end, so
        // typing done during dictation is overwritten.
        editContent.setText(resultBuffer.toString());
        editContent.setSelection(editContent.length());
    }

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Every partial result is shown at once; isLast is not used.
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // An error discards the used-voice mark, so the recording is not uploaded, and closes
            // the dialog.
            showTip(error.getPlainDescription(true));
            isUsedVoice = false;
            mDialog.dismiss();
        }

    };

    /**
     * 听写监听器
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
            Log.d("kk", "结束了听写");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Passes each result to the same printResult as the dialog listener; isLast is only
            // logged.
            printResult(results);
            if (isLast) {
                Log.d("kk", "isLast:" + isLast);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    int ret = 0; // 函数调用返回值

    /**
     * Depends on singleToast, which prepareVoice assigns.
     */
    private void showTip(final String str) {
        singleToast.show(str);
    }

    /**
     * 初始化语音识别,播放对象,听写对象
     */
    private void prepareVoice() {
        // mDialog reports its start-up status through mInitListener; mIat is created without an
        // init listener and is the object setParam configures.
        singleToast = ToastUtils.getInstance(App.getContext());
        mDialog = new RecognizerDialog(getActivity(), mInitListener);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
    }

    /**
     * Subclasses return true to ask, when the screen opens, whether the original recording should
     * be kept and uploaded.
     */
    public boolean isShowVoiceModeDialog() {

        return false;
    }

    /**
     * 提交内容时 是否显示为本地语音
     */

    private ExDialogUtils dialogUtils;
    /**
     * True only after the yes button of the keep-voice prompt; it stays false otherwise, so no
     * audio is uploaded even after dictation.
     */
    private boolean isVoiceMode;

    /**
     * Left button, labelled yes, keeps the recording by setting isVoiceMode; right button,
     * labelled no, only closes the dialog and leaves it false.
     */
    private void showVioiceModeDialog() {
        dialogUtils = new ExDialogUtils(getActivity());
        dialogUtils.setDialogAndShow(IS_SHOW_DIALOG, getView());
        dialogUtils.setMessage("是否保留语音原声?");
        dialogUtils.setRight("否");
        dialogUtils.setLeft("是");
        dialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                isVoiceMode = true;
                dialog.dismiss();

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });


    }

    /**
     * Toggles playback of the shared recording file, starting iv_voice's animation when playback
     * starts and resetting it on stop, completion or error.
     */
    private void playOrStopVoice() {
        AudioPlayer instance = AudioPlayer.getInstance();
        if (instance.isPlaying()) {
            instance.stopPlay();
            reSetVoice();
        } else {
            instance.startPlay(Environment.getExternalStorageDirectory() + "/msc" + "/iat.wav", new AudioPlayer.AudioPlayListener() {
                @Override
                public void onStart() {
                    AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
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
     * Stopping alone could leave the animation on its current frame; selecting frame 0 returns the
     * icon to its resting image.
     */
    private void reSetVoice() {
        AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
        anim.stop();
        anim.selectDrawable(0);
    }

    /**
     * initLanguage must run before setParam so the language and accent match the radio choice. The
     * edit box and the stored results are cleared first, so a new dictation replaces earlier text
     * rather than appending to it, and cancelling the dialog clears both the text and the
     * used-voice mark.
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
        mDialog.setListener(mRecognizerDialogListener);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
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
     * Hides the voice row, clears the used-voice mark so nothing is uploaded, and deletes the
     * shared recording if present; the result of the deletion is only logged.
     */
    private void deleteVoice() {
        rl_voice.setVisibility(View.GONE);
        isUsedVoice = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/msc" + "/iat.wav");
        if (file.exists()) {
            boolean delete = file.delete();
            Log.d("kk", "delete:" + delete);
        }

    }
}
