package com.valdavio.littleant.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上下翻页的 ViewPager。页面仍按 ViewPager 的方式横向排布，由页面变换把它们画成竖排，
 * 触摸事件交给 ViewPager 前把 x、y 对调，因此上下拖动即翻页。
 */
public class DirectionViewPager extends ViewPager {

    public DirectionViewPager(Context context) {
        this(context, null);
    }

    public DirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal placement and moves the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps a vertical gesture onto the horizontal axis ViewPager works on, and back again.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = ev.getY() / height * width;
            float newY = ev.getX() / width * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Children get the event with its real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * ViewPager asks here whether a child can still scroll along the paging axis, which is the
     * vertical one. The first call comes from ViewPager itself with swapped coordinates.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v == this && !checkV) {
            int realX = x;
            int realY = y;
            if (getWidth() > 0 && getHeight() > 0) {
                realX = (int) (y * (float) getWidth() / getHeight());
                realY = (int) (x * (float) getHeight() / getWidth());
            }
            return canChildScroll(this, dx, realX, realY);
        }
        if (v instanceof ViewGroup && canChildScroll((ViewGroup) v, dx, x, y)) {
            return true;
        }
        return checkV && ViewCompat.canScrollVertically(v, -dx);
    }

    private boolean canChildScroll(ViewGroup group, int dx, int x, int y) {
        int scrollX = group.getScrollX();
        int scrollY = group.getScrollY();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float childX = x + scrollX - (child.getLeft() + child.getTranslationX());
            float childY = y + scrollY - (child.getTop() + child.getTranslationY());
            if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                    && canScroll(child, true, dx, (int) childX, (int) childY)) {
                return true;
            }
        }
        return false;
    }
}
