/*
 * Builds answer options either as one horizontal RadioGroup of radio buttons or as checkboxes
 * added straight into this view, then reads or sets the chosen option text. getAnswer reads in the
 * mode set by the last add call, while setAnswer takes the mode as an argument. A multi-choice
 * answer is the joined text of the checked boxes, so setAnswer can only match it back per
 * character when each option text is one character.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 选项View
 */

public class ChooseView extends LinearLayout {

    public static final int type_single = 0;

    public static final int type_multi = 1;

    private int type = type_single;

    public ChooseView(Context context) {
        super(context);
    }

    public ChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSingleChoosen(List<String> chooses) {
        type = type_single;

        RadioGroup rg = new RadioGroup(getContext());
        rg.setOrientation(HORIZONTAL);
        // The tag lets getAnswer and setAnswer find the group again with findViewWithTag.
        rg.setTag("type_single");
        for (String choosen : chooses) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(choosen);
            rg.addView(radioButton);
        }
        addView(rg);
    }

    public void addMultiChoosen(List<String> choosens) {
        type = type_multi;
        for (String choosen : choosens) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choosen);
            addView(checkBox);
        }
    }


    /**
     * 获取选中答案
     */
    public String getAnswer() {
        String answer = null;
        if (type == type_single) {
            RadioGroup rg = (RadioGroup) findViewWithTag("type_single");
            if (rg != null) {
                // With nothing checked the id is -1, no view is found, and the answer stays null.
                View view = rg.findViewById(rg.getCheckedRadioButtonId());
                if (view != null) {
                    RadioButton radioButton = (RadioButton) view;
                    answer = radioButton.getText().toString();
                }
            }
        } else {
            // Multi mode returns an empty string when nothing is checked, not null as in single
            // mode.
            answer = "";
            for (int i = 0; i < getChildCount(); i++) {
                // Every child must be a CheckBox; a RadioGroup child added by addSingleChoosen
                // would fail this cast.
                CheckBox checkBox = (CheckBox) getChildAt(i);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        // Texts are joined in child order, for example boxes A and C checked give
                        // "AC".
                        answer = answer + checkBox.getText();
                    }
                }
            }
        }
        return answer;
    }

    /**
     * 设置选中答案
     */
    public void setAnswer(String answer, int type) {
        if (type == type_single) {
            RadioGroup rg = (RadioGroup) findViewWithTag("type_single");
            if (rg != null) {

                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) rg.getChildAt(i);
                    // answer must not be null; each button's whole text is compared with it.
                    if (answer.equals(radioButton.getText().toString())) {
                        radioButton.setChecked(true);
                    }

                }

            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) getChildAt(i);
                // An empty answer checks nothing. Boxes that are already checked are never
                // unchecked.
                if (checkBox != null && answer.length() > 0) {
                    if (answer.length() == 1) {
                        if (checkBox.getText().toString().equals(answer)) {
                            checkBox.setChecked(true);
                        }
                    } else {
                        char c1 = ' ';
                        // Each character is compared with the box text, so "AC" checks the boxes
                        // labelled A and C.
                        for (int j = 0; j < answer.length(); j++) {
                            c1 = answer.charAt(j);
                            String letter = String.valueOf(c1);
                            if (checkBox.getText().toString().equals(letter)) {
                                checkBox.setChecked(true);
                            }
                        }

                    }
                }
            }
        }
    }
}
