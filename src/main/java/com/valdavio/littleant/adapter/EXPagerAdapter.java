/*
 * A FragmentPagerAdapter over PagerItemFragment pages that gives each added fragment its own id. A
 * counter numbers fragments as they are added, and getItemId returns that number, so
 * FragmentPagerAdapter keys its fragments by identity rather than by position. getItemPosition
 * always returns POSITION_NONE, so each notifyDataSetChanged after an add, remove or clear makes
 * the ViewPager re-query every page. When a PagerSlidingTabStrip is given, the adapter registers
 * as its page listener and takes tab titles from each fragment.
 */
package com.valdavio.littleant.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.PagerItemFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EXPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	public List<PagerItemFragment> mDatas = new ArrayList<PagerItemFragment>();
	private List<PagerItemFragment> mRemovedDatas=new ArrayList<PagerItemFragment>();
	private PagerSlidingTabStrip mIndicator;
	private boolean mHasIndicator;
	private FragmentManager fm;
	/**
	 * Maps each added fragment to the id it was given, and index only ever grows, so an id is
	 * never handed out twice.
	 */
	private Map<PagerItemFragment, Long> itemIds = new HashMap<PagerItemFragment, Long>();
	private long index = 0;
	public EXPagerAdapter(FragmentManager fm, PagerSlidingTabStrip indicator,Boolean hasIndicator) {
		super(fm);
		this.fm = fm;
		this.mHasIndicator=hasIndicator;
		if(indicator!=null){
			this.mIndicator = indicator;
			mIndicator.setOnPageChangeListener(this);
		}
	}
	
	public List<PagerItemFragment> getDatas() {
		return mDatas;
	}

	/**
	 * Ids follow list order; for example, with index at 2, adding two fragments gives them ids 3
	 * and 4.
	 */
	public <E extends PagerItemFragment>void addData(List<E> data){
		mDatas.addAll(data);
		if(data!=null&&data.size()>0){
			for(PagerItemFragment f:data){
				index++;
				itemIds.put(f, index);
			}
		}
		notifyDataSetChanged();
	}
	public void addData(PagerItemFragment data){
		mDatas.add(data);
		index++;
		itemIds.put(data, index);
		notifyDataSetChanged();
	}
	public void removeData(PagerItemFragment data){
		// The removed fragment is kept in mRemovedDatas before it leaves the visible list.
		mRemovedDatas.add(data);
		mDatas.remove(data);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on each change instead of
		// keeping old positions.
		return POSITION_NONE;
	}

	@Override
	public long getItemId(int position) {
		// The map lookup is unboxed, so the fragment at this position must have come through
		// addData.
		return itemIds.get(mDatas.get(position));
	}

	@Override
	public PagerItemFragment getItem(int position) {
		// An empty list yields null instead of an index error.
		if (mDatas.size() == 0)
			return null;
		return mDatas.get(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		// Without an indicator, and also when the fragment returns null, the title is an empty
		// string.
		if (mIndicator == null)
			title="";
		else{
			title=getItem(position).getTitle(mIndicator.getContext());
			if(title==null)
				title = "";
		}
		return title;
	}

	public void clear() {
		// itemIds and index are kept, so fragments added after a clear still get new ids.
		mDatas.clear();
		notifyDataSetChanged();
		
	}

}
