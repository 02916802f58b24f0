/*
 * Supplies PagerItemFragment pages to a ViewPager and titles to a sliding tab strip. Each fragment
 * added gets a fresh number from a counter, and getItemId returns that number rather than the
 * position. Because getItemPosition reports POSITION_NONE, pages can be removed or inserted and
 * still map to the right fragment after notifyDataSetChanged.
 */
package com.valdavio.littleant.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.FuzzyHomeWorkPagerSlidingTabStrip;
import com.valdavio.littleant.PagerItemFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment View Adapter
 */
public class FuzzyHomeWorkPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private FragmentManager fm;
    public List<PagerItemFragment> mDatas = new ArrayList<>();
    private List<PagerItemFragment> mRemovedDatas = new ArrayList<>();
    private Map<PagerItemFragment, Long> itemIds = new HashMap<>();
    /**
     * Counter behind itemIds; it only grows, so an id is never handed out twice within one
     * adapter.
     */
    private long index = 0;
    private boolean mHasIndicator;
    private FuzzyHomeWorkPagerSlidingTabStrip mIndicator;

    public FuzzyHomeWorkPagerAdapter(FragmentManager fm, FuzzyHomeWorkPagerSlidingTabStrip indicator,
                                     Boolean hasIndicator) {
        super(fm);
        this.fm = fm;
        this.mHasIndicator = hasIndicator;
        if (indicator != null) {
            mIndicator = indicator;
            // The adapter registers as the indicator's page change listener, and each of its
            // callbacks below is empty.
            mIndicator.setOnPageChangeListener(this);
        }
    }


    public List<PagerItemFragment> getDatas() {
        return mDatas;
    }

    /**
     * Each fragment in the list gets the next id in order, so adding three to an empty adapter
     * gives ids 1, 2 and 3.
     */
    public <E extends PagerItemFragment> void addData(List<E> data) {
        mDatas.addAll(data);
        if (data != null && data.size() > 0) {
            for (E f : data) {
                index++;
                itemIds.put(f, index);
            }
        }
        notifyDataSetChanged();
    }


    public void addData(PagerItemFragment data) {
        mDatas.add(data);
        index++;
        itemIds.put(data, index);
        notifyDataSetChanged();
    }

    /**
     * The fragment leaves mDatas but keeps its entry in itemIds, and it is also recorded in
     * mRemovedDatas.
     */
    public void removeData(PagerItemFragment data) {
        mRemovedDatas.add(data);
        mDatas.remove(data);
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the ViewPager asks for all
        // pages again instead of keeping their old positions.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds each fragment's tag from this id. With ids 1, 2 and 3, once
        // the first page is removed, position 0 returns id 2, so the surviving fragment keeps its
        // tag.
        return itemIds.get(mDatas.get(position));
    }

    @Override
    public PagerItemFragment getItem(int position) {
        return mDatas.size() == 0 ? null : mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        // Without an indicator there is no context to resolve titles from, so tabs get an empty
        // title; a null title is turned into empty text in the same way.
        if (mIndicator == null) {
            title = "";
        }else {
            title = getItem(position).getTitle(mIndicator.getContext());
            if (title==null) {
                title = "";
            } 
        }
        return title;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

}
