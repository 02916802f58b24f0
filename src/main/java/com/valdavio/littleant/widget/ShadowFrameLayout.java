package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Content container with the same soft top shadow as ShadowLinearLayout and ShadowRelativeLayout.
 */
public class ShadowFrameLayout extends FrameLayout {
    private Drawable mShadowDrawer;

    public ShadowFrameLayout(Context context) {
        super(context);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setDropShadowColor(Color.argb(60, 47, 175, 233));
    }

    private void setDropShadowColor(int color) {
        // Fades from the color to the same color fully transparent.
        int endColor = color & 0x00FFFFFF;
        mShadowDrawer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, endColor});
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawer != null) {
            mShadowDrawer.setBounds(0, 0, getWidth(), 40);
            mShadowDrawer.draw(canvas);
        }
    }
}
