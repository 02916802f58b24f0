/*
 * Lays out a row of answer options, each a CheckBox with its button drawable cleared and its tag
 * set to the option string, followed by a TextView showing that string. addSingleChoosen or
 * addMultiChoosen builds the options and records the mode. In single mode, checking one box
 * unchecks every box with a different tag; in multi mode the boxes stay independent. Both modes
 * report a newly checked box to the OnCheckBoxCheckChangedListener. getAnswer, setAnswer and
 * clearAnswer read and write the checked state by walking the CheckBox children, so the tags must
 * stay the option strings.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.utils.ScreenUtils;

import java.util.List;

/**
 * 选择题显示布局---可单选可多选
 */
public class StudentDoFuzzyHomeWorkChooseView extends LinearLayout {


    /**
     * Mode read by getAnswer and clearAnswer; whichever add method ran last sets it.
     */
    private int type = type_single;
    public static final int type_single = 0;
    public static final int type_multi = 1;

    // 选项选中按钮布局宽高
    private int btnWidth = R.dimen.dp_18_25;
    /**
     * Like btnWidth, this and the two margins below hold dimension resource ids, not pixels: they
     * are resolved with getDimensionPixelOffset only when options are built, so options already
     * added keep their old size.
     */
    private int btnHeight = R.dimen.dp_18_25;
    private int rightMargin = R.dimen.dp_40;
    private int leftMargin = R.dimen.dp_3;
    /**
     * Label size in sp; on tablets 4 is added, giving 18.
     */
    private int textSize = 14;
    /**
     * Set as each box's background, so with the button drawable cleared it is all the box shows.
     */
    private int background = R.drawable.fuzzy_check;


    private OnRadioGroupCheckChangedListener onRadioGroupCheckChangedListener;
    /**
     * Called only when a box becomes checked, never when one is unchecked.
     */
    private OnCheckBoxCheckChangedListener onCheckBoxCheckChangedListener;

    public StudentDoFuzzyHomeWorkChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be given a dimen resource id, not a pixel value, because it is passed to
     * getDimensionPixelOffset; call it before the add methods for it to apply.
     */
    public void setWidth(int width) {
        btnWidth = width;
    }

    public void setHeight(int height) {
        btnHeight = height;
    }

    public StudentDoFuzzyHomeWorkChooseView(Context context) {
        super(context);
    }

    public interface OnRadioGroupCheckChangedListener {
        void onRadioGroupCheckChanged(RadioGroup radioGroup);
    }

    public interface OnCheckBoxCheckChangedListener {
        void onCheckBoxCheckChanged(CheckBox checkBox);
    }

