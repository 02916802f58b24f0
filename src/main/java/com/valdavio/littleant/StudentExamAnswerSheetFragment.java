package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.ExmSubmitResult;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.BigSubjectView;
import com.valdavio.littleant.widget.ExamJiandaView;
import com.valdavio.littleant.widget.ExamJudgeView;
import com.valdavio.littleant.widget.ExamMultiChoiceView;
import com.valdavio.littleant.widget.SingleChoiceView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题卡: one BigSubjectView per question type of the paper, filled with the answers submitted
 * before. saveAnswer sends every answer of the sheet with submitExm and closes the exam screen.
 */
@SuppressLint("ValidFragment")
public class StudentExamAnswerSheetFragment extends BaseFragment implements View.OnClickListener, BigSubjectView.onBigSubjectUploadClickListener {

    /**
     * Running question number while the sheet is built; BigSubjectView numbers its rows from it.
     */
    public static int sSubjectNum = 0;

    private ExmPaper mPaper;
    private long mExamId;
    private List<ExmSubmitResult> mOldAnswer;
    private StudentExamContentFragment mContentFragment;
    private LinearLayout mContainer;
    private TextView mSubmit;
    private List<BigSubjectView> mBigViews = new ArrayList<>();
    /**
     * The image grid of the short-answer question whose upload button was tapped last.
     */
    private ExamJiandaView.SelectDataAdapter mUploadAdapter;

    public StudentExamAnswerSheetFragment(ExmPaper paper, long examId, List<ExmSubmitResult> oldAnswer, StudentExamContentFragment contentFragment) {
        this.mPaper = paper;
        this.mExamId = examId;
        this.mOldAnswer = oldAnswer;
        this.mContentFragment = contentFragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.exam_answer_sheet_layout, container, false);
        mContainer = (LinearLayout) rootView.findViewById(R.id.sheet_container);
        mSubmit = (TextView) rootView.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        Map<Long, ExmSubmitResult> answers = new LinkedHashMap<>();
        if (mOldAnswer != null) {
            for (ExmSubmitResult result : mOldAnswer) {
                answers.put(result.getQuestionId(), result);
            }
        }
        sSubjectNum = 0;
        List<ExmQuestionType> types = mPaper.getQuestionTypes();
        if (types == null) {
            return;
        }
        for (int i = 0; i < types.size(); i++) {
            ExmQuestionType type = types.get(i);
            List<ExmQuestion> questions = type.getQuestions();
            BigSubjectView bigView = new BigSubjectView(getActivity(), this, type.getType(),
                    questions == null ? 0 : questions.size(), i, questions, answers);
            bigView.setSubjectNum((i + 1) + "、" + type.getTitle());
            bigView.setOnSubjectUpLoadListener(this);
            mContainer.addView(bigView);
            mBigViews.add(bigView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmit) {
            saveAnswer();
        }
    }

    /**
     * Collects the answer of every question, in paper order, and submits them all.
     */
    public void saveAnswer() {
        JSONArray results = new JSONArray();
        long userId = App.getInstance(getActivity()).getLoginUsers().getColUid();
        for (int i = 0; i < mBigViews.size(); i++) {
            List<ExmQuestion> questions = mPaper.getQuestionTypes().get(i).getQuestions();
            if (questions == null) {
                continue;
            }
            for (int j = 0; j < questions.size(); j++) {
                ExmQuestion question = questions.get(j);
                View view = mBigViews.get(i).getSmallSubjectAt(j, question);
                String textAnswer = "";
                String imageAnswer = "";
                if (view instanceof SingleChoiceView) {
                    textAnswer = ((SingleChoiceView) view).getChoiceAnswer();
                } else if (view instanceof ExamMultiChoiceView) {
                    textAnswer = ((ExamMultiChoiceView) view).getChoiceAnswer();
                } else if (view instanceof ExamJudgeView) {
                    textAnswer = ((ExamJudgeView) view).getChoiceAnswer();
                } else if (view instanceof ExamJiandaView) {
                    textAnswer = ((ExamJiandaView) view).getJianDaAnswer();
                    imageAnswer = ((ExamJiandaView) view).getImageAnswer();
                }
                JSONObject result = new JSONObject();
                result.put("exmId", mExamId);
                result.put("questionId", question.getId());
                result.put("userId", userId);
                result.put("textAnswer", textAnswer);
                result.put("imageAnswer", imageAnswer);
                results.add(result);
            }
        }
        WebService.getInsance(getActivity()).submitExm(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                if (response.getResult() != null && response.getResult()) {
                    ToastUtils.getInstance(getActivity()).show("提交成功");
                    mContentFragment.finish();
                } else {
                    ToastUtils.getInstance(getActivity()).show("提交失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, results.toJSONString());
    }

    @Override
    public void onSubjectUploadClick(int bigPosition, int position, ExamJiandaView.SelectDataAdapter adapter) {
        mUploadAdapter = adapter;
    }

    /**
     * ExamJiandaView opens the photo picker on this fragment with request code 0. Each picked photo
     * is uploaded and its address joins the grid of that question.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && mUploadAdapter != null) {
            List<PhotoModel> photos = (List<PhotoModel>) data.getSerializableExtra("photos");
            if (photos == null) {
                return;
            }
            final ExamJiandaView.SelectDataAdapter adapter = mUploadAdapter;
            for (PhotoModel photo : photos) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("file", new File(photo.getOriginalPath()));
                new HttpUtils().send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                            adapter.add(new ItemData(responseInfo.result, responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstance(getActivity()).show("上传失败了,请重试");
                    }
                });
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
