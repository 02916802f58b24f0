/*
 * Builds one section of an exam answer sheet. The constructors that take a type and count fill a
 * container with one small-question view per question, chosen by question type and, for choice
 * questions, by answer length, and restore earlier answers from a map keyed by question id. Each
 * label's number comes from the shared static StudentExamAnswerSheetFragment.sSubjectNum, which is
 * raised once per question, so sections must be built in display order for the numbering to run
 * on. Upload taps from short-answer views are passed on to one listener along with this section's
 * position.
 */
package com.valdavio.littleant.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.StudentExamAnswerSheetFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.ExmSubmitResult;

import java.util.List;
import java.util.Map;

/**
 * 大题的视图
 */

public class BigSubjectView extends LinearLayout implements ExamJiandaView.onClickUploadListener {
    /**
     * -1 means no type was given; initView then only inflates the frame and adds no small
     * questions.
     */
    private int mType = -1;
    private TextView tv_num;
    /**
     * Number of small questions to build; mQuestionsList must hold at least this many entries,
     * since initView reads indexes 0 to childCount-1.
     */
    private int childCount;
    private LinearLayout ll_container;
    private Activity activity;
    private BaseFragment fragment;
    private int bigPosition;
    private List<ExmQuestion> mQuestionsList;
    /**
     * Earlier submitted answers keyed by question id; a question with no entry is shown blank.
     */
    private Map<Long, ExmSubmitResult> mAllAnswers;

    public BigSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public BigSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BigSubjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BigSubjectView(Context context, BaseFragment fragment, int type, int smallCount) {
        super(context);
        this.mType = type;
        this.childCount = smallCount;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.fragment = fragment;
        initView(context);
    }

    public BigSubjectView(Context context, BaseFragment fragment, int type, int smallCount, int position, List<ExmQuestion> questionsList, Map<Long, ExmSubmitResult> andRecord) {
        super(context);
        this.mType = type;
        this.childCount = smallCount;
        this.activity = (Activity) context;
        this.bigPosition = position;
        this.fragment = fragment;
        this.mQuestionsList = questionsList;
        this.mAllAnswers = andRecord;
        initView(context);
    }

    private void initView(Context con) {
        // Inflating against this with attachToRoot false gives the root LinearLayout params from
        // its XML; addView then attaches it once.
        View view = LayoutInflater.from(con).inflate(R.layout.answer_big_subject, this, false);
        ll_container = (LinearLayout) view.findViewById(R.id.container);
        tv_num = (TextView) view.findViewById(R.id.tv_name);
        addView(view);
        if (mType != -1) {
            if (childCount != 0) {
                if (mType == ExmQuestionType.TYPE_XUANZE) {
                    for (int i = 0; i < childCount; i++) {
                        ExmQuestion exmQuestion = mQuestionsList.get(i);
                        Log.d("kk", "id" + exmQuestion.getId());
                        // An answer key of one character makes a single-choice view, a longer one
                        // a multi-choice view; for example "A" gives SingleChoiceView and "AC"
                        // gives ExamMultiChoiceView. An empty key adds no view, but the counter
                        // below still advances.
                        if (exmQuestion.getTextAnswer().length() == 1) {
                            SingleChoiceView singleView = new SingleChoiceView(con);
                            ExmSubmitResult exmSubmitResult = mAllAnswers.get(exmQuestion.getId());
                            // The label is the next running number plus the score, for example
                            // sSubjectNum 4 and score 2 give "5.(2分)".
                            singleView.setSubjectNum((StudentExamAnswerSheetFragment.sSubjectNum + 1) + ".(" + exmQuestion.getScore() + "分)");
                            // The last question in the section hides its divider line.
                            if (i + 1 == childCount) {
                                singleView.setLineHide();
                            }
                            // The lookup above returns null for a missing id, so the answer is
                            // only applied when the key is present.
                            if (mAllAnswers.containsKey(exmQuestion.getId())) {
                                singleView.setChoiceAnswer(exmSubmitResult.getTextAnswer());
                            }
                            ll_container.addView(singleView);
                        } else if (exmQuestion.getTextAnswer().length() > 1) {
                            ExamMultiChoiceView choiceview = new ExamMultiChoiceView(con);
                            ExmSubmitResult exmSubmitResult = mAllAnswers.get(exmQuestion.getId());
                            choiceview.setSubjectNum((StudentExamAnswerSheetFragment.sSubjectNum + 1) + ".(" + exmQuestion.getScore() + "分)");
                            if (i + 1 == childCount) {
                                choiceview.setLineHide();
                            }
                            if (mAllAnswers.containsKey(exmQuestion.getId())) {
                                choiceview.setChoiceAnswer(exmSubmitResult.getTextAnswer());
                            }
                            ll_container.addView(choiceview);
                        }
                        StudentExamAnswerSheetFragment.sSubjectNum += 1;
                    }
                } else if (mType == ExmQuestionType.TYPE_PANDUAN) {
                    for (int i = 0; i < childCount; i++) {
                        ExmQuestion exmQuestion = mQuestionsList.get(i);
                        ExamJudgeView choiceview = new ExamJudgeView(con);
                        choiceview.setSubjectNum((StudentExamAnswerSheetFragment.sSubjectNum + 1) + ".(" + exmQuestion.getScore() + "分)");
                        if (i + 1 == childCount) {
                            choiceview.setLineHide();
                        }
                        if (mAllAnswers.containsKey(exmQuestion.getId())) {
                            ExmSubmitResult exmSubmitResult = mAllAnswers.get(exmQuestion.getId());
                            choiceview.setChoiceAnswer(exmSubmitResult.getTextAnswer());
                        }
                        ll_container.addView(choiceview);
                        StudentExamAnswerSheetFragment.sSubjectNum += 1;
                    }
                } else if (mType == ExmQuestionType.TYPE_JIANDA || mType == ExmQuestionType.TYPE_TIANKONG) {
                    for (int i = 0; i < childCount; i++) {
                        ExmQuestion exmQuestion = mQuestionsList.get(i);
                        ExamJiandaView jiandaView = new ExamJiandaView(con, activity, fragment, i);
                        jiandaView.setSubjectNum((StudentExamAnswerSheetFragment.sSubjectNum + 1) + ".(" + exmQuestion.getScore() + "分)");
                        jiandaView.setOnClickUploadListener(this);
                        if (mAllAnswers.containsKey(exmQuestion.getId())) {
                            ExmSubmitResult exmSubmitResult = mAllAnswers.get(exmQuestion.getId());
                            jiandaView.setJianDaAnswer(exmSubmitResult.getTextAnswer(), exmSubmitResult.getImageAnswer());
                        }
                        ll_container.addView(jiandaView);
                        StudentExamAnswerSheetFragment.sSubjectNum += 1;
                    }
                }
            }
        }
    }

