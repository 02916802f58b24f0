/*
 * Abstract base for a tabbed pager of PagerItemFragment pages with a sliding tab strip, plus
 * several layouts exposed to subclasses. onCreateContentView binds the views and applies the
 * hasIndicator and scrollAble hooks. On the first onActivityPrepared it creates an adapter that
 * forwards page selection to onPageSelected and, after each data change, resyncs the strip's
 * visibility, then calls onPagerPrepared so the subclass can add pages. When the view is rebuilt,
 * the existing adapter is reattached to the new pager and strip. The add and remove methods need
 * the adapter, so they only work once onActivityPrepared has run.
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

import com.astuetz.FuzzyHomeWorkPagerSlidingTabStrip;
import com.valdavio.littleant.adapter.FuzzyHomeWorkPagerAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExViewPager;

import java.util.List;

public abstract class TopicFuzzyHomeWorkPagerFragment extends PagerItemFragment {
	protected FuzzyHomeWorkPagerSlidingTabStrip mIndicator;
	protected FuzzyHomeWorkPagerAdapter mAdapter;
	protected LinearLayout leftSubject;
	protected LinearLayout rightSubject;
	protected LinearLayout teacherOpenElearningLayout;
	protected LinearLayout leftAndRightLayout;
	protected ExViewPager mPager;
	protected ImageView zanImage;
	private Handler mHandler = new Handler();

	/**
	 * Cleared after the first data change so that page 0 is reported as selected exactly once.
	 */
	private boolean mFirstNotify = true;
	@SuppressLint("WrongConstant")
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fuzzy_homework_pager_layout, container, false);
		mIndicator = (FuzzyHomeWorkPagerSlidingTabStrip) rootView
				.findViewById(R.id.pager_indicator);
		leftSubject=(LinearLayout)rootView.findViewById(R.id.leftSubject);
		rightSubject=(LinearLayout)rootView.findViewById(R.id.rightSubject);
		leftAndRightLayout=(LinearLayout)rootView.findViewById(R.id.leftAndRightLayout);
		zanImage=(ImageView)rootView.findViewById(R.id.zanImage);
		mPager = (ExViewPager) rootView.findViewById(R.id.pager);
		teacherOpenElearningLayout=(LinearLayout)rootView.findViewById(R.id.teacherOpenElearningLayout);
		// The strip starts hidden when a subclass has no indicator; the post-notify logic below
		// only shows it again if hasIndicator() is true.
		if (!hasIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
		mPager.setScrollAble(scrollAble());
		return rootView;
	}

	protected boolean scrollAble() {
		return true;
	}

	/**
	 * Adds an image to the top-right of tab index, passing the dp_16 and dp_2 dimensions in
	 * pixels; ignored when there is no indicator.
	 */
	protected void setPagerCurrentItemBackgroud(int res, int index) {
		if (hasIndicator() && mIndicator != null) {
			mIndicator.addImageToRightTop(getResources().getDimensionPixelSize(
					R.dimen.dp_16), res, index, getResources()
					.getDimensionPixelSize(R.dimen.dp_2));
		}
	}

	public PagerItemFragment getItem(int position) {
		return mAdapter.getItem(position);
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
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public BaseFragment getCurrentFragment() {
		// Returns null before the adapter exists; otherwise needs mPager, so it must be called
		// after the view is created.
		return mAdapter == null ? null : mAdapter.getItem(getCurrentItem());
	}

	public void setCurrentItem(int index) {
		mPager.setCurrentItem(index);
	}

	protected void onPageSelected(int position) {
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.DONUT)
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		if (mAdapter == null) {
			mAdapter = new FuzzyHomeWorkPagerAdapter(getChildFragmentManager(),
					mIndicator, hasIndicator()) {
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					TopicFuzzyHomeWorkPagerFragment.this.onPageSelected(position);
				}

				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
					// Posted so the strip refreshes after the adapter has finished updating.
					TopicFuzzyHomeWorkPagerFragment.this.post(new Runnable() {
						@Override
						public void run() {
							if (TopicFuzzyHomeWorkPagerFragment.this.mIndicator != null) {
								TopicFuzzyHomeWorkPagerFragment.this.mIndicator.notifyDataSetChanged();
								// Example: with one page the strip is hidden unless
								// isShowaAllindicator() is true; with two or more it is shown, but
								// only if hasIndicator() is true.
								if (getCount() < 2) {
									if(!TopicFuzzyHomeWorkPagerFragment.this.isShowaAllindicator()){
									   TopicFuzzyHomeWorkPagerFragment.this.mIndicator.setVisibility(View.GONE);
									}

								} else {
									if (TopicFuzzyHomeWorkPagerFragment.this.hasIndicator()) {
										TopicFuzzyHomeWorkPagerFragment.this.mIndicator.setVisibility(View.VISIBLE);
									}
								}
							}
							if (TopicFuzzyHomeWorkPagerFragment.this.mFirstNotify) {
								TopicFuzzyHomeWorkPagerFragment.this.mFirstNotify = false;
								// Unqualified, this resolves to the adapter's own onPageSelected,
								// so both the adapter's super handling and the fragment hook run
								// for page 0.
								onPageSelected(0);
							}
						}
					});
				}

			};
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
			// Subclasses add their pages here, which triggers notifyDataSetChanged and the
			// first-notify path above.
			onPagerPrepared(null);
		} else {
			// Adapter kept from an earlier view: bind it to the new pager and strip, then notify
			// so the strip and visibility resync.
			mPager.setAdapter(mAdapter);
			mIndicator.setOnPageChangeListener(mAdapter);
			mIndicator.setViewPager(mPager);
			mAdapter.notifyDataSetChanged();
		}
	}

	public abstract void onPagerPrepared(Bundle savedInstanceState);

	public <E extends PagerItemFragment> void addFragment(
			final E fragment) {
		mAdapter.addData(fragment);
	}

	public <E extends PagerItemFragment> void addFragment(
			List<E> fragments) {
		mAdapter.addData(fragments);
	}

	public <E extends PagerItemFragment> void removeFagment(
			E fragment) {
		mAdapter.removeData(fragment);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected boolean hasLoading() {
		return false;
	}
}
