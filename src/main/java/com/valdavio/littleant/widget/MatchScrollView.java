/*
 * A scroll view with a collapsible header, found after inflation by id, that shares touch control
 * with nested MatchListView and MatchWebView children. The control flag is written by those
 * children through setControl. onOverScrolled stops scrolling once the header is fully hidden and
 * clears control; onInterceptTouchEvent then steals touches only while a child has set control
 * back to true. Drags that are mostly horizontal are never intercepted. The optional trans view
 * moves at a slower rate than the scroll, for a parallax effect.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.valdavio.littleant.R;

public class MatchScrollView extends ScrollView {
    private boolean control = true;
    private Point downpoint = new Point();

    private View mHeader;
    private View mTransView;

    public MatchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super.onMeasure so that descendants measured inside the super call, such as
        // MatchRelativeLayout, already see this view's full spec height through getMeasuredHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mTransView != null) {
                // Dividing by 1.5 makes the view move at two thirds of the scroll speed. Example:
                // scrollY 150 gives a translation of 100.
                mTransView.setTranslationY(scrollY / 1.5f);
            }
        }
        if (mHeader == null) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            return;
        }
        // The header is fully hidden at this offset. Example: a header 200 high plus 20 top
        // padding gives 220, so a requested scrollY of 250 is clamped to 220 and control is
        // cleared.
        int upheight = mHeader.getHeight()+getChildAt(0).getPaddingTop();
        if (!control && scrollY >= upheight) {
            super.onOverScrolled(scrollX, upheight, clampedX, clampedY);
        } else if (scrollY >= upheight && control) {
            control = false;
            super.onOverScrolled(scrollX, upheight, clampedX, clampedY);
        } else {
            control = true;
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downpoint.x = (int) ev.getX();
            downpoint.y = (int) ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Mostly horizontal drags are left to the children. Example: dx 60 and dy 30 gives 30
            // > 20, so this returns false.
            if (Math.abs(ev.getX() - downpoint.x)
                    - Math.abs(ev.getY() - downpoint.y) > 20) {
                return false;
            }
        }
        if (mHeader == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // Once the header is hidden, this view intercepts only while a child has handed control
        // back.
        if (getScrollY() >= (mHeader.getHeight() +getChildAt(0).getPaddingTop())) {
            return super.onInterceptTouchEvent(ev) && control;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHeader = findViewById(R.id.scroll_header);
        mTransView = findViewById(R.id.scroll_header_trans_view);
    }

    /**
     * Called by nested lists and web views on every touch to say whether this view should take the
     * drag.
     */
    public void setControl(boolean control) {
        this.control = control;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Left empty, so scrollTo calls, and scrollBy calls that route through it, do not move this
     * view. Position changes come only through onOverScrolled.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
