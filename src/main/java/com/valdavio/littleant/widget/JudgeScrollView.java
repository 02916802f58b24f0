/*
 * A scroll view that reports over-scroll to a top or a bottom listener, passing whether the
 * vertical scroll was clamped at an edge. The isTop and isBottom flags change only through their
 * setters; the view itself never updates them.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class JudgeScrollView extends ScrollView {

    private boolean isTop;
    private boolean isBottom;
    private OnScrollToBottomListener bottomListener;
    private OnScrollToTopListener topListener;

    public boolean isTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setIsBottom(boolean isBottom) {
        this.isBottom = isBottom;
    }

    public JudgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JudgeScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Any positive scrollY counts as the bottom side and anything at or below zero as the top.
        // For example, an over-scroll at scrollY 0 with clampedY true calls only the top listener,
        // with true. A side with no listener set is skipped.
        if ((scrollY > 0) && bottomListener != null) {
            bottomListener.onScrollBottomListener(clampedY);
            Log.d("xgw2",clampedY+"=====");
        } else if (((scrollY == 0) || (scrollY < 0)) && topListener != null) {
            topListener.onScrollTopListener(clampedY);
        }
    }

    public interface OnScrollToBottomListener {
        public void onScrollBottomListener(boolean isBottom);
    }

    public interface OnScrollToTopListener {
        public void onScrollTopListener(boolean isTop);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        bottomListener = listener;
    }

    public void setOnScrollToTopLintener(OnScrollToTopListener listener) {
        topListener = listener;
    }
}
