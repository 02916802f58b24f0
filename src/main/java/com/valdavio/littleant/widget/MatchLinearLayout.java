/*
 * A linear layout whose measured height is capped by the nearest MatchScrollView ancestor.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MatchLinearLayout extends LinearLayout {
	
	private int height;

	public MatchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = 0;
	}

	@SuppressLint("NewApi")
	public MatchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		height = 0;
	}

	/**
	 * The incoming height spec is always replaced. With an ancestor scroll view last measured at
	 * 800 px, the spec becomes AT_MOST 800; if the search throws, the cap falls back to 100.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			searchHeight(this);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Recurses up through parents. A parent that is not a ViewGroup, or a missing one, makes the
	 * cast or the call throw, which onMeasure catches.
	 */
	private void searchHeight(View view) throws Exception {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent instanceof MatchScrollView) {
			height = parent.getMeasuredHeight();
		} else
			searchHeight(parent);
	}
}
