/*
 * Pager home for topics that fills its tabs with two list pages, the full topic list and the
 * teacher-only list, each given its own string-resource title.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.utils.ResUtils;

/**
 * 话题首页
 */
public class TopicPagerFragment extends PagerFragment {

	private TopicListFragment topicListFragment;

	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
			// Anonymous subclasses override getTitle, which supplies the tab label, and hide their
			// own action bar, since the pager hosts them.
			topicListFragment = new TopicListFragment() {
				public String getTitle(Context context) {
					return ResUtils.getString(R.string.all);
				};

				@Override
				protected boolean hasActionBar() {
					return false;
				}
				@Override
				public void onActivityPrepared(Bundle savedInstanceState) {
					super.onActivityPrepared(savedInstanceState);
				}
			};
			// The order of addFragment calls sets the tab order: the full list first, the
			// teacher-only list second.
			addFragment(topicListFragment);
			addFragment(new TopicOnlyTeacherListFragment() {
				public String getTitle(Context context) {
					return ResUtils.getString(R.string.only_teacher);
				};

				@Override
				protected boolean hasActionBar() {
					return false;
				}
			});
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return getResources().getString(R.string.formicary);
	}
}
