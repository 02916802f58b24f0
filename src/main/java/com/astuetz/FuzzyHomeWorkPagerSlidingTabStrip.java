package com.astuetz;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerSlidingTabStrip that can put a small image (a mark) on the top right corner of a tab, and whose tabs
 * follow every change of the pager's adapter at once: PagerFragment adds its pages after setViewPager and
 * refreshes the strip in a posted task, but the served strip (1.0.1) reads the tab of a page as soon as the
 * pager reports a scroll, which the pager does on its first layout, before that task.
 */
public class FuzzyHomeWorkPagerSlidingTabStrip extends PagerSlidingTabStrip {
    private final SparseArray<Mark> mMarks = new SparseArray<Mark>();
    private boolean mFollowing;

    private static class Mark {
        Drawable drawable;
        int size;
        int margin;
    }

    public FuzzyHomeWorkPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public FuzzyHomeWorkPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuzzyHomeWorkPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The pager also reports a scroll to page 0 on its first layout while it has no pages yet (a screen whose pages
     * come in an answer), and the strip would read that page's tab: a pager is followed from its first page on.
     */
    @Override
    public void setViewPager(final ViewPager pager) {
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                follow(pager);
            }
        });
        follow(pager);
    }

    private void follow(ViewPager pager) {
        if (mFollowing) {
            notifyDataSetChanged();
        } else if (pager.getAdapter().getCount() > 0) {
            mFollowing = true;
            super.setViewPager(pager);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mFollowing) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Puts the drawable res, size by size pixels, margin pixels in from the top right corner of
     * tab index. A later call for the same tab replaces its image.
     */
    public void addImageToRightTop(int size, int res, int index, int margin) {
        Mark mark = new Mark();
        mark.drawable = getResources().getDrawable(res);
        mark.size = size;
        mark.margin = margin;
        mMarks.put(index, mark);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // The strip's only child is the row of tabs.
        ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
        for (int i = 0; i < mMarks.size(); i++) {
            int index = mMarks.keyAt(i);
            if (index < 0 || index >= tabsContainer.getChildCount()) {
                continue;
            }
            View tab = tabsContainer.getChildAt(index);
            Mark mark = mMarks.valueAt(i);
            int right = tabsContainer.getLeft() + tab.getRight() - mark.margin;
            int top = tabsContainer.getTop() + tab.getTop() + mark.margin;
            mark.drawable.setBounds(right - mark.size, top, right, top + mark.size);
            mark.drawable.draw(canvas);
        }
    }
}
