/*
 * Collects a comment on a topic, typed or dictated, and publishes it to the server. On success it
 * appends the saved comment to the in-memory topic and sends a notification message to the topic's
 * publisher over the message connection. The constructor fixes who the comment replies to, and
 * onCreateContentView binds the views. onActivityPrepared must run after that to build the speech
 * dialog, recognizer, emoticon popup and image adapter that the click handlers use. Dictation
 * results flow from the recognizer dialog listener through printResult into the edit box. Leaving
 * without publishing stores the unsent text under the "comment_last_data" key, which a successful
 * publish resets to empty.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicComment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.JsonParser;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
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
import com.keyboard.utils.TextBrowUtils;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentInputFragment extends BaseFragment implements View.OnClickListener {


    //语音开始
    private static final boolean IS_SHOW_DIALOG = true;
    private RadioGroup rgChoice;
    private View viewline, line;
    private ExDialogUtils dialogUtils;
    private EXToastUtils singleToast;
    private WrapContentGridView mCameraGrid;
    private ImageAdapter mImageAdapter;
    private SpeechRecognizer mIat;
    private boolean isChinese;
    private RecognizerDialog mDialog;
    private String mEngineType = SpeechConstant.ENG_CLOUD;
    int ret = 0;
    /**
     * Partial dictation results keyed by their "sn" value. The linked map keeps arrival order, so
     * joining its values rebuilds the sentence, and a repeated key replaces the earlier piece in
     * place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Only a failed engine initialisation is reported; success is silent.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Called for every partial result, not only the last, so the edit box is rebuilt as speech
        // arrives.
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
            // After the error is shown the dialog is closed, so a new dictation has to be started
            // again from the voice button.
            mDialog.dismiss();
        }

    };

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
        }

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

    private Topic mTopic;
    private String toUserId;
    private String toUserName;

    /**
     * A null comment means a top-level comment on the topic, sent with the reply target "-1".
     * Otherwise the commented user's id and name become the target, and the name later feeds the
     * input hint.
     */
    public TopicCommentInputFragment(Topic topic, TopicComment comment)//一级评论时comment为null
    {
        this.mTopic = topic;
        if (comment == null) {
            this.toUserId = "-1";
        } else {
            this.toUserId = "" + comment.getUser().getColUid();
            this.toUserName = comment.getUser().getUserName();
        }
    }

    private EmoticonsEditText editContent;
    private ImageView mEmotion, im_Voice;
    private ImageView mCamera;
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.publish_topic_layout_comment, container, false);
        editContent = (EmoticonsEditText) rootView.findViewById(R.id.et_content);
        mEmotion = (ImageView) rootView.findViewById(R.id.emotion);
        mCamera = (ImageView) rootView.findViewById(R.id.camera);
        im_Voice = (ImageView) rootView.findViewById(R.id.im_voice);
        rgChoice = (RadioGroup) rootView.findViewById(R.id.rg_choice);
        viewline = rootView.findViewById(R.id.v_line2);
        // The divider, camera button and emoticon button start hidden, so only the voice button
        // and the publish action are reachable by touch unless something shows them later.
        viewline.setVisibility(View.GONE);
        mCamera.setVisibility(View.GONE);
        mCameraGrid = (WrapContentGridView) rootView.findViewById(R.id.camera_grid);
        mEmotion.setVisibility(View.GONE);
        mEmotion.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        im_Voice.setOnClickListener(this);
        // Only replies to a comment carry a name, so top-level comments keep the layout's default
        // hint.
        if (!TextUtils.isEmpty(toUserName)) {
            editContent.setHint(ResUtils.getString(R.string.reply) + toUserName + ":");
        }

        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // onClick and onActivityResult rely on the objects built here, so a click reaching onClick
        // before this method has run would find them null.
        prepareVoice();
        setRightText(ResUtils.getString(R.string.release));
        getRightText().setOnClickListener(this);
        initKeyBoardPopWindow();
        mImageAdapter = new ImageAdapter();
        mCameraGrid.setAdapter(mImageAdapter);
    }

    public void initKeyBoardPopWindow() {
        // The popup and its emoticon set are both keyed by the logged-in user's id as a string.
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this.getActivity(), false, "" + App.getInstance(this.getActivity()).getLoginUsers().getColUid());
        mKeyBoardPopWindow.setLimit(true);
        mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(this.getActivity(), "" + App.getInstance(this.getActivity()).getLoginUsers().getColUid()));
        mKeyBoardPopWindow.setEditText(editContent);
        mKeyBoardPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The flag clears 100 ms after dismissal rather than at once. Otherwise a tap on
                // the emoticon button that itself dismisses the popup would reopen it straight
                // away in onClick.
                TopicCommentInputFragment.this.postDelayed(new Runnable() {//当键盘显示后，点击后会dismiss 然后又显示，所以在表情点击事件之后0.1秒才显示键盘
                    @Override
                    public void run() {
                        isKeyBoardPopWindowShowing = false;
                    }
                }, 100);
            }
        });
    }

    /**
     * Guards onClick against opening the emoticon popup twice. It is true from showPopupWindow
     * until 100 ms after the popup is dismissed.
     */
    private boolean isKeyBoardPopWindowShowing = false;

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.add_comments);
    }

    @Override
    public void onClick(View v) {
        if (v == mEmotion) {
            if (!isKeyBoardPopWindowShowing) {
                isKeyBoardPopWindowShowing = true;
                mKeyBoardPopWindow.showPopupWindow();
            }
        } else if (v == mCamera) {
            Intent intent = new Intent(this.getActivity(), PhotoSelectorActivity.class);
            // Lets the photo picker return at most 6 photos; the result comes back through
            // onActivityResult with request code 0.
            intent.putExtra("key_max", 6);
            this.startActivityForResult(intent, 0);
        } else if (v == this.getRightText()) {
            // Closing the keyboard is posted so it runs after the current click handling, while
            // addComment starts right away.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.closeSoftKeyboard(TopicCommentInputFragment.this.getActivity());
                }
            });
            addComment();
        } else if (v == im_Voice) {
            showVoiceDialog();
        }
    }

    protected boolean isPublishSuccess = false;

    private void addComment() {
        // Whitespace-only input counts as empty: the user gets a prompt and nothing is sent.
        if (editContent.getText().toString().trim().equals("")) {
            ToastUtils.getInstance(this.getActivity()).show(ResUtils.getString(R.string.please_enter_comments));
            return;
        }
        final TopicComment result = new TopicComment();
        result.setContent(TextBrowUtils.getInstance(this.getActivity()).getHtmlToString(editContent.getText().toString()));
        result.setCreateTime(new Timestamp(System.currentTimeMillis()));
        result.setTopicId(mTopic.getId());
        result.setType(0);
        result.setUser(App.getInstance(this.getActivity()).getLoginUsers());
        // After the callback come the login identity, the reply target ("-1" for top-level), the
        // topic id as text and the unconverted edit-box text.
        WebService.getInsance(getActivity()).addTopicCommentAndResponse2(new ObjectRequest<TopicComment, QXResponse<TopicComment>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // A network error closes the screen with finish, dropping the typed text without
                // storing it as a draft.
                ToastUtils.getInstance(TopicCommentInputFragment.this.getActivity()).show(ResUtils.getString(R.string.publish_failure));
                finish();
            }

            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<TopicComment> result) {
                dismissLoading();
                // A response whose result is null counts as failure: the toast says so and the
                // topic is left untouched, but the screen still closes through finishForResult
                // below.
                ToastUtils.getInstance(TopicCommentInputFragment.this.getActivity()).show(result.getResult() != null ? ResUtils.getString(R.string.release_success) : ResUtils.getString(R.string.publish_failure));
                if (result.getResult() != null) {
                    // A topic that had no comments gets a new list so the server's copy of the
                    // comment can be appended.
                    if (mTopic.getComments() == null) {
                        mTopic.setComments(new ArrayList<TopicComment>());
                    }
                    mTopic.getComments().add(result.getResult());
                    // Runs after the append, so the serialized topic in the notification already
                    // includes the new comment.
                    notifyCommentToTopicPublisher(mTopic);
                    // Clears the draft saved by back, since the text has now been published.
                    UiUtils.put("comment_last_data", "");
                }
                finishForResult(null);
            }
        }, App.getInstance(this.getActivity()).getIdent(), toUserId, "" + mTopic.getId(), editContent.getText().toString());
    }

    private void notifyCommentToTopicPublisher(Topic topic) {
        // Commenting on one's own topic sends no notification; the message goes out only when the
        // publisher's user id differs from the logged-in user's.
        if (topic.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()) {
            MessageProtocol mMessageProtocol = new MessageProtocol("friendCommentTopic");
            Message msg = new Message();
            msg.setCommand("friendCommentTopic");
            // The whole topic is sent as JSON content, addressed to one user, marked as sending
            // and given a fresh random UUID.
            msg.setContent(JSON.toJSONString(topic));
            msg.setCreateTime(new Date(System.currentTimeMillis()));
            msg.setFromUser(App.getInstance(getActivity()).getLoginUsers());
            msg.setState(Message.STATE_SENDING);
            msg.setToId(topic.getFromUser().getColUid());
            msg.setToType(Message.TO_TYPE_USER);
            msg.setUuid(UUID.randomUUID().toString());
            mMessageProtocol.put("message", msg);
            MsgConnection.getInstance(getActivity()).send(mMessageProtocol);
        }
    }

    @Override
    public boolean back() {
        // Only non-blank text is stored, trimmed and passed through the same conversion used for
        // published content. Blank input leaves any earlier draft in place.
        if (!TextUtils.isEmpty(editContent.getText().toString().trim())) {

            UiUtils.put("comment_last_data", TextBrowUtils.getInstance(getActivity()).getHtmlToString(editContent.getText().toString().trim()));
        }
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Tears down the popup, dialog and recognizer before the base class runs. The recognizer
        // is cancelled first so an ongoing session stops before destroy.
        if (mKeyBoardPopWindow != null) {
            mKeyBoardPopWindow.dismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        Utils.closeSoftKeyboard(editContent);
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result carrying a "photos" list adds each
        // photo's original path to the grid.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            if (photos != null && photos.size() > 0) {
                for (PhotoModel model : photos) {
                    mImageAdapter.add(model.getOriginalPath());
                }
            }
        }
    }

    private class ImageAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled: a new item layout and holder are made only when no convertView
            // is supplied, and the holder is always read back from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_topic_camera_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            App.getInstance(TopicCommentInputFragment.this.getActivity()).getBitmapUtils().display(holder.image, getItem(position));
            return convertView;
        }

        @Override
        public void add(String entity) {
            // Paths already in the grid are ignored, so picking the same photo twice shows it
            // once; both add overloads apply this check.
            if (!getDatas().contains(entity)) {
                super.add(entity);
            }
        }

        @Override
        public void add(String entity, boolean toTopOrBottom) {
            if (!getDatas().contains(entity)) {
                super.add(entity, toTopOrBottom);
            }
        }

        private class ViewHolder {
            public ImageView image;
        }
    }

    //语音开始
    private void prepareVoice() {
        singleToast = EXToastUtils.getInstance(App.getContext());
        mDialog = new RecognizerDialog(getActivity(), mInitListener);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Only the dialog is given mInitListener, so setup failures are reported for the dialog's
        // engine and not for this recognizer.
        mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
    }

    private void showVoiceDialog() {
        initLanguage();
        FlowerCollector.onEvent(getActivity(), "iat_recognize");
        // Each dictation starts from an empty edit box and an empty result map, so earlier typed
        // or dictated text is replaced.
        editContent.setText(null);
        mIatResults.clear();
        // Parameters are set after initLanguage so the radio group's language choice reaches the
        // recognizer; the dialog's interface language follows the same choice.
        setParam();
        if (isChinese) {
            mDialog.setUILanguage(Locale.CHINA);
        } else {
            mDialog.setUILanguage(Locale.US);
        }
        mDialog.setListener(mRecognizerDialogListener);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        if (isChinese) {
            showTip("请开始说话");
        } else showTip("Please start talking");
    }

    /**
     * 初始化识别控件语言
     */
    private void initLanguage() {
        // With neither radio button checked, isChinese keeps its previous value, which starts as
        // false, so English is used.
        int id = rgChoice.getCheckedRadioButtonId();
        if (id == R.id.rb_cn) {
            isChinese = true;
        } else if (id == R.id.rb_en) {
            isChinese = false;
        }
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // Chinese also sets Mandarin as the accent; English sets only the language. Both silence
        // limits below are 2000 ms.
        if (isChinese) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        } else mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "2000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "2000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
    }

    private void printResult(RecognizerResult results) {
        // The text comes from the result JSON through JsonParser; the "sn" field is read
        // separately to serve as the map key.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when "sn" is absent. If the JSON cannot be parsed,
            // sn stays null and the text is stored under the null key, which the linked map
            // accepts.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: results with sn 1 and sn 2 carrying "ni hao" and " world" are joined in that
        // order as "ni hao world"; a later result with sn 1 overwrites the first piece without
        // moving it.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        editContent.setText(resultBuffer.toString());
        // The cursor moves to the end so further typing follows the dictated text.
        editContent.setSelection(editContent.length());
    }

    private void showTip(final String str) {
        singleToast.show(str);
    }
}