    /**
     * Appends one box and one label per entry of chooses, in list order, and switches to single
     * mode; existing children are kept, so a second call adds a second set of options, and an
     * empty list adds nothing.
     */
    public void addSingleChoosen(List<String> chooses) {
        type = type_single;
        int size = chooses.size();
        for (int i = 0; i < size; i++) {
            final CheckBox box = new CheckBox(getContext());
            TextView textView = new TextView(getContext());
            box.setButtonDrawable(null);
            // The tag is the option's identity: the single-choice listener compares it, and
            // getAnswer and setAnswer read it.
            box.setTag(chooses.get(i));

            // Tablets get a label 4 sp larger than phones.
            if (ScreenUtils.isTablet(getContext()))
                textView.setTextSize(textSize + 4);
            else textView.setTextSize(textSize);

            if (background != 0)
                box.setBackgroundResource(background);
            else
                box.setBackgroundResource(background);

            textView.setText(chooses.get(i));
            textView.setTextColor(Color.parseColor("#666666"));
            box.setTag(chooses.get(i));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Unchecking another box below fires that box's own listener with false, which
                    // falls through this branch, so the loop does not recurse.
                    if (isChecked) {
                        // 不选中其他单选框
                        // 处理逻辑：单选框只允许一个能被选中，所以加上该判断，取消每个View选中状态
                        if (StudentDoFuzzyHomeWorkChooseView.this.getChildCount() != 0) {
                            for (int i = 0; i < StudentDoFuzzyHomeWorkChooseView.this.getChildCount(); i++) {
                                View view = StudentDoFuzzyHomeWorkChooseView.this.getChildAt(i);
                                if (view instanceof CheckBox) {
                                    Object tag = view.getTag();
                                    // Boxes are compared by tag, so two options with the same
                                    // string never uncheck each other and can be checked together.
                                    if (tag != null && tag instanceof String) {
                                        // 取消其他非本次点击选项对应View的选中状态
                                        if (!box.getTag().equals(tag)) {
                                            ((CheckBox) view).setChecked(false);
                                        }
                                    }
                                }
                            }
                        }
                        // Notified after the other boxes are cleared, so the listener sees the
                        // final single selection.
                        if (onCheckBoxCheckChangedListener != null) {
                            onCheckBoxCheckChangedListener
                                    .onCheckBoxCheckChanged(box);
                        }
                    }
                }
            });
            // Button textView
            addView(box);
            // Both views must be added before their layout params are read below: addView gives
            // them LinearLayout.LayoutParams, and before that getLayoutParams returns null.
            addView(textView);
            // 设置每个选项布局的布局参数
            LayoutParams lp = (LayoutParams) box.getLayoutParams();
            LayoutParams tvParams = (LayoutParams) textView.getLayoutParams();

            // Inside the loop i is always below size, so every label, the last included, gets both
            // margins.
            if (i != size) {
                tvParams.rightMargin = getResources()
                        .getDimensionPixelOffset(rightMargin);

                tvParams.leftMargin = getResources()
                        .getDimensionPixelOffset(leftMargin);
            }

            // The box is sized from the dimen ids held in btnWidth and btnHeight.
            lp.width = getResources().getDimensionPixelOffset(
                    btnWidth);
            lp.height = getResources()
                    .getDimensionPixelOffset(btnHeight);
            textView.setLayoutParams(tvParams);
            box.setLayoutParams(lp);
        }
    }

    public void setOnRadioGroupCheckChangedListener(
            OnRadioGroupCheckChangedListener onRadioGroupCheckChangedListener) {
        this.onRadioGroupCheckChangedListener = onRadioGroupCheckChangedListener;
    }

    public void setOnCheckBoxChangedListener(
            OnCheckBoxCheckChangedListener onCheckBoxCheckChangedListener) {
        this.onCheckBoxCheckChangedListener = onCheckBoxCheckChangedListener;
    }
    /**********************
     * 设置多选********************
     ***********************************************/

    /// 添加多选选项
    public void addMultiChoosen(List<String> chooses) {
        // Builds options the same way as addSingleChoosen, but sets multi mode and uses a check
        // listener that leaves the other boxes alone.
        type = type_multi;
        int size = chooses.size();
        for (int i = 0; i < size; i++) {
            final CheckBox box = new CheckBox(getContext());
            TextView textView = new TextView(getContext());
            box.setButtonDrawable(null);
            box.setTag(chooses.get(i));

            if (ScreenUtils.isTablet(getContext()))
                textView.setTextSize(textSize + 4);
            else textView.setTextSize(textSize);

            if (background != 0)
                box.setBackgroundResource(background);
            else
                box.setBackgroundResource(background);

            textView.setText(chooses.get(i));
            textView.setTextColor(Color.parseColor("#666666"));
            box.setTag(chooses.get(i));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking is reported; unchecking is silent, so a deselection can only
                    // be seen through getAnswer.
                    if (onCheckBoxCheckChangedListener != null && isChecked) {
                        onCheckBoxCheckChangedListener
                                .onCheckBoxCheckChanged(box);
                    }
                }
            });


            // Button textView
            addView(box);
            addView(textView);
            // 设置每个选项布局的布局参数
            LayoutParams lp = (LayoutParams) box.getLayoutParams();
            LayoutParams tvParams = (LayoutParams) textView.getLayoutParams();

            if (i != size) {
                tvParams.rightMargin = getResources()
                        .getDimensionPixelOffset(rightMargin);

                tvParams.leftMargin = getResources()
                        .getDimensionPixelOffset(leftMargin);
            }

            lp.width = getResources().getDimensionPixelOffset(
                    btnWidth);
            lp.height = getResources()
                    .getDimensionPixelOffset(btnHeight);
            textView.setLayoutParams(tvParams);
            box.setLayoutParams(lp);
        }
    }

    /**
     * 获取答案字符串
     *
     * @return
     */
    public String getAnswer() {
        String ca = "";
        // Boxes are read in child order, which is the order the options were added; single mode
        // returns the tag of the last checked box, or the empty string when none is checked.
        if (type == type_single) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    if (checkBox != null && checkBox.isChecked()) {
                        ca = (String) checkBox.getTag();
                    }

                }
            }
            return ca;
        } else do {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    if (checkBox != null && checkBox.isChecked()) {
                        ca += (String) checkBox.getTag();
                    }
                }
            }
            return ca;
        } while (true);
    }

    /**
     * 还原答案
     *
     * @param answer
     * @param t
     */
    public void setAnswer(String answer, int t) {

        // The matching rule comes from t, not from the stored mode. Boxes are only ever checked
        // here, never unchecked, so earlier selections remain unless clearAnswer runs first. A
        // null answer throws NullPointerException at length().
        if (t == type_single) {

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    // Single mode accepts only a one-character answer; an empty or longer string
                    // checks nothing. Checking a box fires its listener, so in a single-choice
                    // view this also unchecks the other options and notifies the listener.
                    if (checkBox != null && answer.length() > 0 && answer.length() == 1) {
                        String anwser = (String) checkBox.getTag();
                        if (anwser.equals(answer))
                            checkBox.setChecked(true);
                    }
                }
            }
        } else {

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    if (checkBox != null && answer.length() > 0) {

                        if (answer.length() == 1) {
                            String anwser = (String) checkBox.getTag();
                            if (anwser.equals(answer))
                                checkBox.setChecked(true);
                        } else {

                            // Each character is compared with the tag on its own, so "AC" checks
                            // the boxes tagged "A" and "C"; a tag longer than one character can
                            // never match a multi-character answer here.
                            for (int j = 0; j < answer.length(); j++) {

                                char c = answer.charAt(j);
                                String ss = String.valueOf(c);

                                String anwser = (String) checkBox.getTag();

                                if (anwser.equals(ss))
                                    checkBox.setChecked(true);
                            }

                        }

                    }
                }
            }
        }

    }


    public void clearAnswer() {
        // Both branches uncheck every CheckBox; the listeners fire with false and ignore it, so
        // nothing is reported.
        if (type == type_single) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                }
            }
        } else {

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) this.getChildAt(i);
                    if (checkBox != null)
                    {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    }

}
