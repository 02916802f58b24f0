/*
 * Shows one student's submitted exam answers for grading and sends the teacher's per-question
 * scores back to the server. onActivityPrepared fetches the paper and the student's results, and
 * indexes the results by question id in mResults. It then builds one TeacherPiGaiShiJuanLayout per
 * question type into subjectLayout, collects attachment paths and shows the question count and
 * total score. The view-paper button opens those attachments as images. The finish button reads
 * the scores back out of the built item views and submits them as one string, and is hidden when
 * isTongJi is set.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPaperAttachment;
import com.valdavio.littleant.modle.ExmSubmitResult;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.PiGaiItemLinearLayout;
import com.valdavio.littleant.widget.TeacherPiGaiShiJuanLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherPiGaiFragment extends BaseFragment implements View.OnClickListener {
    private TextView shijuanText;
    private LinearLayout chaKanShiJuan;
    private TextView shijuanFenshu;
    private TextView pigaiFinish;
    private Users student;
    private LinearLayout subjectLayout;
    private String exmId;
    /**
     * Starts at the value passed in; each loaded result's score is added to it, so the shown total
     * is that start value plus the sum of the results.
     */
    private double scores;
    private int subjectNum;
    /**
     * Attachment paths in paper order, filled on load; the image viewer opens on the first one.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * A later result with the same question id replaces the earlier map entry, though both scores
     * are still added to scores.
     */
    private Map<Long, ExmSubmitResult> mResults = new LinkedHashMap<>();
    /**
     * When true the screen is view-only: finish is hidden and the flag is passed on to every
     * question-type layout.
     */
    private boolean isTongJi;
    private String piGaiFinishText = "";

    public TeacherPiGaiFragment(Users student, String exmId, double scores, boolean isTongJi) {
        this.student = student;
        this.exmId = exmId;
        this.isTongJi = isTongJi;
        this.scores = scores;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.shijuan_pigai_layout, container, false);
        shijuanText = (TextView) rootView.findViewById(R.id.shijuanText);
        chaKanShiJuan = (LinearLayout) rootView.findViewById(R.id.chaKanShiJuan);
        shijuanFenshu = (TextView) rootView.findViewById(R.id.shijuanFenshu);
        pigaiFinish = (TextView) rootView.findViewById(R.id.pigaiFinish);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
        chaKanShiJuan.setOnClickListener(this);
        pigaiFinish.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        shijuanText.setText(student.getUserName() + "同学试题答案");

        // View-only mode hides the submit button, so no grading request can be sent.
        if (isTongJi) {
            pigaiFinish.setVisibility(View.GONE);
        } else {
            pigaiFinish.setVisibility(View.VISIBLE);
        }

        // The student is identified by colUid as a string, together with the exam id.
        WebService.getInsance(getActivity()).getStudentExmSubmitedResults(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                error.printStackTrace();
                dismissLoadingDialog();
                EXToastUtils.getInstance(App.getContext()).show(getString(R.string.connection_failed) + error.toString());

                Log.d("kk", "error" + error.toString());

            }


            @Override
            public void onResponse(QXResponse<JSONObject> response) {

                super.onResponse(response);
                dismissLoadingDialog();
                JSONObject result = response.getResult();
                ExmPaper mPaper = result.getObject("paper", ExmPaper.class);
                List<ExmSubmitResult> results = JSON.parseArray(result.getString("results"), ExmSubmitResult.class);

                // If either the paper or the results are missing, nothing is built and the score
                // label keeps its layout text; the loading dialog has already been dismissed.
                if (mPaper != null && results != null) {
                    for (ExmSubmitResult Submitresult : results) {
                        mResults.put(Submitresult.getQuestionId(), Submitresult);
                        // Example: with scores starting at 0 and results scoring 2.5 and 3, scores
                        // ends at 5.5.
                        scores = scores + Submitresult.getScore();


                    }
                    for (int i = 0; i < mPaper.getQuestionTypes().size(); i++) {
                        // Each layout receives the whole result map plus its type index, and
                        // onClick later casts every child of subjectLayout back to this class.
                        TeacherPiGaiShiJuanLayout teacherPiGaiShiJuanLayout = new TeacherPiGaiShiJuanLayout(getActivity(), mPaper.getQuestionTypes().get(i), mResults, i, isTongJi, subjectLayout);
                        subjectLayout.addView(teacherPiGaiShiJuanLayout);

                    }

                    // With no attachments paths stays empty and the view-paper click does nothing.
                    if (mPaper.getAttachments() == null || mPaper.getAttachments().size() == 0) {

                    } else {
                        for (int i = 0; i < mPaper.getAttachments().size(); i++) {
                            String path = (mPaper.getAttachments().get(i)).getPath();
                            paths.add(path);

                        }
                    }

                    for (int i = 0; i < mPaper.getQuestionTypes().size(); i++) {
                        // Counts questions across all types; the field is never reset, so a second
                        // response would add to the first count.
                        subjectNum = subjectNum + mPaper.getQuestionTypes().get(i).getQuestions().size();
                    }


                    double scoreZong = scores;


                    // Rounds to one decimal place half-up, so 7.25 is shown as 7.3 and 8 as 8.0.
                    BigDecimal bigDecimal = new BigDecimal(scoreZong)

                            .setScale(1, BigDecimal.ROUND_HALF_UP);
                    double score = bigDecimal.doubleValue();


                    shijuanFenshu.setText(getString(R.string.total) + " :" + subjectNum + "题 " + getString(R.string.defen) + score + "分");


                }

            }
        }, student.getColUid() + "", exmId);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "批改" + student.getName() + "同学的试卷";
    }

    /**
     * Returns the text before the first dot, so "12.5" gives "12". Empty input or input without a
     * dot is returned unchanged. "." is also returned as is, because splitting it yields no
     * elements.
     */
    public static String stringDeletePaint(String lv) {
        if (lv.length() != 0 && lv.trim().contains(".")) {
            String[] split = lv.split("\\.");
            if (split.length != 0) {

                return split[0];
            } else {
                return lv;

            }
        } else {
            return lv;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == chaKanShiJuan) {
            if (paths == null || paths.size() == 0) {

            } else {
                NotesPhotoFragment notesPhotoFragment = new NotesPhotoFragment(paths, paths.get(0));
                startFragment(notesPhotoFragment);

            }
        } else if (v == pigaiFinish) {

            piGaiFinishText = "";
            // Collected as "questionId@score#" for every graded item
            for (int i = 0; i < subjectLayout.getChildCount(); i++) {
                // Assumes subjectLayout holds only question-type layouts, as built in onResponse.
                TeacherPiGaiShiJuanLayout childAt = (TeacherPiGaiShiJuanLayout) subjectLayout.getChildAt(i);
                for (int j = 0; j < childAt.getSubjectLayout().getChildCount(); j++) {
                    PiGaiItemLinearLayout childAt1 = (PiGaiItemLinearLayout) childAt.getSubjectLayout().getChildAt(j);
                    // Example: ids 101 and 102 scored 5 and 3 give "101@5#102@3#", keeping the
                    // trailing separator.
                    piGaiFinishText = piGaiFinishText + childAt1.getSubjectId() + "@" + childAt1.getFenShu() + "#";

                }

            }
            WebService.getInsance(getActivity()).batchCorrectExmResult(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    // On success the screen closes; on false it stays open so the grading can be
                    // submitted again.
                    if (response.getResult()) {
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.correct_completion));
                        finish();
                    } else {
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.error_correction));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoadingDialog();
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }

                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoadingDialog();
                }
            }, piGaiFinishText);
        }

    }
}
