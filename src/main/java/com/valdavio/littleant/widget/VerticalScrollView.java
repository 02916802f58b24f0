/*
 * A ScrollView that shares gestures with an enclosing DirectionViewPager. On attach it walks up
 * the parent chain to find the pager, and on every touch it tells the pager whether it may
 * intercept. Vertical drags stay with this view until its content reaches the edge in the drag
 * direction, while horizontal-dominant drags are left to the pager.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
	private DirectionViewPager pager;
	private float downX;
	private float downY;

	public VerticalScrollView(Context context) {
		this(context, null);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.scrollViewStyle);
	}

	public VerticalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		findParent(this);
	}

	/**
	 * Walks up the parent chain until a parent is a DirectionViewPager; dispatchTouchEvent uses
	 * pager on every event, so this view must sit under one.
	 */
	private void findParent(ViewGroup view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent instanceof DirectionViewPager) {
			pager = (DirectionViewPager) parent;
		} else {
			findParent(parent);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean allowParentTouchEvent = true;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Blocks the pager at the start of each gesture so the early moves reach this view.
			pager.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:

			float moveX = ev.getX();
			float moveY = ev.getY();
			// Example: down at (100,100) then move to (110,160) counts as vertical since 60 > 10,
			// and the pager may intercept only if isTop() holds; horizontal-dominant moves keep
			// allowParentTouchEvent true.
			if (Math.abs(moveY - downY) > Math.abs(moveX - downX)) {
				if (moveY - downY > 0) {
					// 下滑
					allowParentTouchEvent = isTop();
				} else {
					// 上滑
					allowParentTouchEvent = isBottom();
				}
			}

			pager.requestDisallowInterceptTouchEvent(!allowParentTouchEvent);
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);

	}
	
	@SuppressLint("NewApi")
	public boolean isTop() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return !canScrollVertically(-1);
        } else {
            return getScrollY() > 0 ? false : true;
        }
    }

    public boolean isBottom() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return !canScrollVertically(1);
        } else {
            return getScrollY() + getHeight() < computeVerticalScrollRange() ? false : true;
        }
    }
}
