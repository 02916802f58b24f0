/*
 * A pager placed inside an ExViewPager. On attach it finds that ancestor, then while dispatching
 * touches it tells the ancestor whether it may intercept.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps touch events from the enclosing ExViewPager unless the gesture is mostly horizontal.
 */
public class DirectionalViewPager extends DirectionViewPager{
    private ExViewPager pager;
    private float downY;
    private float downX;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports a VerticalScrollView as unable to scroll, so the superclass check never defers to
     * one. Other views get the inherited answer.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
         if(v instanceof VerticalScrollView){
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findParent(this);
    }

    /**
     * Walks up the parents recursively. It has no stop other than finding an ExViewPager, so this
     * view must sit somewhere under one.
     */
    private void findParent(ViewGroup view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof ExViewPager) {
            pager = (ExViewPager) parent;
        } else {
            findParent(parent);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // DOWN always blocks the outer pager, so this pager gets the gesture first.
                pager.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();

                float dx = moveX - downX;
                float dy = moveY - downY;
                // Re-decided on every MOVE from the DOWN point. For example, dx 40 and dy 10 let
                // the outer pager intercept, while equal distances keep it blocked.
                pager.requestDisallowInterceptTouchEvent(Math.abs(dx) > Math.abs(dy) ? false : true);
                break;
            case MotionEvent.ACTION_UP:

                break;

        }

        // pager is set only after attach, so touches before that would reach a null reference
        // above.
        return super.dispatchTouchEvent(ev);
    }
}
