/*
 * ViewPager whose paging can be switched off with setScrollAble. It catches exceptions from the
 * superclass's touch handling instead of letting them propagate.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExViewPager extends ViewPager {
    private boolean scrollAble = true;

    @SuppressLint("NewApi")
    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble){
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, or the superclass throws, the event is still reported as consumed,
        // so it does not pass up to the parent.
        if (scrollAble) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {

            }
        }
        return true;
    }

    // 子 View 为 DirectionalViewPager 时视为不可滚动
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof DirectionalViewPager) {
            return false;
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, this view never intercepts, so its children receive every touch.
        if (scrollAble){
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e){

            }
        }

        return false;
    }
}
