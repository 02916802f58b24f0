/*
 * A six-option single-choice group, A to F, built from a single inflated layout. Its methods map
 * between a letter and the checked radio button, and also hide the separator line and set the
 * question number.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class SingleChoiceView extends LinearLayout {

    private RadioGroup rg_choice;

    private RadioButton rb_a;

    private RadioButton rb_b;

    private RadioButton rb_c;

    private RadioButton rb_d;

    private RadioButton rb_e;

    private RadioButton rb_f;

    private View lineView;

    private TextView tv_num;


    public SingleChoiceView(Context context) {
        super(context);
        initView(context);
    }


    public SingleChoiceView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the layout root's own layout params are dropped, and addView
        // then gives it LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.exam_choice_subject, null);
        rg_choice = (RadioGroup) view.findViewById(R.id.rg_choice);
        rb_a = (RadioButton) view.findViewById(R.id.rb_a);
        rb_b = (RadioButton) view.findViewById(R.id.rb_b);
        rb_c = (RadioButton) view.findViewById(R.id.rb_c);
        rb_d = (RadioButton) view.findViewById(R.id.rb_d);
        rb_e = (RadioButton) view.findViewById(R.id.rb_e);
        rb_f = (RadioButton) view.findViewById(R.id.rb_f);
        lineView = view.findViewById(R.id.lineView);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        addView(view);
    }


    public void setLineHide() {
        lineView.setVisibility(GONE);
    }

    /**
     * The null check covers a layout that lacks tv_num.
     */
    protected void setSubjectNum(String content) {
        if (tv_num != null)
            tv_num.setText(content);
    }

    /**
     * Matching is case-sensitive. Null or any other string leaves the current selection unchanged,
     * so this cannot clear a choice.
     */
    public void setChoiceAnswer(String choiceAnswer) {
        if ("A".equals(choiceAnswer)) {
            rb_a.setChecked(true);
        } else if ("B".equals(choiceAnswer)) {
            rb_b.setChecked(true);
        } else if ("C".equals(choiceAnswer)) {
            rb_c.setChecked(true);
        } else if ("D".equals(choiceAnswer)) {
            rb_d.setChecked(true);
        } else if ("E".equals(choiceAnswer)) {
            rb_e.setChecked(true);
        } else if ("F".equals(choiceAnswer)) {
            rb_f.setChecked(true);
        }
    }

    /**
     * Returns "" when nothing is checked, or when the checked id is not one of the six buttons.
     */
    public String getChoiceAnswer() {
        if (rg_choice != null) {
            int radioButtonId = rg_choice.getCheckedRadioButtonId();
            if (radioButtonId == R.id.rb_a) {
                return "A";
            } else if (radioButtonId == R.id.rb_b) {
                return "B";
            } else if (radioButtonId == R.id.rb_c) {
                return "C";
            } else if (radioButtonId == R.id.rb_d) {
                return "D";
            } else if (radioButtonId == R.id.rb_e) {
                return "E";
            } else if (radioButtonId == R.id.rb_f) {
                return "F";
            }
        }
        return "";
    }

}
