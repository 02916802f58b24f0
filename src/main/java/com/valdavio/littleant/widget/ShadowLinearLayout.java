/*
 * A LinearLayout that paints a fading color band over the top 40 pixels of its content after
 * drawing the children.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShadowLinearLayout extends LinearLayout {  
	public ShadowLinearLayout(Context context) {  
		super(context);  
	}  

	@SuppressLint("NewApi")
	public ShadowLinearLayout(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  

	public ShadowLinearLayout(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  

	@Override  
	protected void onAttachedToWindow() {  
		super.onAttachedToWindow();  
		// Runs on every attach, so any color set earlier through setDropShadowColor is replaced
		// each time by this one, whose alpha is 60 of 255.
		setDropShadowColor(Color.argb(60, 47, 175, 233));  
	}  

	protected void drawDropShadow(Canvas canvas) {  

	}  

	public void setDropShadowColor(int color) {  
		// Fade from the given color to the same color fully transparent
		int endColor =color&0x00FFFFFF;  
		GradientDrawable.Orientation orientation= GradientDrawable.Orientation.TOP_BOTTOM;  
		mShadowDrawer =new GradientDrawable(orientation, new int[] {color, endColor });;  
		invalidate();  
	}  

	@Override  
	protected void dispatchDraw(Canvas canvas) {  
		super.dispatchDraw(canvas);  
		if (mShadowDrawer != null) {  
			// Drawn after super.dispatchDraw so the band covers the children; the 40 is raw
			// pixels, not scaled for screen density.
			mShadowDrawer.setBounds(0, 0, getWidth(), 40);
			mShadowDrawer.draw(canvas);  
		}  
	}  

	private Drawable mShadowDrawer;  
}
