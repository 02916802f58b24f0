/*
 * Builds one section of a statistics view: it inflates a layout, shows the question type's title,
 * hides the delete icon and stacks one tongJiItemLinearLayout per question inside subjectLayout.
 * Image selections from every item are forwarded to the one listener given to
 * setOnSelectImageListener, so that listener has to be set before any item can fire.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.ExmQuestionStatistics;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.Users;

import java.util.Map;

public class TeacherTongJiWithSubjectLinearLayout extends LinearLayout {
    private TextView titleView;
    private ImageView delete;
    private OnSelectImageListener selectedListener;
    private LinearLayout subjectLayout;

    public interface OnSelectImageListener {
        void onSelectImage(Users person);
    }

    public TeacherTongJiWithSubjectLinearLayout(Context context,
                                                ExmQuestionType exmQuestionType, Map<Long, ExmQuestionStatistics> exmSubmitResults,
                                                int firstNum) {
        super(context);
        initView(context, exmQuestionType, exmSubmitResults, firstNum);
    }

    public void initView(Context context, ExmQuestionType exmQuestionType,
                         Map<Long, ExmQuestionStatistics> exmSubmitResults, int firstNum) {
        // Inflated without attaching so its children can be wired up first; it is added to this
        // layout as the last step of initView.
        View view = LayoutInflater.from(context).inflate(R.layout.shijuan_danxuan_layout, this, false);
        titleView = (TextView) view.findViewById(R.id.title);
        delete = (ImageView) view.findViewById(R.id.delete);
        subjectLayout = (LinearLayout) view.findViewById(R.id.subjectLayout);
        delete.setVisibility(GONE);
        titleView.setText(exmQuestionType.getTitle());
        for (int i = 0; i < exmQuestionType.getQuestions().size(); i++) {

            // The boolean is true only for the last question (index size - 1), and the number is
            // 1-based: with three questions the items get 1, 2 and 3, and only the third is marked
            // last.
            tongJiItemLinearLayout shijuanItemLayout = new tongJiItemLinearLayout(
                    context, exmQuestionType.getQuestions().get(i),
                    exmSubmitResults, exmQuestionType.getQuestions().size() - 1 == i,
                    i + 1);
            shijuanItemLayout
                    .setOnSelectImageListener(new tongJiItemLinearLayout.OnSelectImageListener() {
                        @Override
                        public void onSelectImage(Users person) {
                            // Calls the outer listener directly, so it must already be registered
                            // when an item reports a selection.
                            selectedListener.onSelectImage(person);
                        }
                    });
            subjectLayout.addView(shijuanItemLayout);
        }
        addView(view);
    }

    /**
     * Maps 0 through 9 to one character each; any other value, including negatives, returns the
     * empty string.
     */
    private String intToText(int num) {
        String titile = "";
        if (num == 0) {
            titile = "一";
        } else if (num == 1) {
            titile = "二";
        } else if (num == 2) {
            titile = "三";
        } else if (num == 3) {
            titile = "四";
        } else if (num == 4) {
            titile = "五";
        } else if (num == 5) {
            titile = "六";
        } else if (num == 6) {
            titile = "七";
        } else if (num == 7) {
            titile = "八";
        } else if (num == 8) {
            titile = "九";
        } else if (num == 9) {
            titile = "十";
        }
        return titile;
    }

    public void setOnSelectImageListener(OnSelectImageListener listener) {
        this.selectedListener = listener;
    }
}
