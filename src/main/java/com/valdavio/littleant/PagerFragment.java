/*
 * Base class for screens built from a swipeable ExViewPager of PagerItemFragment pages with a
 * PagerSlidingTabStrip indicator. onCreateContentView inflates pager_layout and finds its views.
 * onActivityPrepared creates the adapter once, links it to the pager and indicator, and calls the
 * subclass's onPagerPrepared, where pages are added through addFragment. Each adapter refresh
 * later updates the indicator's visibility from the page count. The first refresh also fires
 * onPageSelected(0), so subclasses get a callback for the first page.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.adapter.EXPagerAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExViewPager;

import java.util.List;

public abstract class PagerFragment extends PagerItemFragment{
	
	protected PagerSlidingTabStrip mIndicator;
	protected ExViewPager mPager;
	protected EXPagerAdapter mAdapter;
	protected LinearLayout leftSubject;
	protected LinearLayout rightSubject;
	protected ImageView zanImage;
	protected LinearLayout leftAndRightLayout;
	protected LinearLayout teacherOpenElearningLayout;

	private Handler mHandler = new Handler();

	/**
	 * Set on the first posted refresh, so onPageSelected(0) fires only once.
	 */
	private boolean mFirstNotify = true;
	
	@SuppressLint("WrongConstant")
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pager_layout, container, false);
		mIndicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_indicator);
		leftSubject = (LinearLayout) rootView.findViewById(R.id.leftSubject);
		rightSubject = (LinearLayout) rootView.findViewById(R.id.rightSubject);
		leftAndRightLayout = (LinearLayout) rootView.findViewById(R.id.leftAndRightLayout);
		zanImage = (ImageView) rootView.findViewById(R.id.zanImage);
		mPager = (ExViewPager) rootView.findViewById(R.id.pager);
		teacherOpenElearningLayout = (LinearLayout)rootView.findViewById(R.id.teacherOpenElearningLayout);
		// Hiding the strip here matters because the refresh code only makes it visible when
		// hasIndicator() is true.
		if(!hasIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
		mPager.setScrollAble(scrollAble());
		return rootView;
	}

	protected boolean scrollAble() {
		return true;
	}

	public PagerItemFragment getItem(int pos) {
		return mAdapter.getItem(pos);
	}

	protected boolean hasIndicator() {
		return true;
	}
	protected boolean isShowaAllindicator(){
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.DONUT)
	public int getCurrentItem() {
		return mPager.getCurrentItem();
	}

	public int getTotleItem() {
		// Returns 0 before onActivityPrepared has created the adapter.
		return mAdapter == null ? 0 :mAdapter.getCount();
	}

	public BaseFragment getCurrentFragment() {
		// Returns null before the adapter exists. The cast holds because every page is a
		// PagerItemFragment, which extends BaseFragment.
		return mAdapter == null ? null : (BaseFragment)mAdapter.getItem(getCurrentItem());
	}

	public void setCurrentItem(int position) {
		mPager.setCurrentItem(position);
	}

	protected void onPageSelected(int position) {

	}

	@Override
	@TargetApi(Build.VERSION_CODES.DONUT)
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The adapter is built only once. Later calls, for example after the view is recreated,
		// keep the existing pages and just refresh them.
		if (mAdapter == null) {
			mAdapter = new EXPagerAdapter(getChildFragmentManager(), mIndicator, hasIndicator()) {

				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);

					PagerFragment.this.onPageSelected(position);
					
				}

				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
					// The indicator update is deferred through post. With one page, the strip is
					// hidden unless isShowaAllindicator() is true. With two or more pages, it is
					// shown only if hasIndicator() is true. In any other case its visibility is
					// left unchanged.
					PagerFragment.this.post(new Runnable() {

						@Override
						public void run() {
							if (PagerFragment.this.mIndicator != null) {
								PagerFragment.this.mIndicator.notifyDataSetChanged();
								if(getCount()<2){
									if(!PagerFragment.this.isShowaAllindicator()){
										PagerFragment.this.mIndicator.setVisibility(View.GONE);
									}

								}else if(PagerFragment.this.hasIndicator()) {
									PagerFragment.this.mIndicator.setVisibility(View.VISIBLE);
								}
							}
							if (mFirstNotify) {
								mFirstNotify = false;
								onPageSelected(0);
							}

						}
					});
				}
			};
			
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
			// Passes null rather than savedInstanceState, so subclasses always build their pages
			// from scratch here.
			onPagerPrepared(null);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Needs onActivityPrepared to have run first; mAdapter is null until then.
	 */
	public  <E extends PagerItemFragment>  void addFragment(E f) {
		mAdapter.addData(f);
	}

	public <E extends PagerItemFragment> void addFragment(List<E> fragments) {
		mAdapter.addData(fragments);
	}

	public <E extends PagerItemFragment> void removeFagment(E f) {
		mAdapter.removeData(f);
	}


	public abstract void onPagerPrepared(Bundle savedInstanceState);

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected boolean hasLoading() {
		return false;
	}

}
