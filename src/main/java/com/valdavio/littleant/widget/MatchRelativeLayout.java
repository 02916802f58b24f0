/*
 * Limits this layout's height to the measured height of the nearest MatchScrollView ancestor,
 * using an AT_MOST spec. Content inside the scroll view is therefore never measured taller than
 * the scroll view itself.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MatchRelativeLayout extends RelativeLayout {
    private int height = 0;

    public MatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hsize = 0;
        try {
            searchHeight(this);
            hsize = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
            // If no MatchScrollView ancestor is found, the walk throws and the height is capped at
            // 100 pixels instead.
            hsize = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, hsize);
    }

    private void searchHeight(View view) throws Exception {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof MatchScrollView) {
            // This reads the ancestor's measured height while that ancestor is still measuring its
            // children.
            height = parent.getMeasuredHeight();
        } else {
            searchHeight(parent);
        }

    }
}
