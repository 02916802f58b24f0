/*
 * Pull-to-refresh layout using the app's colours, with a large spinner on tablets and a check that
 * leaves clear sideways drags to child views. setRefreshing is applied later through post.
 * autoRefresh waits one second, shows the spinner and calls the stored listener directly, because
 * setting refreshing from code does not notify the listener.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

public class ElearningExSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mPrevX;
    private int mTouchSlop;
    /**
     * Copy of the listener given to setOnRefreshListener, kept so that autoRefresh can call it.
     */
    private OnRefreshListener mOnRefreshListener;

    @SuppressLint("ResourceAsColor")
    public ElearningExSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.white);
        setProgressBackgroundColor(R.color.refreshbar_color);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (App.isTablet(context)) {
            this.setSize(LARGE);
        }
    }

    public void setCanRefresh(boolean isCan) {
        setEnabled(isCan);
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final MotionEvent downEvent = MotionEvent.obtain(event);
                mPrevX = downEvent.getX();
                downEvent.recycle();
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // Once a horizontal move is more than 30 pixels past the touch slop, this layout
                // stops intercepting. For example, with a slop of 16, a 47-pixel sideways move
                // gives 31 > 30, so the event is not intercepted. The distance is measured from
                // the down position, not from the previous move.
                if (xDiff > mTouchSlop) {
                    if ((xDiff - mTouchSlop) > 30f) {
                        return false;
                    }
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mOnRefreshListener = listener;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        post(new Runnable() {
            @Override
            public void run() {
                ElearningExSwipeRefreshLayout.super.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception thrown by the superclass is swallowed, and the event is reported as
        // handled.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return true;
        }
    }
}
