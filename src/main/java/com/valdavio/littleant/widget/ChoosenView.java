/*
 * Builds an answer area for one question and reads the chosen serials back as a string. The area
 * is either a vertical RadioGroup of single-choice buttons or check boxes added straight to this
 * layout. addSingleChoosen or addMultiChoosen records the mode in the type field, and getAnswer
 * uses that field to pick where to look: the tagged group, or every child of this layout. Above
 * KitKat, both builders replace the platform button with the same selector drawable, sized and
 * spaced differently on tablets.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.SubjectChoosen;
import com.valdavio.littleant.utils.ScreenUtils;

import java.util.List;

public class ChoosenView extends LinearLayout {
    private static final int type_single = 0x00;
    private static final int type_multi = 0x01;
    /**
     * Set by whichever builder ran last. It is read only by getAnswer, which uses it to decide how
     * to collect the answer.
     */
    private int type = type_single;
    private int rightMargin = R.dimen.dp_3;

    private int textSize = 14;
    private int background = R.drawable.new_checkbox_selector;
    private int btnWidth = R.dimen.dp_25_30;
    private int btnHeight = R.dimen.dp_25_30;
    public ChoosenView(Context context) {
        super(context);
    }

    public ChoosenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSingleChoosen(List<SubjectChoosen> choosens) {
        type = type_single;
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        // getAnswer finds this group again by this tag through findViewWithTag.
        group.setTag("type_single");
        int size = choosens.size();
        for (int i = 0; i < size; i++) {
            RadioButton button = new RadioButton(getContext());
            // The button is added before it is configured so that the group gives it default
            // layout params, which the tablet branch then reads and casts.
            group.addView(button);
            // The two leading spaces keep the serial clear of the compound drawable, and getAnswer
            // trims them off again.
            button.setText("  "+choosens.get(i).getSerial());
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                button.setButtonDrawable(null);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.new_checkbox_selector);
                if (ScreenUtils.isTablet(getContext())){
                    LayoutParams lp = (LayoutParams) button.getLayoutParams();
                    lp.topMargin = 20;
                    // The bounds are in pixels: 45 by 45 on tablets and 65 by 65 elsewhere.
                    // Tablets also get a 20 pixel top margin and 19 sp text.
                    drawable.setBounds(0,0,45,45);
                    button.setTextSize(19);
                    button.setLayoutParams(lp);
                }else{
                   drawable.setBounds(0,0,65,65);
                }
                button.setCompoundDrawables(drawable, null, null, null);
            }
        }
        addView(group);
    }

    public void addMultiChoosen(List<SubjectChoosen> choosens) {
        type = type_multi;
        setOrientation(LinearLayout.VERTICAL);
        for (SubjectChoosen choosen : choosens) {
            CheckBox box = new CheckBox(getContext());
            // As in the single-choice builder, the box is added first so that getLayoutParams
            // returns this layout's default params.
            addView(box);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                box.setButtonDrawable(null);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.new_checkbox_selector);
                if (ScreenUtils.isTablet(getContext())){
                    LayoutParams lp = (LayoutParams) box.getLayoutParams();
                    lp.topMargin = 20;
                    drawable.setBounds(0,0,45,45);
                    box.setTextSize(19);
                    box.setLayoutParams(lp);
                }else{
                    drawable.setBounds(0,0,65,65);
                }
                box.setCompoundDrawables(drawable, null, null, null);
            }
            box.setText("  "+choosen.getSerial());
        }
    }

    /**
     * In single-choice mode, returns the trimmed text of the checked button, so a checked "  B"
     * gives "B", or null when nothing is checked or the group is absent. In multi-choice mode,
     * joins the checked serials in child order, so A and C checked give "AC", and returns an empty
     * string when none are checked.
     */
    public String getAnswer() {
        String answer = null;
        if (type == type_single) {
            RadioGroup group = (RadioGroup) findViewWithTag("type_single");
            if (group != null) {
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                if (checked != null) {
                    answer = ((RadioButton) checked).getText().toString().trim();
                }

            }
        } else {
            answer = "";
            // Every child is cast to CheckBox, so this branch expects the layout to hold only the
            // boxes added by addMultiChoosen.
            for (int i = 0; i < getChildCount(); i++) {
                CheckBox checkBox = ((CheckBox) getChildAt(i));
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        answer += checkBox.getText().toString().trim();
                    }
                }
            }
        }
        return answer;
    }

}
