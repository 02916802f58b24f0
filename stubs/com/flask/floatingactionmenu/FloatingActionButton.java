// Stand-in for com.flask.floatingactionmenu (a floating action menu library), not served by any registry:
// a round action button.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton (icon from android:src) on a round coloured background. Inside a
 * FloatingActionMenu its clicks go to the menu's listener.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#33b5e5"));
        setBackgroundDrawable(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
