/*
 * A RelativeLayout that, after drawing its children, overlays a top-to-bottom gradient 40 pixels
 * tall across its full width.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ShadowRelativeLayout extends RelativeLayout {
    public ShadowRelativeLayout(Context context) {
        super(context);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called on each attach, this replaces any color passed to setDropShadowColor before then
        // with a default whose alpha is 60 of 255.
        setDropShadowColor(Color.argb(60, 47, 175, 233));
    }

    protected void drawDropShadow(Canvas canvas) {

    }

    public void setDropShadowColor(int color) {
        // Fade from the given color to the same color fully transparent
        int endColor =color&0x00FFFFFF;
        GradientDrawable.Orientation orientation= GradientDrawable.Orientation.TOP_BOTTOM;
        // Each call builds a new drawable, and invalidate makes the next draw use it.
        mShadowDrawer =new GradientDrawable(orientation, new int[] {color, endColor });;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawer != null) {
            // The band is drawn over the children, from the top edge down to 40 pixels.
            mShadowDrawer.setBounds(0, 0, getWidth(), 40);
            mShadowDrawer.draw(canvas);
        }
    }

    private Drawable mShadowDrawer;
}
