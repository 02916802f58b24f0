/*
 * Shows one homework question to a student and collects an answer of one of three kinds: a
 * multiple choice from A–D, a right/wrong judgement, or free text with uploaded pictures and voice
 * recordings. onActivityPrepared fills the grid and choosers and restores any saved answer from
 * the FuzzyHomeworkItem. The shared answerType field records which kind is active, and every input
 * path (checkbox change, typing, image pick, voice record) switches it, first asking the student
 * before clearing a different kind already given. Pictures and recordings are uploaded as soon as
 * they are chosen, and the returned server paths are kept as ItemData rows in SelectDataAdapter.
 * On submit, the active kind is packed into a FuzzyHomeworkAnswer, serialised with fastjson and
 * passed to submitAnswer, while submitSuccess and submitError close the loading dialog.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.FuzzyHomeworkAnswer;
import com.valdavio.littleant.modle.FuzzyHomeworkItem;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.StudentDoFuzzyHomeWorkChooseView;
import com.keyboard.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TopicStudentDoHomeworkFragment extends PagerItemFragment implements View.OnClickListener {

    /**
     * Views bound in onCreateContentView; time and understand show the question's average time and
     * submission percentage.
     */
    private TextView submit, scrollTextView, understand, time;
    /**
     * Two-option chooser (right/wrong) filled by initChooseViewData; its answer is submitted as
     * type 3.
     */
    private StudentDoFuzzyHomeWorkChooseView judgeChooseView;
    /**
     * Four-option chooser (A–D) set up with addMultiChoosen; its answer is submitted as type 1.
     */
    private StudentDoFuzzyHomeWorkChooseView selectChooseView;

    private EditText editAnswer;
    private LinearLayout selectImage, voice, understandLayout;
    private GridView mSelectedImagesGrid;
    /**
     * Holds the uploaded picture and audio paths shown in mSelectedImagesGrid; image rows and
     * audio rows are told apart only by App.isImageType on the path.
     */
    private SelectDataAdapter mAdapter;

    /**
     * The question this page shows; it supplies the statistics, any earlier answer, and the index
     * used by getWorkId and submitSuccess.
     */
    private FuzzyHomeworkItem fuzzyHomeworkItem;


    public TopicStudentDoHomeworkFragment(FuzzyHomeworkItem fuzzyHomeworkItem) {
        this.fuzzyHomeworkItem = fuzzyHomeworkItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder's result code is checked before the request code, so an audio result is
        // handled whatever request started it; the recorder is started with request 0 and the
        // photo picker with request 1.
        if (resultCode == RecordActivity.RESULT_AUDIO) {
            String path = data.getStringExtra("audio");
            String audioTime = data.getStringExtra("audioTime");
            uploadVoice(path, audioTime);
        } else if (requestCode == 1) {
            if (data == null)
                return;
            // The picker returns its selection as a serialized ArrayList of PhotoModel under
            // "photos"; a cancelled pick gives null data or an empty list and nothing is uploaded.
            ArrayList<PhotoModel> filePaths = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            if (filePaths == null || filePaths.size() == 0)
                return;
            uploadImage(filePaths);
        }
    }

    /**
     * Compresses each chosen photo off the main thread, posts all of them in one multipart
     * request, and adds one grid row per path in the server's comma-separated reply.
     */
    public void uploadImage(final ArrayList<PhotoModel> paths) {
        new ExAsyncTask<OrderRequestParams>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            public OrderRequestParams doInBackground() {
                OrderRequestParams params = new OrderRequestParams();
                // Parts are numbered by position, so three photos give file0/fileFileName0,
                // file1/fileFileName1 and file2/fileFileName2 in one request.
                for (int i = 0; i < paths.size(); i++) {
                    String selectPath = paths.get(i).getOriginalPath();
                    // Newer devices get a larger bound (1800 by 1800) but heavy WEBP compression
                    // at quality 10; older ones are bounded to 600 by 600 and use the helper's
                    // default encoding, with a matching file name sent for each.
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
                return params;
            }

            @Override
            public void onPostExecute(OrderRequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException erro, String smg) {
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(smg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        dismissLoadingDialog();
                        if (res.result == null || res.result.length() == 0)
                            return;
                        String paths = res.result;
                        Log.d("kk", "paths:" + paths);
                        // The reply is one path per uploaded file joined by commas; a reply
                        // "p1,p2" becomes two image rows in the order returned.
                        String[] pathArray = paths.split(",");
                        if (pathArray.length > 0) {
                            for (int i = 0; i < pathArray.length; i++) {
                                ItemData itemData = new ItemData(pathArray[i]);
                                mAdapter.add(itemData);
                            }
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Uploads one recorded audio file from the local path the recorder returned and, on success,
     * adds a single row that keeps the recording length for display.
     */
    public void uploadVoice(final String path, final String audioTime) {
        new ExAsyncTask<OrderRequestParams>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            public OrderRequestParams doInBackground() {
                OrderRequestParams params = new OrderRequestParams();
                try {
                    // The whole file is sent as a single part, with FileInputStream.available()
                    // giving its remaining byte count as the part length.
                    InputStream in = new FileInputStream(path);
                    params.addBodyParameter("file", in, in.available(), "1.amr");
                    params.addBodyParameter("fileFileName", "1.amr");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.getInstance(getActivity()).show("上传失败了,请重试");
                    dismissLoadingDialog();
                }
                return params;
            }

            @Override
            public void onPostExecute(OrderRequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException erro, String smg) {
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(smg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        dismissLoadingDialog();
                        if (res.result == null || res.result.length() == 0)
                            return;
                        // The server's reply is taken as the stored path of the recording;
                        // audioTime is kept only on rows made here, not on rows restored from a
                        // saved answer.
                        ItemData itemData = new ItemData(res.result, audioTime);
                        mAdapter.add(itemData);
                    }
                });
            }
        }.execute();
    }

    /**
     * Uses the question's index as the work id.
     */
    public long getWorkId() {
        return fuzzyHomeworkItem.getIndex();
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter must exist before initAnswer adds restored rows, and the text watcher is
        // attached last so that restoring saved text with setText does not run editFocus and its
        // prompt.
        initGridViewData();
        initChooseViewData();
        initAnswer();
        editAnswer.addTextChangedListener(textWatcher);
    }

    private void initGridViewData() {
        mAdapter = new SelectDataAdapter();
        mSelectedImagesGrid.setAdapter(mAdapter);
    }

    /**
     * Fills the statistics line and restores the first saved answer into the matching input,
     * setting answerType so a restored answer can be resubmitted without touching it.
     */
    private void initAnswer() {
        if (fuzzyHomeworkItem != null) {
            // The average is multiplied by 1000 and rounded before formatting, so 12.3456 becomes
            // 12346.
            long elsTime = Math.round(fuzzyHomeworkItem.getAveElapsedTime() * 1000);
            time.setText("平均用时 : " + DateUtil.formatTimeNew(elsTime));
            // Gives the share of submissions as a percentage rounded to two decimals: 7 of 9 gives
            // 77.777…, times 100 is 7777.77…, rounded to 7778, divided by 100.0 gives 77.78.
            double count = (double) fuzzyHomeworkItem.getAnswerCount() / fuzzyHomeworkItem.getAnswerTotalCount() * 100;
            double dou = Math.round(count * 100) / 100.0;
            understand.setText("提交人数百分比 : " + dou + "%");
            understandLayout.setVisibility(View.VISIBLE);


            //显示已作答的学生
            List<FuzzyHomeworkAnswer> recentAnswerList = fuzzyHomeworkItem.getRecentAnswerList();
            // Names of students who already answered are joined with commas, skipping entries
            // without a student, and the trailing comma is cut; setSelected(true) lets the text
            // view scroll its text.
            if (recentAnswerList != null && recentAnswerList.size() != 0) {
                String scrollTitle = "";
                for (int i = 0; i < recentAnswerList.size(); i++) {
                    if (recentAnswerList.get(i).getStudent() != null) {
                        scrollTitle += recentAnswerList.get(i).getStudent().getName() + ",";
                    }
                }
                if (scrollTitle.endsWith(",")) {
                    scrollTitle = scrollTitle.substring(0, scrollTitle.lastIndexOf(","));
                }
                scrollTextView.setText("当前已作答的学生 :" + scrollTitle);
                scrollTextView.setSelected(true);
                scrollTextView.setVisibility(View.VISIBLE);
            }
            //显示该题的答案
            List<FuzzyHomeworkAnswer> answerList = fuzzyHomeworkItem.getAnswerList();
            // Only the first saved answer is used; its type number (1, 3 or 5) matches the answer
            // type constants and picks which input is restored.
            if (answerList != null && answerList.size() != 0) {
                FuzzyHomeworkAnswer fuzzyHomeworkAnswer = answerList.get(0);
                if (fuzzyHomeworkAnswer != null) {
                    if (fuzzyHomeworkAnswer.getType() == 1) {
                        String textContent = fuzzyHomeworkAnswer.getTextContent();
                        if (textContent != null && textContent.length() != 0) {
                            answerType = TYPE_SELECT_ANSWER;
                            selectChooseView.setAnswer(textContent, 1);
                        }
                    } else if (fuzzyHomeworkAnswer.getType() == 3) {
                        String textContent = fuzzyHomeworkAnswer.getTextContent();
                        // A judge answer is restored only when its text is exactly one character;
                        // other lengths leave answerType at 0.
                        if (textContent != null && textContent.length() == 1) {
                            answerType = TYPE_JUDGE_ANSWER;
                            judgeChooseView.setAnswer(textContent, 0);
                        }
                    } else if (fuzzyHomeworkAnswer.getType() == 5) {
                        answerType = TYPE_TEXT_ANSWER;
                        String textContent = fuzzyHomeworkAnswer.getTextContent();
                        if (textContent != null && textContent.length() > 0)
                            editAnswer.setText(textContent);
                        String audioContent = fuzzyHomeworkAnswer.getAudioContent();
                        if (audioContent != null && audioContent.length() > 0) {
                            // Saved audio and picture paths are comma-joined lists; both go into
                            // the same adapter and are later split again by App.isImageType.
                            if (audioContent.contains(",")) {
                                String[] split = audioContent.split(",");
                                for (int i = 0; i < split.length; i++) {
                                    ItemData itemData = new ItemData(split[i]);
                                    mAdapter.add(itemData);
                                }
                            } else {
                                ItemData itemData = new ItemData(audioContent);
                                mAdapter.add(itemData);
                            }
                        }


                        String picContent = fuzzyHomeworkAnswer.getPicContent();
                        if (picContent != null && picContent.length() > 0) {
                            if (picContent.contains(",")) {
                                String[] split = picContent.split(",");
                                for (int i = 0; i < split.length; i++) {
                                    ItemData itemData = new ItemData(split[i]);
                                    mAdapter.add(itemData);
                                }
                            } else {
                                ItemData itemData = new ItemData(picContent);
                                mAdapter.add(itemData);
                            }
                        }

                    }

                }


            }
        }


    }

    /**
     * Fills both choosers and hooks their change listeners so that picking an option in one kind
     * can clear answers of the other kinds.
     */
    private void initChooseViewData() {
        ArrayList<String> selectChooseList = new ArrayList<>();
        selectChooseList.add("A");
        selectChooseList.add("B");
        selectChooseList.add("C");
        selectChooseList.add("D");

        selectChooseView.addMultiChoosen(selectChooseList);
        ArrayList<String> judgeChooseList = new ArrayList<>();
        judgeChooseList.add("对");
        judgeChooseList.add("错");
        judgeChooseView.addSingleChoosen(judgeChooseList);
        selectChooseView.setOnCheckBoxChangedListener(new StudentDoFuzzyHomeWorkChooseView.OnCheckBoxCheckChangedListener() {
            @Override
            public void onCheckBoxCheckChanged(CheckBox cb) {
                judgeRemoveAnswer(1);
            }
        });
        judgeChooseView.setOnCheckBoxChangedListener(new StudentDoFuzzyHomeWorkChooseView.OnCheckBoxCheckChangedListener() {
            @Override
            public void onCheckBoxCheckChanged(CheckBox cb) {
                judgeRemoveAnswer(2);
            }
        });

    }

    /**
     * Called after a chooser box changes, with 1 for the A–D chooser and 2 for the right/wrong
     * chooser; if no other kind of answer exists it simply switches answerType, otherwise it asks
     * before clearing.
     */
    private void judgeRemoveAnswer(int type) {

        List<ItemData> datas = mAdapter.getDatas();
        if (type == 1) {
            // The other answers are the media rows, the trimmed text and the right/wrong choice;
            // only when all three are empty is the switch made without asking.
            if (datas.size() == 0 && editAnswer.getText().toString().trim().length() == 0 && (judgeChooseView.getAnswer() == null || judgeChooseView.getAnswer().length() == 0)) {
                answerType = TYPE_SELECT_ANSWER;
            } else {
                showPromptDialog("这样会清掉之前的答案哦,是否确定更换答案?", true, new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        // Confirming wipes the other kinds of answer and makes A–D the active
                        // kind; clearing the text here does not reopen a prompt, because the
                        // watcher ignores empty text.
                        judgeChooseView.clearAnswer();
                        editAnswer.setText("");
                        Utils.closeSoftKeyboard(getActivity());
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        answerType = TYPE_SELECT_ANSWER;
                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {
                        // Declining undoes the new choice by clearing the A–D chooser, so the
                        // earlier answer and answerType stay as they were.
                        selectChooseView.clearAnswer();

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });
            }
        } else if (type == 2) {
            // Mirror of the first case: the A–D choice, the text and the media rows must all be
            // empty to switch silently to the right/wrong kind.
            if (datas.size() == 0 && editAnswer.getText().toString().trim().length() == 0 && (selectChooseView.getAnswer() == null || selectChooseView.getAnswer().length() == 0)) {
                answerType = TYPE_JUDGE_ANSWER;
            } else {
                showPromptDialog("这样会清掉之前的答案哦,是否确定更换答案?", true, new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        selectChooseView.clearAnswer();
                        editAnswer.setText("");
                        mAdapter.clear();
                        Utils.closeSoftKeyboard(getActivity());
                        mAdapter.notifyDataSetChanged();
                        answerType = TYPE_JUDGE_ANSWER;
                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {
                        // Declining clears the right/wrong chooser and leaves the earlier answer
                        // in force.
                        judgeChooseView.clearAnswer();

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });
            }
        }

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Binds every view field used later; the init methods run from onActivityPrepared read
        // these fields, so they have to be set here first.
        View rootView = inflater.inflate(R.layout.student_topic_do_homework_layout, container, false);
        submit = (TextView) rootView.findViewById(R.id.submit);
        scrollTextView = (TextView) rootView.findViewById(R.id.scrollTextView);
        understand = (TextView) rootView.findViewById(R.id.understand);
        time = (TextView) rootView.findViewById(R.id.time);
        voice = (LinearLayout) rootView.findViewById(R.id.voice);
        understandLayout = (LinearLayout) rootView.findViewById(R.id.understandLayout);

        judgeChooseView = (StudentDoFuzzyHomeWorkChooseView) rootView.findViewById(R.id.judgeChooseView);
        selectChooseView = (StudentDoFuzzyHomeWorkChooseView) rootView.findViewById(R.id.selectChooseView);
        editAnswer = (EditText) rootView.findViewById(R.id.editAnswer);
        selectImage = (LinearLayout) rootView.findViewById(R.id.selectImage);
        mSelectedImagesGrid = (GridView) rootView.findViewById(R.id.selected_image_grid);
        selectImage.setOnClickListener(this);
        voice.setOnClickListener(this);
        submit.setOnClickListener(this);

        return rootView;
    }

    public void setCurrentItemBackgroud(int currentItemBackgroud, int index) {
    }

    //0 未选择 1：选择 3：判断 5：文本
    private static final int TYPE_SELECT_ANSWER = 1;
    private static final int TYPE_JUDGE_ANSWER = 3;
    private static final int TYPE_TEXT_ANSWER = 5;
    /**
     * Kind of answer currently being given; it stays 0 until restored by initAnswer or set by a
     * chooser change, typing, or starting an image or voice answer, and onClick refuses to submit
     * while it is 0.
     */
    private int answerType;

    @Override
    public void onClick(View v) {
        if (v == selectImage) {
            clickImage();
        } else if (v == voice) {
            clickVoice();
        } else if (v == submit) {
            // Submit checks only the active kind: values left in inputs of other kinds are not
            // included in the answer.
            if (answerType == 0) {
                ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
            } else {
                String jsonString;
                FuzzyHomeworkAnswer fuzzyHomeworkAnswer = new FuzzyHomeworkAnswer();
                if (answerType == TYPE_JUDGE_ANSWER) {
                    // A null answer and an empty answer from the chooser are both treated as
                    // unanswered.
                    if (judgeChooseView.getAnswer() == null) {
                        ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
                        return;
                    }
                    if (judgeChooseView.getAnswer().equals("")) {
                        ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
                        return;
                    }
                    fuzzyHomeworkAnswer.setType(3);
                    fuzzyHomeworkAnswer.setTextContent(judgeChooseView.getAnswer());
                    fuzzyHomeworkAnswer.setItem(fuzzyHomeworkItem);
                    fuzzyHomeworkAnswer.setStudent(App.getInstance(getActivity()).getLoginUsers());
                } else if (answerType == TYPE_SELECT_ANSWER) {
                    if (selectChooseView.getAnswer() == null) {
                        ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
                        return;
                    }
                    if (selectChooseView.getAnswer().equals("")) {
                        ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
                        return;
                    }
                    fuzzyHomeworkAnswer.setType(1);
                    fuzzyHomeworkAnswer.setTextContent(selectChooseView.getAnswer());
                    fuzzyHomeworkAnswer.setItem(fuzzyHomeworkItem);
                    fuzzyHomeworkAnswer.setStudent(App.getInstance(getActivity()).getLoginUsers());
                } else if (answerType == TYPE_TEXT_ANSWER) {
                    // A text answer is accepted if it has either non-blank text or at least one
                    // picture or recording row.
                    if (mAdapter.getDatas().size() == 0 && editAnswer.getText().toString().trim().length() == 0) {
                        ToastUtils.getInstance(getActivity()).show("请作答后再提交!");
                        return;
                    }
                    fuzzyHomeworkAnswer.setType(5);
                    fuzzyHomeworkAnswer.setTextContent(editAnswer.getText().toString().trim());
                    fuzzyHomeworkAnswer.setItem(fuzzyHomeworkItem);
                    fuzzyHomeworkAnswer.setStudent(App.getInstance(getActivity()).getLoginUsers());
                    // The adapter's rows are split into two comma-joined strings, recordings into
                    // audio content and pictures into picture content, by App.isImageType.
                    fuzzyHomeworkAnswer.setAudioContent(mAdapter.getAudioAnswer());
                    fuzzyHomeworkAnswer.setPicContent(mAdapter.getPicAnswer());
                }
                // The answer object, including the question item and the logged-in student, is
                // turned into JSON with fastjson's toJSONString.
                jsonString = JSON.toJSONString(fuzzyHomeworkAnswer);

                //提交答案
                showLoadingDialog();
                // The loading dialog shown just before this call is closed again by submitSuccess
                // or submitError.
                submitAnswer(jsonString);

            }
        }
    }

    public void submitAnswer(String jsonString) {
    }

    /**
     * Run by the text watcher while the trimmed text is non-blank; if either chooser holds an
     * answer it asks before switching to a text answer, otherwise it switches at once.
     */
    private void editFocus() {
        if ((selectChooseView.getAnswer() != null && selectChooseView.getAnswer().length() != 0) || (judgeChooseView.getAnswer() != null && judgeChooseView.getAnswer().length() != 0)) {
            showPromptDialog("这样会清掉之前的答案哦,是否确定更换答案?", true, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    // Confirming clears both choosers so only the text, pictures and recordings
                    // remain as the answer.
                    selectChooseView.clearAnswer();
                    judgeChooseView.clearAnswer();
                    answerType = TYPE_TEXT_ANSWER;
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {
                    Utils.closeSoftKeyboard(getActivity());
                    // Declining empties the text box; the resulting empty text does not call this
                    // method again, because the watcher only acts on non-blank text.
                    editAnswer.setText("");
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        } else {
            answerType = TYPE_TEXT_ANSWER;
        }

    }

    /**
     * Opens the recorder, first asking to clear any chooser answer; declining leaves everything as
     * it was and no recorder is started.
     */
    private void clickVoice() {
        if ((selectChooseView.getAnswer() != null && selectChooseView.getAnswer().length() != 0) || (judgeChooseView.getAnswer() != null && judgeChooseView.getAnswer().length() != 0)) {
            showPromptDialog("这样会清掉之前的答案哦,是否确定更换答案?", true, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    selectChooseView.clearAnswer();
                    judgeChooseView.clearAnswer();
                    Intent intent = new Intent(getActivity(), RecordActivity.class);
                    startActivityForResult(intent, 0);
                    // answerType becomes text as soon as the recorder opens, before any recording
                    // is returned through onActivityResult.
                    answerType = TYPE_TEXT_ANSWER;
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        } else {
            Intent intent = new Intent(getActivity(), RecordActivity.class);
            startActivityForResult(intent, 0);
            answerType = TYPE_TEXT_ANSWER;

        }
    }

    /**
     * Opens the photo picker with a limit of 9 photos and request code 1, first asking to clear
     * any chooser answer just as clickVoice does.
     */
    private void clickImage() {
        if ((selectChooseView.getAnswer() != null && selectChooseView.getAnswer().length() != 0) || (judgeChooseView.getAnswer() != null && judgeChooseView.getAnswer().length() != 0)) {
            showPromptDialog("这样会清掉之前的答案哦,是否确定更换答案?", true, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    selectChooseView.clearAnswer();
                    judgeChooseView.clearAnswer();
                    // Only for a "STUD" user on a system model starting with "VALDAVIO" are the
                    // face-send service and timer stopped before the picker opens.
                    if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && App.getSystemModel().startsWith("VALDAVIO")) {
                        FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                        FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
                    }
                    Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                    intent.putExtra("key_max", 9);
                    startActivityForResult(intent, 1);
                    answerType = TYPE_TEXT_ANSWER;
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        } else {
            // Same user-type and model check as in the confirm branch, so the face-send service
            // and timer are stopped on both paths into the picker.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && App.getSystemModel().startsWith("VALDAVIO")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            }
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 9);
            startActivityForResult(intent, 1);
            answerType = TYPE_TEXT_ANSWER;
        }
    }


    /**
     * Stops the shared player and marks every row as not playing, so no row keeps a running
     * animation after a refresh.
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
     * Toggles playback for a tapped recording: if anything is playing it is stopped, and a new
     * play starts only when the tapped path differs from the one that was playing, so tapping the
     * playing row stops it.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        String audio = data.getPath();
        if (audio != null) {
            if (AudioPlayer.getInstance().isPlaying()) {
                stopAllAudioPlaying();
                if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
                    AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {
                            // The row is marked playing only once the player reports a start, and
                            // the refresh then starts its animation in populateAudio.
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
     * Removes this question's index, as a string, from the face-send pending list, closes the
     * loading dialog and marks this page's tab as done.
     */
    public void submitSuccess() {
        FaceSendUtils.getInstance(getActivity()).removeFuzzyHomeworkList(fuzzyHomeworkItem.getIndex() + "");
        dismissLoadingDialog();
        setCurrentItemBackgroud(R.drawable.icon_pager_tab_image, fuzzyHomeworkItem.getIndex());
        ToastUtils.getInstance(getActivity()).show("已提交");
    }

    /**
     * Closes the loading dialog opened on submit and shows the given message.
     */
    public void submitError(String errorMessage) {
        dismissLoadingDialog();
        ToastUtils.getInstance(getActivity()).show(errorMessage);

    }


    /**
     * 已选图片和语音的数据类型
     */
    public static class ItemData {
        /**
         * Stored or server path of a picture or recording; whether a row shows as an image or
         * audio depends only on App.isImageType of this value.
         */
        private String path;
        /**
         * True while this row's recording is playing; populateAudio uses it to run or stop the
         * animation.
         */
        private boolean playing;
        /**
         * Recording length shown next to an audio row; set only for recordings uploaded on this
         * page, so restored audio rows have null here.
         */
        private String audioTime;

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

        public ItemData(String path, String audioTime) {
            this.path = path;
            this.audioTime = audioTime;
        }

        public String getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(String audioTime) {
            this.audioTime = audioTime;
        }
    }

    /**
     * 已选图片和语音的适配器
     */
    @SuppressLint("DefaultLocale")
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        /**
         * Per-row view cache kept in the row's tag; image rows fill image and cancel, audio rows
         * fill image_, cancel, audioText and imageContainer.
         */
        private class ViewHolder {
            public ImageView image_, image, cancel;
            public TextView audioText;
            public View imageContainer;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row type inflates its own layout only when no recycled view is given, relying
            // on the list passing back a view of the same type.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_fuzzy_select_image_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    convertView.setTag(holder);
                }
            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {

                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio__fuzzy_homework_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image_ = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    holder.audioText = (TextView) convertView.findViewById(R.id.time);
                    holder.imageContainer = convertView.findViewById(R.id.image_container);
                    convertView.setTag(holder);
                }
            }
            holder = (ViewHolder) convertView.getTag();
            // The delete listener is set on every bind because the recycled view may now show
            // another position; deleting a playing row stops the player first.
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).isPlaying()) {
                        AudioPlayer.getInstance().stopPlay();
                    }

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

        @Override
        @SuppressLint("WrongConstant")
        public void notifyDataSetChanged() {
            // After the base refresh the grid is shown only while it has rows, so an empty
            // selection takes no space.
            super.notifyDataSetChanged();
            //设置应显示的控件
            if (getDatas().size() > 0) {

                mSelectedImagesGrid.setVisibility(View.VISIBLE);
            } else {
                mSelectedImagesGrid.setVisibility(View.GONE);
            }
        }

        /**
         * Joins the paths of image rows with commas and trims the final comma: if p1 and p3 are
         * image paths and p2 is not, the result is "p1,p3"; with no image rows it is "".
         */
        public String getPicAnswer() {
            String answer;
            if (mAdapter == null) {
                answer = "";
            } else {
                answer = "";
                for (ItemData data : mAdapter.getDatas()) {
                    if (App.isImageType(data.getPath())) {
                        answer += data.getPath() + ",";
                    }
                }
                if (answer.endsWith(",")) {
                    answer = answer.substring(0, answer.lastIndexOf(","));
                }
            }
            return answer;
        }

        /**
         * Joins the paths of all non-image rows the same way, so every row ends up in exactly one
         * of this string or the picture string.
         */
        public String getAudioAnswer() {
            String answer;
            if (mAdapter == null) {
                answer = "";
            } else {
                answer = "";
                for (ItemData data : mAdapter.getDatas()) {
                    if (!App.isImageType(data.getPath())) {
                        answer += data.getPath() + ",";
                    }
                }
                if (answer.endsWith(",")) {
                    answer = answer.substring(0, answer.lastIndexOf(","));
                }
            }
            return answer;
        }

        /**
         * Loads the picture through the app's BitmapUtils; tapping it opens a slide view with
         * every image path in the list, starting at this one.
         */
        private void populateImage(ViewHolder holder, final ItemData data) {
            App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                    ArrayList<String> datas = new ArrayList<>();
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

        private void populateAudio(ViewHolder holder, final ItemData data) {
            // The speaker icon's drawable is an AnimationDrawable; a row that stops playing is
            // stopped and reset to frame 0 so the icon returns to its resting frame.
            AnimationDrawable dr = (AnimationDrawable) holder.image_.getDrawable();
            holder.audioText.setText(data.getAudioTime());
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

            // Tapping the audio container starts or stops this recording through
            // startOrStopAudioPlaying.
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOrStopAudioPlaying(data);
                }
            });
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, matching the 0 (image) and 1 (audio) values returned by
            // getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Row type is decided by App.isImageType on the path: image rows are type 0 and every
            // other path is type 1.
            return App.isImageType(getItem(position).getPath()) ? 0 : 1;
        }
    }

    /**
     * Only afterTextChanged acts: any non-blank text makes the text answer active through
     * editFocus, while clearing the box does nothing.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the whole text after each edit, so every edit that leaves non-blank text calls
            // editFocus again.
            if (editAnswer.getText().toString().trim().length() != 0)
                editFocus();

        }
    };

}
