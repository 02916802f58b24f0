/*
 * Builds a row of answer options for a question and reads or restores the chosen answer.
 * addSingleChoosen puts a RadioButton and a TextView for each option into a horizontal RadioGroup
 * tagged "type_single". addMultiChoosen adds CheckBox and TextView pairs straight into this
 * layout. Each button carries its option string as its tag, and getAnswer and setAnswer find the
 * buttons by their view type and read or compare those tags. The styling setters must be called
 * before an add method, because the styling fields are only read while the buttons are being
 * built.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.SubjectChoosen;
import com.valdavio.littleant.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EXChooseView extends LinearLayout {

    private static final String TAG = "EXChooseView";
    public static final int type_single = 0;
    public static final int type_multi = 1;
    /**
     * 选项的右边距
     */
    private int rightMargin = R.dimen.dp_3;
    /**
     * Text size in sp. Tablets get 4 more, so the default 14 becomes 18.
     */
    private int textSize = 14;
    /**
     * Drawable resource drawn behind each button. The button's own drawable is removed below, so
     * this background is all that shows of each button.
     */
    private int background = R.drawable.new_checkbox_selector;

    /**
     * Set by the last add method that was called and read only by getAnswer. setAnswer uses its
     * own type argument instead.
     */
    private int type = type_single;

    /**
     * 勾选宽高
     */
    private int btnWidth = R.dimen.dp_25_30;
    /**
     * btnWidth and btnHeight, like rightMargin, hold dimension resource ids, not pixels. They are
     * resolved with getDimensionPixelOffset when the buttons are built, so setWidth, setHeight and
     * setRightMargin must also be given resource ids.
     */
    private int btnHeight = R.dimen.dp_25_30;


    public EXChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public EXChooseView(Context context) {
        super(context);
    }

    public void setWidth(int width) {
        this.btnWidth = width;
    }

    public void setHeight(int height) {
        this.btnHeight = height;
    }

    public void setTextFontSize(int textSize) {
        this.textSize = textSize;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setCustomBackGround(int backGround) {
        this.background = backGround;
    }


    public void addSingleChoosen(List<String> chooses) {
        type = type_single;
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setTag("type_single");
        int allSize = chooses.size();
        for (int i = 0; i < allSize; i++) {
            RadioButton button = new RadioButton(getContext());
            TextView textView = new TextView(getContext());
            if (background != 0) {
                button.setBackgroundResource(background);
            } else {
                button.setBackgroundResource(background);
            }
            button.setButtonDrawable(null);
            // The option text is also the tag that getAnswer returns and setAnswer matches
            // against.
            button.setTag(chooses.get(i));

            if (ScreenUtils.isTablet(getContext())) {
                textView.setTextSize(textSize + 4);
            } else {
                textView.setTextSize(textSize);
            }
            textView.setText(chooses.get(i));
            textView.setTextColor(Color.parseColor("#424242"));
            // Views are added before their layout params are read, because the params only exist
            // once the RadioGroup has created them in addView. RadioGroup's params extend
            // LinearLayout.LayoutParams, which is why the cast works.
            group.addView(button);
            group.addView(textView);
            LayoutParams lp = (LayoutParams) button.getLayoutParams();
            LayoutParams tvparams = (LayoutParams) textView.getLayoutParams();
            if (i != allSize) {
                lp.rightMargin = getResources().getDimensionPixelOffset(rightMargin);
                tvparams.rightMargin = getResources().getDimensionPixelOffset(rightMargin);
            }
            // Only the button gets a fixed size. The label keeps the wrap-content size the group
            // gave it.
            lp.width = getResources().getDimensionPixelOffset(btnWidth);
            lp.height = getResources().getDimensionPixelOffset(btnHeight);
            textView.setLayoutParams(tvparams);
            button.setLayoutParams(lp);
        }
        // The whole group is added as a single child after any existing children, so each call
        // adds another set of options.
        this.addView(group);
    }

    /**
     * Uses each SubjectChoosen's serial as both the label and the tag, in list order.
     */
    public void addSingleChoosens(List<SubjectChoosen> choosens) {
        final List<String> choices = new ArrayList<>();
        int size = choosens.size();
        for (int i = 0; i < size; i++) {
            choices.add(choosens.get(i).getSerial());
        }
        addSingleChoosen(choices);
    }

    public void addMultiChoosen(List<String> choosens) {
        type = type_multi;
        int allSize = choosens.size();
        for (int i = 0; i < allSize; i++) {
            CheckBox box = new CheckBox(getContext());
            TextView textView = new TextView(getContext());
            if (background != 0) {
                box.setBackgroundResource(background);
            } else {
                box.setBackgroundResource(background);
            }
            box.setButtonDrawable(null);
            box.setTag(choosens.get(i));
            if (ScreenUtils.isTablet(getContext())) {
                textView.setTextSize(textSize + 4);
            } else {
                textView.setTextSize(textSize);
            }
            textView.setText(choosens.get(i));
            textView.setTextColor(Color.parseColor("#424242"));
            box.setTag(choosens.get(i));
            // The pairs go directly into this layout, which is why getAnswer and setAnswer scan
            // this view's own children in multi mode. Nothing here limits how many boxes can be
            // checked.
            this.addView(box);
            this.addView(textView);
            LayoutParams lp = (LayoutParams) box.getLayoutParams();
            LayoutParams tvparams = (LayoutParams) textView.getLayoutParams();
            if (i != allSize) {
                lp.rightMargin = getResources().getDimensionPixelOffset(rightMargin);
                tvparams.rightMargin = getResources().getDimensionPixelOffset(rightMargin);
            }
            lp.width = getResources().getDimensionPixelOffset(btnWidth);
            lp.height = getResources().getDimensionPixelOffset(btnHeight);
            textView.setLayoutParams(tvparams);
            box.setLayoutParams(lp);
        }
    }

    public void addMultiChoosens(List<SubjectChoosen> choosens) {
        final List<String> choices = new ArrayList<>();
        int size = choosens.size();
        for (int i = 0; i < size; i++) {
            choices.add(choosens.get(i).getSerial());
        }
        addMultiChoosen(choices);
    }

    /**
     * Single mode returns the tag of the checked RadioButton, or null when there is no group or
     * nothing is checked. Multi mode joins the tags of the checked boxes in child order with no
     * separator: checking "A" and "C" gives "AC", and checking none gives "".
     */
    public String getAnswer() {
        String answer = null;
        if (type == type_single) {
            RadioGroup group = (RadioGroup) findViewWithTag("type_single");
            if (group != null) {
                // RadioGroup gives each RadioButton without an id a generated id when it is added,
                // and that id is what getCheckedRadioButtonId returns. When nothing is checked the
                // id is -1 and the lookup returns null.
                View viewById = group.findViewById(group.getCheckedRadioButtonId());
                if (viewById != null) {
                    answer = (String) ((RadioButton) viewById).getTag();
                }
            }
        } else {
            answer = "";
            for (int i = 0; i < this.getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof CheckBox) {
                    CheckBox select = (CheckBox) getChildAt(i);
                    if (select != null && select.isChecked()) {
                        answer += (String) select.getTag();
                    }
                }
            }
        }

        return answer;
    }

    /**
     * Checks the buttons whose tags match answer, choosing the mode from the type argument rather
     * than the stored type. answer must not be null. The method only checks buttons and never
     * unchecks them, so anything already checked stays checked.
     */
    public void setAnswer(String answer, int type) {
        if (type == type_single) {
            RadioGroup group = (RadioGroup) findViewWithTag("type_single");
            if (group != null) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof RadioButton) {
                        RadioButton select = (RadioButton) group.getChildAt(i);
                        // Checking a button in a RadioGroup unchecks the previous one, so if
                        // several tags match, the last match stays checked.
                        if (answer.equals((String) select.getTag())) {
                            select.setChecked(true);
                        }
                    }
                }
            }
        } else {

            for (int i = 0; i < this.getChildCount(); i++) {
                View childAt = this.getChildAt(i);
                if (childAt instanceof CheckBox) {
                    CheckBox select = (CheckBox) getChildAt(i);
                    // An empty answer checks nothing. A one-character answer is compared whole. A
                    // longer answer is split into single characters, so "AC" checks the boxes
                    // tagged "A" and "C", and a tag longer than one character can then never
                    // match.
                    if (select != null && answer.length() > 0) {
                        if (answer.length() == 1) {
                            if (((String) select.getTag()).equals(answer)) {
                                select.setChecked(true);
                            }
                        } else {
                            for (int j = 0; j < answer.length(); j++) {
                                char ch = answer.charAt(j);
                                String str = String.valueOf(ch);
                                if (((String) select.getTag()).equals(str)) {
                                    select.setChecked(true);
                                }
                            }
                        }

                    }
                }
            }
        }
    }
}
