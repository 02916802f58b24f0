/*
 * Runs a pager screen for entering questions: onPagerPrepared adds one question-entry page, puts a
 * "保存" action on the right of the action bar, and keeps the title numbered to match the selected
 * page. The save action only shows a toast.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavio.littleant.utils.ToastUtils;

public class LuzhiTinuPagerFragment extends PagerFragment{
	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		setTitle("添加第1道题");
		this.addFragment(new LuzhiTimuPagerItemFragment());
		setRightText("保存");
		TextView rightText = getRightText();
		rightText.setOnClickListener(new MyOnclickListener());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pager positions start at 0 but question numbers start at 1, so position 2 gives
				// the title "添加第3道题".
				int i = position+1;
				setTitle("添加第"+i+"道题");
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected boolean hasIndicator() {
		return false;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * 监听事件
	 */
	 class MyOnclickListener implements View.OnClickListener{
		 @Override
		 public void onClick(View v) {
			 // Shows a confirmation toast; nothing else happens on this click.
			 ToastUtils.getInstance(getActivity()).show("保存了");
		 }
	 }
}
