/*
 * Hosts child PagerItemFragment pages in a DirectionalViewPager, with an optional
 * PagerSlidingTabStrip above them. onCreateContentView finds the views, and onActivityPrepared
 * then builds the adapter once, attaches it and calls onPagerPrepared so subclasses can add pages
 * through addFragment. Later onActivityPrepared calls only notify the existing adapter. After
 * every adapter notification a posted task refreshes the tab strip, hides it when fewer than two
 * pages exist, and reports page 0 to onPageSelected once. Methods that touch mAdapter need
 * onActivityPrepared to have run first, because the adapter is null until then.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.adapter.EXPagerAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.DirectionalViewPager;

import java.util.List;

public abstract class DirectionPagerFragment extends PagerItemFragment {

    private DirectionalViewPager mPager;
    protected PagerSlidingTabStrip mIndicator;
    protected EXPagerAdapter mAdapter;
    /**
     * Created at construction, so it runs its tasks on the looper of the thread that builds the
     * fragment; only setCurrentItem posts to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Cleared by the first posted notification task, so the initial onPageSelected(0) is delivered
     * a single time.
     */
    private boolean mFirstNotify = true;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pager_layout_direction, container, false);
        mIndicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_indicator);
        mPager = (DirectionalViewPager) rootView.findViewById(R.id.pager);
        // Subclasses that keep the default false never see the strip, because the notification
        // task below only touches it when hasIndicator is true.
        if (!hasIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
        return rootView;
    }

    protected boolean scrollAble() {
        return true;
    }

    /**
     * 根据Position得到Fragment
     * @param position position
     * @return fragment
     */
    public PagerItemFragment getItem(int position) {
        // Needs the adapter, which exists only after onActivityPrepared.
        return mAdapter.getItem(position);
    }

    /**
     * 是否有indicator
     * @return indicator bool value
     */
    protected boolean hasIndicator() {
        return false;
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public int getTotleItem() {
        // Reports 0 before the adapter exists instead of failing.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public BaseFragment getCurrentFragment() {
        // Asks the adapter for the page at the pager's current index, or gives null before the
        // adapter exists.
        return mAdapter == null ? null : mAdapter.getItem(getCurrentItem());
    }

    public void setCurrentItem(final int index) {
        // The switch is applied 50 ms later on mHandler's thread, so getCurrentItem still returns
        // the old index right after this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(index);
            }
        }, 50);
    }

    /**
     * Empty hook called by the adapter on each page change and once with 0 after the first
     * notification.
     */
    protected void onPageSelected(int position) {
    }

    /**
     * 在初始化好Pager回调
     *
     * @param savedInstanceState savedInstanceState
     */
    public abstract void onPagerPrepared(Bundle savedInstanceState);

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (mAdapter == null) {
            // Built with the child fragment manager, so the pages are children of this fragment.
            mAdapter = new EXPagerAdapter(getChildFragmentManager(), mIndicator, hasIndicator()) {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    DirectionPagerFragment.this.onPageSelected(position);
                }

                @Override
                public void notifyDataSetChanged() {
                    super.notifyDataSetChanged();
                    // The tab strip refresh runs later through this fragment's post, not inside
                    // notifyDataSetChanged.
                    DirectionPagerFragment.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DirectionPagerFragment.this.hasIndicator()
                                    && DirectionPagerFragment.this.mIndicator != null) {
                                DirectionPagerFragment.this.mIndicator.notifyDataSetChanged();
                                // For example, one page hides the strip and two or more pages show
                                // it.
                                if (getCount() < 2) {
                                    DirectionPagerFragment.this.mIndicator.setVisibility(View.GONE);
                                } else if (DirectionPagerFragment.this.hasIndicator()) {
                                    DirectionPagerFragment.this.mIndicator.setVisibility(View.VISIBLE);
                                }
                            }
                            if (mFirstNotify) {
                                mFirstNotify = false;
                                // Inside this Runnable the call resolves to the adapter's
                                // onPageSelected, which calls super and then the fragment's hook.
                                onPageSelected(0);
                            }
                        }
                    });
                }
            };
            mPager.setAdapter(mAdapter);
            // Subclasses always receive null here, whatever state the fragment was restored from.
            onPagerPrepared(null);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加一个fragment
     *
     * @param fragment fragment
     * @param <E>      extend PagerItemFragment
     */
    public <E extends PagerItemFragment> void addFragment(E fragment) {
        // Pages can be added only after onPagerPrepared has been reached, since mAdapter is null
        // before that.
        mAdapter.addData(fragment);
    }

    /**
     * 添加fragments集合
     * @param fragments fragments
     * @param <E> extend PagerItemFragment
     */
    public <E extends PagerItemFragment> void addFragment(List<E> fragments) {
        mAdapter.addData(fragments);
    }

    /**
     * 从Pager中移除一个Fragment
     * @param fragment Fragment
     * @param <E> extend PagerItemFragment
     */
    public <E extends PagerItemFragment> void removeFagment(E fragment) {
        mAdapter.removeData(fragment);
    }
}
