/*
 * Builds one section of a graded paper for a single question type: a title, a hidden delete icon
 * and an inner list with one PiGaiItemLinearLayout per question. Question numbers continue across
 * sections. Before adding items, initView totals the item rows already held by the earlier
 * sections in the container passed in, so each new section has to be constructed before it is
 * added to that container.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.ExmSubmitResult;

import java.util.Map;

public class TeacherPiGaiShiJuanLayout extends LinearLayout {
    private LinearLayout subjectLayout;
    private ImageView delete;
    private TextView titleView;

    public TeacherPiGaiShiJuanLayout(Context context, ExmQuestionType exmQuestionType, Map<Long, ExmSubmitResult> exmSubmitResults, int firstNum,boolean isTongJi, LinearLayout subjectLayout) {
        super(context);
        initView(context, exmQuestionType, exmSubmitResults, firstNum,isTongJi,subjectLayout);
    }




    /**
     * Every child of subjectLayout_pigao is cast to TeacherPiGaiShiJuanLayout, so that container
     * must hold only these sections, or a ClassCastException follows.
     */
    public void initView(Context context, ExmQuestionType questionTypes, Map<Long, ExmSubmitResult> exmSubmitResults, int firstNum,boolean isTongJi,LinearLayout subjectLayout_pigao) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.shijuan_danxuan_layout, this, false);
        titleView = (TextView) rootView.findViewById(R.id.title);
        delete = (ImageView) rootView.findViewById(R.id.delete);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
        delete.setVisibility(GONE);
        int num = 0;
        // Example: two earlier sections with 3 and 5 questions give num 8, so this section's
        // questions are numbered 9, 10 and so on.
        int childCount = subjectLayout_pigao.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TeacherPiGaiShiJuanLayout child = (TeacherPiGaiShiJuanLayout) subjectLayout_pigao.getChildAt(i);
            int childCountpigao = child.getSubjectLayout().getChildCount();
            num += childCountpigao;
        }

        titleView.setText(questionTypes.getTitle());

        for (int i = 0; i < questionTypes.getQuestions().size(); i++) {
            // The fourth argument is true only for the last question of the section.
            PiGaiItemLinearLayout itemLinearLayout = new PiGaiItemLinearLayout(context, questionTypes.getQuestions().get(i),
                    exmSubmitResults, (questionTypes.getQuestions().size() - 1 == i),num + (i + 1),isTongJi);
            subjectLayout.addView(itemLinearLayout);
        }
        addView(rootView);
    }

    /**
     * Maps 0 through 9 onto the Chinese numerals one through ten, turning a zero-based index into
     * a one-based numeral; any other value gives the empty string.
     */
    private String intToText(int num) {
        String titleText = "";
        if (num == 0) {
            titleText = "一";
        } else if (num == 1) {
            titleText = "二";
        } else if (num == 2) {
            titleText = "三";
        } else if (num == 3) {
            titleText = "四";
        } else if (num == 4) {
            titleText = "五";
        } else if (num == 5) {
            titleText = "六";
        } else if (num == 6) {
            titleText = "七";
        } else if (num == 7) {
            titleText = "八";
        } else if (num == 8) {
            titleText = "九";
        } else if (num == 9) {
            titleText = "十";
        }
        return titleText;
    }

    /**
     * Returns the inner list filled in initView; later sections count its children to continue the
     * numbering.
     */
    public LinearLayout getSubjectLayout() {
        return subjectLayout;
    }
}
