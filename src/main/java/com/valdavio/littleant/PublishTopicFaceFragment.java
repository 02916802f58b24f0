/*
 * Builds a publishing screen where the user writes text, attaches one study document and posts it
 * as a topic whose visibility can be narrowed to chosen classes and users. A document comes from
 * one of two places. From local storage it is uploaded through a queued multipart POST and, unless
 * it is a PDF, transcoded on the server before a preview URL is built. From the cloud picker, its
 * file id yields a preview URL directly. That URL in finishUrl and the name shown in
 * face_res_title are the shared state the release button reads when saveTopic assembles the Topic
 * and sends it through WebService. Speech dictation fills the content box from recognizer results,
 * a grid adapter lists picked photos and audio items with their playback state, and protected
 * hooks returning constants let subclasses switch on homework, audio-homework and voice-mode
 * behaviour.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.LoginUser;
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
import com.valdavio.littleant.utils.AudioPlayer.AudioPlayListener;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ExDialogUtils.OnDiaLogClickListener;
import com.valdavio.littleant.utils.JsonParser;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PublishTopicFaceFragment extends BaseFragment implements OnClickListener {
    protected EditText mTitle;
    protected EmoticonsEditText editContent;
    protected View line;
    protected View line2;
    /**
     * Set only by saveTopic(Topic) after a non-zero server result; addTopic finishes the screen
     * without touching it.
     */
    protected boolean isPublishSuccess = false;
    private ImageView mCamera;
    private ImageView imVoice;
    private LinearLayout ll_white_num, ll_home_time, attachLayout, ll_voice;
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;
    private WrapContentGridView mCameraGrid;
    /**
     * Guards against opening the emoticon popup twice; it is cleared 100 ms after the popup is
     * dismissed rather than at once.
     */
    private boolean isKeyBoardPopWindowShowing = false;
    private SelectDataAdapter mAdapter;
    private TextView tv_no_see, chooseTitle;
    private LinearLayout chooseLayout, ll_voice_bg, ll_face_word;
    /**
     * Shared by the source-choice popup and the upload progress dialog; showProgressDialog2Upload
     * replaces it with a new dialog, so later dismiss calls act on whichever dialog was created
     * last.
     */
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView uploadText, uploadTitle, reset, tv_choose_time, tv_hk_end_time;
    private TimeSelector startTimeSelector;
    /**
     * Handle of the upload in flight, kept so onDestroy and the progress dialog's dismiss listener
     * can cancel it.
     */
    private HttpHandler<String> uploadHttpHandler;
    private static final boolean IS_SHOW_DIALOG = true;
    private ImageView iv_voice, im_cancel;
    private TextView face_res_title, tv_see_name;
    private RelativeLayout rl_voice;
    private View titleLine;
    /**
     * Preview URL of the chosen document; null until an upload or cloud pick completes, and a
     * click on attachLayout does nothing while it is null or empty.
     */
    private String finishUrl;

    private ImageView mEmotion;
    private LinearLayout audioHomeworkLayout;
    // 听写UI
    private RecognizerDialog mDialog;
    private RadioGroup rgChoice;
    // 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Set by initLanguage from the radio group; keeps its previous value, false at first, when
     * neither language button is checked.
     */
    private boolean isChinese;
    private boolean isEnglishHomework = false; // 为英文
    /**
     * Answers for audio homework; at most one is non-empty after an editor returns, since
     * accepting one kind clears the other.
     */
    private String audioTextAnswer = "";
    private String audioImageAnswer = "";
    private ImageView audioImageImage;
    private ImageView audioTextImage;

    private SpeechRecognizer mIat;
    private ToastUtils singleToast;
    /**
     * Set when any recognition chunk arrives and cleared on dialog cancel, recognizer error or
     * deleteVoice.
     */
    private boolean isUsedVoice;
    private boolean isVoiceMode;
    /**
     * Null until the visibility chooser returns; null or empty means saveTopic adds no class
     * restriction.
     */
    private List<PBClazz> chooseClazz;
    private List<ShareUser> chooseWhiteUsers = new ArrayList<ShareUser>();
    /**
     * Latest paths from the local chooser, or a one-element list holding the cloud file id.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Upload results in completion order; cleared each time a new local selection starts
     * uploading.
     */
    private ArrayList<UploadItemData> uploadUrl = new ArrayList<UploadItemData>();
    /**
     * Queue of local paths still to upload: the head is the file being sent and is removed only on
     * its success.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();
    /**
     * Size of the current batch, used as the denominator of the counter text.
     */
    private int uploadNum;
    private TextView audioImageText, audioTextText;
    private View view_audio_homework;

    /**
     * Inflates the layout, binds the views and wires click listeners to this fragment, then
     * applies the subclass hooks. isShowWhiteList decides whether the visibility row shows.
     * isHomeWork reveals the time row and switches the hints. isAudioHomeWork reveals the two
     * answer rows.
     */
    @Override
    @SuppressLint("WrongConstant")
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.publish_topic_face_layout, container, false);
        editContent = (EmoticonsEditText) inflate.findViewById(R.id.et_content);
        // The layout's own hint is kept when getHint returns null.
        if (getHint() != null) {
            editContent.setHint(getHint());
        }
        view_audio_homework = inflate.findViewById(R.id.view_audio_homework);
        mEmotion = (ImageView) inflate.findViewById(R.id.emotion);
        audioImageImage = (ImageView) inflate.findViewById(R.id.audioImageImage);
        mCamera = (ImageView) inflate.findViewById(R.id.camera);
        imVoice = (ImageView) inflate.findViewById(R.id.im_voice);
        rgChoice = (RadioGroup) inflate.findViewById(R.id.rg_choice);
        ll_voice = (LinearLayout) inflate.findViewById(R.id.ll_voice);
        chooseLayout = (LinearLayout) inflate.findViewById(R.id.chooseLayout);
        audioHomeworkLayout = (LinearLayout) inflate.findViewById(R.id.audioHomeworkLayout);
        ll_voice_bg = (LinearLayout) inflate.findViewById(R.id.ll_voice_bg);
        ll_face_word = (LinearLayout) inflate.findViewById(R.id.ll_face_word);
        iv_voice = (ImageView) inflate.findViewById(R.id.iv_voice);
        line = inflate.findViewById(R.id.v_line);
        line2 = inflate.findViewById(R.id.v_line2);
        titleLine = inflate.findViewById(R.id.v_title_line);
        im_cancel = (ImageView) inflate.findViewById(R.id.image_cancel);
        rl_voice = (RelativeLayout) inflate.findViewById(R.id.rl_voice);
        tv_no_see = (TextView) inflate.findViewById(R.id.tv_no_see);
        chooseTitle = (TextView) inflate.findViewById(R.id.chooseTitle);
        face_res_title = (TextView) inflate.findViewById(R.id.face_res_title);
        audioTextImage = (ImageView) inflate.findViewById(R.id.audioTextImage);
        audioImageText = (TextView) inflate.findViewById(R.id.audioImageText);
        audioTextText = (TextView) inflate.findViewById(R.id.audioTextText);
        tv_see_name = (TextView) inflate.findViewById(R.id.tv_see_name);
        tv_choose_time = (TextView) inflate.findViewById(R.id.tv_choose_time);
        tv_hk_end_time = (TextView) inflate.findViewById(R.id.tv_hk_end_time);
        ll_home_time = (LinearLayout) inflate.findViewById(R.id.ll_home_time);
        ll_white_num = (LinearLayout) inflate.findViewById(R.id.ll_white_num);
        attachLayout = (LinearLayout) inflate.findViewById(R.id.attachLayout);
        ll_white_num.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);
        attachLayout.setOnClickListener(this);
        mCameraGrid = (WrapContentGridView) inflate.findViewById(R.id.camera_grid);
        mTitle = (EditText) inflate.findViewById(R.id.et_title);
        ll_voice.setVisibility(View.VISIBLE);
        imVoice.setOnClickListener(this);
        ll_voice_bg.setOnClickListener(this);
        im_cancel.setOnClickListener(this);

        boolean isHomeWork = isHomeWork();
        boolean isShowWhiteList = isShowWhiteList();
        ll_white_num.setVisibility(isShowWhiteList ? View.VISIBLE : View.GONE);
        if (isHomeWork) {
            ll_home_time.setVisibility(View.VISIBLE);
            ll_home_time.setOnClickListener(this);
        }
        if (isHomeWork()) {
            adapterHomeWork();
        }
        if (isAudioHomeWork()) {
            view_audio_homework.setVisibility(View.VISIBLE);
            audioHomeworkLayout.setVisibility(View.VISIBLE);
            audioImageText.setOnClickListener(this);
            audioTextText.setOnClickListener(this);
        }
        return inflate;
    }

    /**
     * Hook for subclasses; true shows the answer-type rows and makes onActivityPrepared ask for
     * the reading language.
     */
    protected boolean isAudioHomeWork() {
        return false;
    }

    protected boolean isShowAudioLayout() {
        return true;
    }

    private void adapterHomeWork() {
        mTitle.setHint("作业标题");
        editContent.setHint("作业内容");
    }

    /**
     * Returning null keeps the layout hint; a non-null value replaces the content hint.
     */
    protected String getHint() {
        return null;
    }

    protected boolean hasImageButton() {
        return true;
    }

    /**
     * Controls whether the visibility row ll_white_num is shown.
     */
    protected boolean isShowWhiteList() {
        return true;
    }

    /**
     * Consumes the back press in every case. An open date dialog is closed first. Otherwise the
     * keyboard is hidden and an exit confirmation appears, whose confirm button finishes the
     * fragment.
     */
    @Override
    public boolean back() {
        if (startTimeSelector != null && startTimeSelector.getSeletorDialog().isShowing()) {
            startTimeSelector.getSeletorDialog().dismiss();
        } else {
            Utils.closeSoftKeyboard(editContent);
            showMessageDialog(ResUtils.getString(R.string.confirm_exit_edit), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
        return true;
    }

    /**
     * Runs once the views exist. It resets the visibility label to the visible-to-all default,
     * turns the right action-bar text into the release button, and creates the emoticon popup, the
     * grid adapter and the speech objects. The voice-mode and language prompts are posted to run
     * later instead of inside this call, and voice mode wins when both hooks return true.
     */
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
                    // Left button means English and right means Chinese; the dialog cannot be
                    // cancelled or closed by an outside tap, so one of the two sets
                    // isEnglishHomework before the user continues.
                    AlertDialog dialog = showPromptDialog("请选择朗读语言", "英文", "中文", true, new OnDiaLogClickListener() {

                        @Override
                        public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {
                            isEnglishHomework = false;
                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {
                            isEnglishHomework = true;
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    /**
     * The emoticon builder is keyed by the logged-in user's colUid, and chosen emoticons are
     * inserted into editContent.
     */
    public void initKeyBoardPopWindow() {
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(getActivity());
        mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(getActivity(), App.getInstance(getActivity()).getLoginUsers().getColUid() + ""));
        mKeyBoardPopWindow.setEditText(editContent);
        mKeyBoardPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Delaying the reset keeps the flag true briefly, so a tap on the emotion button
                // that also dismissed the popup does not reopen it at once.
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
     * Hook; true shows the homework time row and swaps the title and content hints to homework
     * wording.
     */
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return "发布预习资料";
    }

    /**
     * Dispatches a click by comparing view identity against the stored views, so exactly one
     * branch runs for any view.
     */
    @Override
    public void onClick(View v) {
        if (v == mEmotion) {
            if (!isKeyBoardPopWindowShowing) {
                isKeyBoardPopWindowShowing = true;
                mKeyBoardPopWindow.showPopupWindow();
            }
        } else if (v == mCamera) {
            // On devices whose system model contains "VALDAVIO", the face-send service and its
            // timer are stopped before the photo picker opens.
            if (App.getSystemModel().contains("VALDAVIO")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            }
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // The picker is told to allow at most 9 photos, the same cap onActivityResult
            // enforces; request code 0.
            intent.putExtra("key_max", 9);
            startActivityForResult(intent, 0);
        } else if (v == getRightText()) {
            // Publishes with the current preview URL; saveTopic itself checks that a document
            // title and some text are present.
            saveTopic(finishUrl);
        } else if (v == imVoice) {
            showVoiceDialog();
        } else if (v == ll_voice_bg) {
            playOrStopVoice();
        } else if (v == im_cancel) {
            deleteVoice();
        } else if (v == ll_white_num) {
            enterChooseNoSee();
        } else if (v == ll_home_time) {
        } else if (v == attachLayout) {
            // Nothing opens until an upload or cloud pick has produced finishUrl.
            if (finishUrl == null || "".equals(finishUrl)) {

            } else {
                startFragment(new WebViewFragment(finishUrl));
            }
        } else if (v == chooseLayout) {
            showPopupWindow();
        } else if (v == audioImageText) {
            // Opens the image-answer editor with the current answer; a non-empty result replaces
            // any text answer and swaps the indicator icons, while an empty result leaves all
            // state unchanged.
            startFragment(new AudioHomeworkImageAnswerFragment(audioImageAnswer) {

                @Override
                protected void finishForResult(Bundle data) {
                    super.finishForResult(data);
                    String imageAnswer = data.getString("imageAnswer", "");
                    if (!"".equals(imageAnswer)) {
                        PublishTopicFaceFragment.this.audioImageAnswer = imageAnswer;
                        PublishTopicFaceFragment.this.audioTextAnswer = "";
                        PublishTopicFaceFragment.this.audioImageText.setText("图片");
                        PublishTopicFaceFragment.this.audioTextImage.setVisibility(View.INVISIBLE);
                        PublishTopicFaceFragment.this.audioImageImage.setVisibility(View.VISIBLE);
                    }
                }

            });
        } else if (v == audioTextText) {
            // Mirror of the image branch: a non-empty text answer clears the image answer and
            // shows the text indicator instead.
            startFragment(new AudioHomeworkTextAnswerFragment(audioTextAnswer) {

                @Override
                protected void finishForResult(Bundle data) {
                    super.finishForResult(data);
                    String textAnswer = data.getString("textAnswer", "");
                    if (!"".equals(textAnswer)) {
                        PublishTopicFaceFragment.this.audioTextAnswer = textAnswer;
                        PublishTopicFaceFragment.this.audioImageAnswer = "";
                        PublishTopicFaceFragment.this.audioImageImage.setVisibility(View.INVISIBLE);
                        PublishTopicFaceFragment.this.audioTextImage.setVisibility(View.VISIBLE);
                    }
                }

                // Hides the keyboard the text editor may leave open when that fragment is
                // destroyed.
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    Utils.closeSoftKeyboard(getActivity());
                }

            });
        }
    }

    /**
     * Offers two document sources in the shared dialog: the first item is relabelled for local
     * files and the second for cloud storage, and each dismisses the dialog before starting its
     * picker. The dismiss listener is reset to null because the same dialog field may still carry
     * the upload dialog's listener, which would clear the queue and cancel an upload.
     */
    private void showPopupWindow() {
        View translateLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        dialog.setCancelable(true);
        dialog.setOnDismissListener(null);
        final TextView shuoshuo = (TextView) translateLayout.findViewById(R.id.publish_shuoshuo);
        shuoshuo.setText("本地");
        shuoshuo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enterLocalChoice();
            }
        });

        TextView huati = (TextView) translateLayout.findViewById(R.id.publish_huati);
        huati.setText("云盘");
        huati.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                enterCloudChoice();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();

        // When the forward-navigation bit is missing, a copy of the attributes is edited instead
        // of the window's own object, and setAttributes applies it below.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION)
                == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }

        // Phones get 10/13 of the fragment view's width, for example 1080 px gives 830 px after
        // integer division; tablets get a fixed 800 px.
        if (!App.isTablet(getActivity())) {
            l.width = getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        // Setting the content after show() replaces the AlertDialog's default content with the
        // custom layout.
        dialog.setContentView(translateLayout);

    }

    /**
     * Needs mounted external storage, otherwise only a toast appears. The chooser is limited to
     * one file with one of the listed document extensions and uses request code 1, which
     * onActivityResult checks to start the upload.
     */
    private void enterLocalChoice() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent_file = new Intent(getActivity(), FileChooseActivity.class);
            intent_file.putExtra("key_publish", 50);
            intent_file.putExtra("chooseFileName", "确定");
            intent_file.putExtra("isHasPhoto", false);
            intent_file.putExtra("chooseNum", 1);

            intent_file.putExtra("file_filter", "pdf,word,doc,docx,ppt,pptx");
            startActivityForResult(intent_file, 1);
        } else {
            ToastUtils.getInstance(getActivity()).show("没有找到sd卡");
        }
    }

    /**
     * Request code 30 identifies the cloud picker, whose result supplies fileName and fileId.
     */
    private void enterCloudChoice() {
        Intent intent = new Intent(getActivity(), AntCloudSelectActivity.class);
        startActivityForResult(intent, 30);
    }

    /**
     * Passes the current selections in; on return, the chooser's two lists become this fragment's
     * state and the summary label is rebuilt from them.
     */
    private void enterChooseNoSee() {
        startFragment(new ChooseYiChaoWhiteNumFragment(chooseClazz, chooseWhiteUsers) {

            @Override
            public void finish4Result(List<PBClazz> chooseClazz, List<ShareUser> shareUsers) {
                super.finish4Result(chooseClazz, shareUsers);
                PublishTopicFaceFragment.this.chooseClazz = chooseClazz;
                PublishTopicFaceFragment.this.chooseWhiteUsers = shareUsers;
                PublishTopicFaceFragment.this.setSeeName(chooseClazz, shareUsers);
            }

        });
    }

    /**
     * Builds the visibility summary. Each chosen class adds its grade name plus class name, and
     * each type-0 share user with a user adds that name. Entries are comma-separated with the
     * trailing comma removed, so grade "G1", class "A" and user "U" give "G1A,U". When both lists
     * are null or empty, the visible-to-all default text is restored.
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
                    if (shareUser.getType() == 0 && shareUser.getUser() != null) {
                        String name = shareUser.getUser().getName();
                        buffer.append(name + ",");
                    }
                }
            }
            // The length check covers a user list whose entries were all skipped, which leaves the
            // buffer and the label empty.
            if (buffer.length() > 0 && ',' == buffer.charAt(buffer.length() - 1)) {
                buffer = buffer.deleteCharAt(buffer.length() - 1);
            }
            tv_see_name.setText(buffer.toString());
        }
    }

    /**
     * Validates, then assembles the Topic that addTopic posts. A document title must be shown, and
     * one is set only after an upload or cloud pick finishes. The content must be non-empty. Each
     * failure just shows a toast. The topic gets type 15, valid 0, a fresh UUID, the current time
     * and the logged-in user as sender.
     */
    private void saveTopic(String path) {
        if (face_res_title.getText().toString().equals("")) {
            ToastUtils.getInstance(getActivity()).show("请选择预习资料!");
        } else {
            String content = editContent.getText().toString();
            if (content.equals("")) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.say_something));
            } else {
                Utils.closeSoftKeyboard(editContent);
                Topic topic = new Topic();
                topic.setContent(content);
                topic.setCreateTime(new Timestamp(System.currentTimeMillis()));
                topic.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                topic.setFromUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                topic.setUuid(UUID.randomUUID().toString());
                topic.setType(15);
                topic.setValid(0);
                // Either a non-empty class list or at least one accepted user turns applyWhiteList
                // on; with neither the topic carries no white list.
                if (chooseClazz != null && chooseClazz.size() != 0) {
                    topic.setApplyWhiteList(true);
                    topic.setWhiteList(chooseClazz);
                }
                if (chooseWhiteUsers != null && chooseWhiteUsers.size() != 0) {
                    // Only share users of type 0 that carry a user object become white-list users;
                    // the rest are dropped.
                    ArrayList<Users> userses = new ArrayList<Users>();
                    for (int i = 0; i < chooseWhiteUsers.size(); i++) {
                        if (chooseWhiteUsers.get(i).getType() == 0 && chooseWhiteUsers.get(i).getUser() != null) {
                            userses.add(chooseWhiteUsers.get(i).getUser());
                        }
                    }
                    topic.setWhiteUserList(userses);
                    topic.setApplyWhiteList(true);
                }
                // A single attachment of type 4 carries the document: its content wraps the shown
                // title in the study-material label and its address is the preview URL passed in.
                List<TopicAttachMent> attachMents = new ArrayList<TopicAttachMent>();
                TopicAttachMent attach = new TopicAttachMent();
                attach.setType(4);
                attach.setContent("预习资料(" + face_res_title.getText().toString() + ")");
                attach.setCover("http://203.0.113.10/upload2/common/img/icon_link3.png");
                attach.setAddress(path);
                attach.setCreateTime(new Timestamp(System.currentTimeMillis()));
                // Owner fields of the attachment stay unset when no login user is available.
                LoginUser loginUsers = App.getInstance().getLoginUsers();
                if (loginUsers != null) {
                    attach.setUser(loginUsers);
                    attach.setUserId(loginUsers.getColUid());
                }
                attachMents.add(attach);

                topic.setAttachMents(attachMents);

                addTopic(topic);
            }
        }
    }

    /**
     * Sends the topic and shows the loading dialog from request start. A non-zero result calls
     * onAddSuccess and then finishes. A zero result only hides the loading dialog, leaving the
     * screen open with no message. Errors show the Volley message in a toast.
     */
    protected void addTopic(Topic topic) {
        WebService.getInsance(getActivity()).addTopic(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onRequestStart() {
                showLoadingDialog(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Integer> response) {
                dismissLoadingDialog();
                if (response.getResult() != 0) {
                    onAddSuccess();
                    finish();
                }
            }

        }, topic);
    }

    /**
     * Same request as addTopic, but a non-zero result is treated as the new topic id:
     * isPublishSuccess is set and the id, as a string, goes to publishSuccess, whose default just
     * finishes.
     */
    protected void saveTopic(Topic topic) {
        WebService.getInsance(getActivity()).addTopic(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onRequestStart() {
                showLoadingDialog(false);
            }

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
                    publishSuccess(response.getResult() + "");
                }
            }

        }, topic);
    }

    /**
     * Hook called just before finish on a successful addTopic; empty by default.
     */
    public void onAddSuccess() {
    }

    protected void publishSuccess(String topicId) {
        finish();
    }

    /**
     * Releases what can outlive the view before the superclass teardown: the emoticon popup, an
     * in-flight upload, and the recognizer, which is cancelled before being destroyed.
     */
    @Override
    public void onDestroy() {
        if (mKeyBoardPopWindow != null) {
            mKeyBoardPopWindow.dismiss();
        }
        if (uploadHttpHandler != null) {
            uploadHttpHandler.cancel();
        }
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        super.onDestroy();
    }

    /**
     * For an OK result the data is read as photo models and appended to the grid until it holds 9
     * items. With 7 items and 3 photos returned, two are added, the count reaches 9 and the method
     * returns, so the third is dropped without a toast. With 9 already present, only the limit
     * toast appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            if (mAdapter.getCount() < 9) {
                if (photos != null && photos.size() > 0) {
                    for (Iterator<PhotoModel> iterator = photos.iterator(); iterator.hasNext(); ) {
                        PhotoModel model = iterator.next();
                        if (mAdapter.getCount() == 9) {
                            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.should_not_exceed_9));
                            return;
                        } else {
                            mAdapter.add(new ItemData(model.getOriginalPath()));
                            if (mAdapter.getCount() == 9) {
                                return;
                            }
                        }
                    }
                }
            } else {
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.should_not_exceed_9));
            }
        } else if (requestCode == 1) {
            if (data != null) {
                filePaths = (ArrayList<String>) data.getSerializableExtra("file");
                if (uploadUrl != null) {
                    uploadUrl.clear();
                }
                filePathList.addAll(filePaths);
                uploadNum = filePathList.size();
                showProgressDialog2Upload();
            }
        } else if (requestCode == 30) {
            // For request code 30 no upload is needed: the preview URL is root +
            // "/cloudFile/cloudFileShow/" + file id + "/" + the login user's colUid, so id "f1"
            // and uid 42 give ".../cloudFile/cloudFileShow/f1/42". The row then shows the file
            // name and the choose label switches to the replace wording.
            if (data != null) {
                String fileName = data.getStringExtra("fileName");
                String fileId = data.getStringExtra("fileId");
                filePaths = new ArrayList<String>();
                filePaths.add(fileId);
                finishUrl = App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + filePaths.get(0) + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid();
                face_res_title.setText(fileName);
                attachLayout.setVisibility(View.VISIBLE);
                chooseTitle.setText("更换");
            }
        }
    }

    /**
     * Creates a fresh non-cancelable progress dialog in the shared field, starts uploading the
     * queue head and then shows the dialog. Dismissing by any route clears the queue and cancels
     * the request in flight, and with the queue empty uploadFile chains no further uploads. Retry
     * puts back the ready title and resends the current head.
     */
    private void showProgressDialog2Upload() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        View progressLayout = LayoutInflater.from(getActivity()).inflate(R.layout.shenpi_upload_dialog_layout, null);
        progressBar = (ProgressBar) progressLayout.findViewById(R.id.pb);
        uploadText = (TextView) progressLayout.findViewById(R.id.uploadText);
        uploadTitle = (TextView) progressLayout.findViewById(R.id.uploadTitle);
        reset = (TextView) progressLayout.findViewById(R.id.reset);
        // The counter starts at "1/N" for the first of N files.
        uploadText.setText(1 + "/" + uploadNum);
        TextView cancel = (TextView) progressLayout.findViewById(R.id.cancel);
        // One HttpUtils instance serves the first upload, retries and every chained upload.
        final HttpUtils httpUtils = new HttpUtils();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filePathList != null) {
                    filePathList.clear();
                }
                if (uploadHttpHandler != null) {
                    uploadHttpHandler.cancel();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePathList.size() > 0) {
                    uploadTitle.setText("准备上传");
                    uploadFile(httpUtils, filePathList.get(0));
                }

            }
        });
        // The upload starts before show(); failure and progress callbacks that arrive while the
        // dialog is not showing skip their UI updates.
        uploadFile(httpUtils, filePathList.get(0));

        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();

        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION)
                == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }

        // Width here comes from the display rather than the fragment view used in showPopupWindow;
        // 10/13 of 1080 px is 830 px.
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        if (!App.isTablet(getActivity())) {
            l.width = width * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(progressLayout);

    }

    /**
     * Posts one file as the multipart field "file" to App.UPLOAD_URL_NEW and stores the handler
     * for cancellation. A success pops the queue head, records the response string as the URL
     * together with the local file name, and uploads the new head. Files therefore go strictly one
     * after another in queue order.
     */
    private void uploadFile(final HttpUtils httpUtils, final String path) {
        RequestParams requestParams = new RequestParams();
        //上传文件路径，需要File
        requestParams.addBodyParameter("file", new File(path));
        uploadHttpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    UploadItemData uploadItemData = new UploadItemData();
                    uploadItemData.setUrl(responseInfo.result);
                    uploadItemData.setName(new File(path).getName());
                    if (filePathList.size() > 0) {
                        filePathList.remove(0);
                    }
                    uploadUrl.add(uploadItemData);
                    // Shows the next file number capped at the batch size: with 3 files, the first
                    // success shows "2/3" and the third shows min(4, 3) = "3/3".
                    uploadText.setText(Math.min(uploadUrl.size() + 1, uploadNum) + "/" + uploadNum);
                    if (filePathList.size() > 0) {
                        String s = filePathList.get(0);
                        uploadFile(httpUtils, s);
                    } else if (uploadUrl.size() == 1) {
                        // A URL ending in "pdf" skips server transcoding; any other document goes
                        // through transcodeOfficeHandleFile before its preview URL is set.
                        if (uploadUrl.get(0).getUrl().endsWith("pdf")) {
                            dialog.dismiss();
                            // The preview URL is root + "/officeHandleFile/show?sourcePath=" +
                            // encoded server URL + "?fileName=" + encoded local name. For example, a result
                            // ".../x.docx" with the name "x.docx" ends in
                            // "sourcePath=.../x.docx?fileName=x.docx".
                            finishUrl = App.PHONE_SERVICE_ROOT + "/officeHandleFile/show?sourcePath=" + Uri.encode(uploadUrl.get(0).getUrl()) + "?fileName=" + Uri.encode(uploadUrl.get(0).getName());
                            face_res_title.setText(uploadUrl.get(0).getName());
                            attachLayout.setVisibility(View.VISIBLE);
                            chooseTitle.setText("更换");
                        } else {
                            // The transcode request sends the server URL with "?fileName=" and the
                            // raw local name appended. Any response, whatever its value, sets up
                            // the preview. An error only shows a toast and leaves the progress
                            // dialog open.
                            WebService.getInsance(getActivity()).transcodeOfficeHandleFile(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dialog.dismiss();
                                    finishUrl = App.PHONE_SERVICE_ROOT + "/officeHandleFile/show?sourcePath=" + Uri.encode(uploadUrl.get(0).getUrl()) + "?fileName=" + Uri.encode(uploadUrl.get(0).getName());
                                    face_res_title.setText(uploadUrl.get(0).getName());
                                    attachLayout.setVisibility(View.VISIBLE);
                                    chooseTitle.setText("更换");
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                }
                            }, uploadUrl.get(0).getUrl() + "?fileName=" + uploadUrl.get(0).getName());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog == null || !dialog.isShowing()) {

                } else {
                    if (uploadTitle != null)
                        uploadTitle.setText("上传失败，请检查网络,并重试");
                    if (reset != null)
                        reset.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                // The percentage is computed in long arithmetic before widening, so it is a whole
                // number: 512 of 2048 bytes gives 25.0.
                double progress = (100 * current) / total;
                if (dialog == null || !dialog.isShowing()) {

                } else {
                    if (uploadTitle != null)
                        uploadTitle.setText("正在上传..." + progress + "%");
                    if (progressBar != null)
                        progressBar.setProgress((int) progress);
                }
            }

        });
    }

    /**
     * Toggles playback for one audio item; a null path does nothing. If anything is playing, all
     * playback stops and every flag clears. The tapped item then starts only when the player's URL
     * differs from its path, so tapping the playing item just stops it. Start marks the item
     * playing, and error or completion stop everything, each followed by a grid refresh that
     * drives populateAudio's animation.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        final String audio = data.getPath();
        if (audio != null) {
            if (AudioPlayer.getInstance().isPlaying()) {
                stopAllAudioPlaying();
                if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
                    AudioPlayer.getInstance().startPlay(audio, new AudioPlayListener() {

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
                AudioPlayer.getInstance().startPlay(audio, new AudioPlayListener() {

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

    // 停止所有播放
    private void stopAllAudioPlaying() {
        // Stops the shared player, clears every item's playing flag and refreshes the grid so
        // running animations stop.
        AudioPlayer.getInstance().stopPlay();
        List<ItemData> ats = mAdapter.getDatas();
        for (ItemData data : ats) {
            data.setPlaying(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes grid items whose files no longer exist, editing the list from getDatas in place; the
     * grid is refreshed and a toast shown only when at least one item was removed.
     */
    private void imageHasDeleted() {
        if (mAdapter != null) {

            List<ItemData> datas = mAdapter.getDatas();
            List<ItemData> deleteData = new ArrayList<PublishTopicFaceFragment.ItemData>();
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
     * Grid entry: a local file path, whose type picks the image or audio layout, and a playing
     * flag that populateAudio mirrors in its animation.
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
            this.path = path;
        }
    }

    /**
     * Grid adapter with two row layouts: type 0 for paths App.isImageType accepts and type 1,
     * shown as playable audio, for every other path.
     */
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        /**
         * A holder is inflated and tagged only when convertView is null, then read back from the
         * tag. The cancel listener is rebuilt on every bind so it removes the item at the current
         * position, not the one the recycled view first showed.
         */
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
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getItem(position));
                }
            });

            if (getItemViewType(position) == 0) {
                populateImage(viewHolder, getItem(position));
            } else if (getItemViewType(position) == 1) {
                populateAudio(viewHolder, getItem(position));
            }

            return convertView;
        }

        /**
         * Loads the thumbnail through the app's bitmap utility. A tap opens the slide viewer with
         * every image path in grid order, leaving audio entries out, and starts at the tapped
         * path.
         */
        private void populateImage(ViewHolder holder, final ItemData data) {

            App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());

            holder.image.setOnClickListener(new OnClickListener() {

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
         * Keeps the speaker animation in step with the playing flag: it starts if stopped, or
         * stops and resets to frame 0 so the icon rests on its first frame. The row drawable must
         * be an AnimationDrawable for the cast to succeed.
         */
        private void populateAudio(ViewHolder holder, final ItemData data) {
            AnimationDrawable dr = (AnimationDrawable) holder.image_.getDrawable();
            if (data.isPlaying()) {
                if (!dr.isRunning())
                    dr.start();
            } else {
                if (dr.isRunning()) {
                    dr.stop();
                    dr.selectDrawable(0);
                }
            }

            holder.imageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOrStopAudioPlaying(data);
                }
            });

        }

        /**
         * Must cover both values getItemViewType returns so recycled rows are reused only for
         * their own layout.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Decided from the path on every call, so an item keeps its type as long as its path is
         * unchanged.
         */
        public int getItemViewType(int position) {
            if (App.isImageType(getItem(position).getPath())) {
                return 0;
            } else {
                return 1;
            }
        }

        private class ViewHolder {
            public ImageView image;
            public ImageView image_;
            public ImageView cancel;
            public View imageContainer;
        }
    }

    /**
     * Creates the recognizer dialog, whose init failures are reported through mInitListener, and a
     * separate SpeechRecognizer. showVoiceDialog and setParam use both, and onDestroy releases the
     * recognizer.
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
     * 语音对话框
     */
    private void showVoiceDialog() {
        // Starts a dictation session. The language comes from the radio group, and the text box
        // and stored chunks are emptied so new text replaces the old. Parameters are then set, and
        // the dialog's UI language follows the choice. Cancelling the dialog clears both the text
        // and isUsedVoice.
        initLanguage();
        // 移动数据分析，收集开始听写事件
        FlowerCollector.onEvent(getActivity(), "iat_recognize");
        editContent.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        setParam();
        if (isChinese) {
            mDialog.setUILanguage(Locale.CHINA);
        } else {
            mDialog.setUILanguage(Locale.US);
        }
        mDialog.setListener(mRecognizerDialogListener);
        mDialog.show();
        // Outside taps are disabled so the session ends only through the dialog's own controls,
        // back or an error.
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
     * Maps the checked radio button to isChinese; with no button checked the previous value stays.
     */
    private void initLanguage() {
        int checkedId = rgChoice.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_cn) {
            isChinese = true;
        } else if (checkedId == R.id.rb_en) {
            isChinese = false;
        }
    }

    /**
     * 听写监听器。听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Each partial or final chunk is merged into editContent by printResult; isLast is not
        // used here.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // A recognizer error shows its description, clears isUsedVoice and closes the dialog.
            showTip(error.getPlainDescription(true));
            isUsedVoice = false;
            mDialog.dismiss();
        }

    };

    /**
     * 听写监听器。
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

        // Partial and final chunks go through the same merge as in the dialog listener.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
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

    int ret = 0;

    /**
     * Resets the parameters, then configures mIat for cloud dictation with JSON results, language
     * and punctuation set from the current choice, and 20 s silence limits before and after
     * speech. English sets no accent.
     */
    private void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        if (isChinese) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        } else {
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "20000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "20000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The recording is written to msc/iat.wav on external storage, the same file
        // playOrStopVoice plays and deleteVoice removes.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 初始化Listener。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Any code other than SUCCESS is shown with its number; success shows nothing.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * Merges one recognition chunk: the text comes from JsonParser and the key from the JSON "sn"
     * field. The map keeps insertion order, so the text is rebuilt in the order chunks first
     * arrived. A repeated sn replaces its entry in place: chunks sn 1 "Hel", sn 2 "lo", then sn 1
     * "He" give "Helo". Malformed JSON leaves sn null, and such chunks share the null key.
     */
    private void printResult(RecognizerResult results) {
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

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        editContent.setText(resultBuffer.toString());
        // The cursor moves to the end so typing continues after the dictated text.
        editContent.setSelection(editContent.length());
    }

    private void showTip(final String str) {
        singleToast.show(str);
    }

    /**
     * Hook; true makes onActivityPrepared show the voice row and ask whether to keep the original
     * recording.
     */
    public boolean isShowVoiceModeDialog() {
        return false;
    }

    private ExDialogUtils dialogUtils;

    /**
     * 显示语音模式提示框
     */
    private void showVioiceModeDialog() {
        // The left button sets isVoiceMode before closing, while the right one only closes and
        // leaves isVoiceMode false.
        dialogUtils = new ExDialogUtils(getActivity());
        dialogUtils.setDialogAndShow(IS_SHOW_DIALOG, getView());
        dialogUtils.setMessage("是否保留语音原声?");
        dialogUtils.setRight("否");
        dialogUtils.setLeft("是");
        dialogUtils.setOnDiaLogClickListener(new OnDiaLogClickListener() {

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                isVoiceMode = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * Toggles playback of the dictation recording on the shared AudioPlayer. Any playback on that
     * player counts as playing, so a tap then stops it and resets the icon. Otherwise iat.wav is
     * played and iv_voice animates until completion or an error resets it.
     */
    private void playOrStopVoice() {
        AudioPlayer instance = AudioPlayer.getInstance();
        if (instance.isPlaying()) {
            instance.stopPlay();
            reSetVoice();
        } else {
            instance.startPlay(Environment.getExternalStorageDirectory() + "/msc/iat.wav", new AudioPlayListener() {

                @Override
                public void onStart() {
                    AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
                    anim.start();
                }

                @Override
                public void onError() {
                    reSetVoice();
                }

                @Override
                public void onComplete() {
                    reSetVoice();
                }
            });
        }
    }

    /**
     * Stops the speaker animation and shows its first frame.
     */
    private void reSetVoice() {
        AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();
        anim.stop();
        anim.selectDrawable(0);
    }

    /**
     * Hides the recording row, marks voice as unused and deletes iat.wav if present, logging
     * whether the deletion succeeded.
     */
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
     * One finished upload: the server's response string, used as the file URL, and the local file
     * name shown as the title and appended to the preview URL.
     */
    private class UploadItemData {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
