package com.valdavio.littleant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The pager layout's tab strip. PagerFragment adds its pages after setViewPager and refreshes the
 * strip in a posted task, but the served strip (1.0.1) reads the tab of a page as soon as the
 * pager reports a scroll, which the pager does on its first layout, before that task. So the tabs
 * here follow every change of the pager's adapter at once.
 */
public class ExPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public ExPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }
}
