/*
 * A LinearLayout with no added behavior; RadioTextGroup tracks its selected state and handles its
 * clicks.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioText extends LinearLayout {


    public RadioText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
