package com.valdavio.littleant.widget;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 抽屉只由代码打开（如答题卡按钮）；抽屉关着时不拦截触摸，左右滑动交给内容里的 ViewPager。
 */
public class CustomDrawerlayout extends DrawerLayout {

    public CustomDrawerlayout(Context context) {
        super(context);
    }

    public CustomDrawerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isAnyDrawerOpen() {
        return isDrawerOpen(GravityCompat.START) || isDrawerOpen(GravityCompat.END);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isAnyDrawerOpen()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A closed drawer cannot be dragged open from the edge.
        if (!isAnyDrawerOpen()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
