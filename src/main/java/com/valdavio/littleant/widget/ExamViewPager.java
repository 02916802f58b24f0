/*
 * A pager whose touch interception catches IllegalArgumentException from the parent pager, logs it
 * and returns false so the gesture is not intercepted.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExamViewPager extends ExViewPager {

	public ExamViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		return false;
}
}
