/*
 * A labeled option row that shows either a radio button or a check box, depending on type. init
 * inflates the layout, caches its three views and applies the type. setType can change the type
 * later. setChecked and isChecked forward to whichever control matches the current type. With type
 * -1, or any value other than the two constants, neither control's visibility is changed and the
 * check methods do nothing.
 */
package com.valdavio.littleant.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class CustomSelectView extends LinearLayout {
    private CheckBox checkBox;
    private RadioButton radioButton;
    private TextView textView;

    public static int TYPE_SINGLE=0x01;
    public static int TYPE_MULTI=0x02;

    /**
     * Stays -1 unless the two-argument constructor or setType sets it, so the XML and one-argument
     * constructors keep the layout's own visibility.
     */
    private int type=-1;

    public CustomSelectView(Context context) {
        super(context);
        init();
    }

    public CustomSelectView(Context context ,int type) {
        super(context);
        this.type=type;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        View rootView = View.inflate(getContext(), R.layout.custom_select_view_layout, null);
        addView(rootView);
        radioButton = (RadioButton) rootView.findViewById(R.id.radio_button);
        checkBox = (CheckBox) rootView.findViewById(R.id.check_box);
        textView = (TextView) rootView.findViewById(R.id.tv_name);
        notiFyData();
    }


    /**
     * Shows the control for the current type and hides the other one with GONE.
     */
    protected void notiFyData(){
        if (-1!=type){
            if (type==TYPE_SINGLE){
                radioButton.setVisibility(VISIBLE);
                checkBox.setVisibility(GONE);
            }else if(type==TYPE_MULTI){
                checkBox.setVisibility(VISIBLE);
                radioButton.setVisibility(GONE);
            }
        }
    }

    protected void setType(int type){
        this.type=type;
        notiFyData();
    }


    protected void setText(String text){
        if (textView!=null) {
            textView.setText(text);
        }
    }

    protected String getText(){
        return textView.getText().toString();
    }

    /**
     * Only the control matching the type is changed, so switching type later does not carry a
     * check state across.
     */
    protected void setChecked(boolean isCheck){
        if (-1!=type){
            if (type==TYPE_SINGLE){
                if (radioButton!=null){
                    radioButton.setChecked(isCheck);
                }
            }else if(type==TYPE_MULTI){
                checkBox.setChecked(isCheck);
            }
        }
    }

    /**
     * Returns false when the type is unset or unknown, or when the matching control is missing.
     */
    protected boolean isChecked(){
        if (-1!=type){
            if (type==TYPE_SINGLE){
                if (radioButton!=null){
                   return radioButton.isChecked();
                }
            }else if(type==TYPE_MULTI){
                if (checkBox!=null) {
                    return checkBox.isChecked();
                }
            }
        }
        return false;

    }



}