    public void setSubjectNum(String content) {
        if (tv_num != null)
            tv_num.setText(content);
    }

    public int getType() {
        return mType;
    }

    public int getSmallCount() {
        return childCount;
    }

    /**
     * 根据位置获取小题
     */
    public View getSmallSubjectAt(int position, ExmQuestion question) {
        View view = null;
        SingleChoiceView singleView;
        ExamMultiChoiceView choiceView;
        if (ll_container != null && mType != -1) {
            if (mType == ExmQuestionType.TYPE_JIANDA || mType == ExmQuestionType.TYPE_TIANKONG) {
                ExamJiandaView jiandaView = (ExamJiandaView) ll_container.getChildAt(position);
                view = jiandaView;
            } else if (mType == ExmQuestionType.TYPE_PANDUAN) {
                view = (ExamJudgeView) ll_container.getChildAt(position);
            } else if (mType == ExmQuestionType.TYPE_XUANZE) {
                if (question.getTextAnswer().length() == 1) {
                    singleView = (SingleChoiceView) ll_container.getChildAt(position);
                    view = singleView;
                } else if (question.getTextAnswer().length() > 1) {
                    choiceView = (ExamMultiChoiceView) ll_container.getChildAt(position);
                    view = choiceView;
                }
            }
        }
        return view;
    }

    @Override
    public void onUploadclick(int childPosition, ExamJiandaView.SelectDataAdapter noScrollgridAdapter) {
        // Only short-answer sections forward upload taps; taps from fill-in views stop here.
        if (ll_container != null && mType == ExmQuestionType.TYPE_JIANDA) {
            //直接上传图片按钮,activity回调接口设置图片，回调adapter的加图片的方法
            if (mListener != null)
                mListener.onSubjectUploadClick(bigPosition, childPosition, noScrollgridAdapter);
        }
    }

    private onBigSubjectUploadClickListener mListener;

    //只在尚未设置监听时设置
    public void setOnSubjectUpLoadListener(onBigSubjectUploadClickListener mListener) {

        // The first listener set stays; later calls are ignored. Passing null while none is set
        // leaves it unset.
        if (this.mListener == null) {
            this.mListener = mListener;

        }
    }

    //小题上传点击的回调接口
    public interface onBigSubjectUploadClickListener {
        /**
         * Receives the section position, the small-question index within it, and the image adapter
         * of that question's grid, so the caller can add the chosen images to it.
         */
        void onSubjectUploadClick(int bigPosition, int position, ExamJiandaView.SelectDataAdapter adapter);
    }
}
