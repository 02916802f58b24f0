/*
 * Drawer layout that remembers whether a child has asked it not to intercept touches. It catches
 * exceptions thrown while dispatching touches or drawing, and logs or prints them instead of
 * letting them propagate.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ExDrawerLayout extends DrawerLayout {

    private boolean mIsDisallowIntercept = false;

    public ExDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExDrawerLayout(Context context) {
        super(context);
    }

    public ExDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        try {
            // The flag is recorded before the superclass call, which also passes the request up to
            // the parents.
            mIsDisallowIntercept = disallowIntercept;
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        } catch (Exception e) {
            Log.e("devtag", "ExDrawerLayout requestDisallowInterceptTouchEvent error");
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            int fundex = ev.getPointerCount();
            // 多点触控时临时允许拦截
            if (fundex > 1 && mIsDisallowIntercept) {
                // For an event with more than one pointer, the child's request is lifted for this
                // one dispatch and then restored. Both calls go through this override, so the flag
                // ends up true again.
                requestDisallowInterceptTouchEvent(false);
                boolean handled = super.dispatchTouchEvent(ev);
                requestDisallowInterceptTouchEvent(true);
                return handled;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            Log.e("devtag", "ExDrawerLayout dispatchTouchEvent error");
        }
        // Only reached after an exception, in which case the event is reported as unhandled.
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
