/*
 * Two-tab statistics pager for one exam. It passes the same id to a per-person view and a
 * per-question view, each with its own tab title and no action bar of its own, so the pager's
 * indicator and bar are used.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;

public class TeacherTongJiFragment extends PagerFragment {
	private String exmId;
	public TeacherTongJiFragment(String exmId) {
		this.exmId=exmId;
	}

	@Override
	protected boolean hasIndicator() {
		return true;
	}
	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		// Tabs appear in the order they are added: per person first, then per question.
		addFragment(new TeacherTongJiWithUserFragment(exmId){
			@Override
			public String getTitle(Context context) {
				return "按人统计";
			}
			@Override
			protected boolean hasActionBar() {
				return false;
			}
		});
		addFragment(new TeacherTongJiWithSubjectFragment(exmId) {
			@Override
			public String getTitle(Context context) {
				return "按题统计";
			}
			@Override
			protected boolean hasActionBar() {
				return false;
			}
		});

	}

}
