/*
 * Lists schedule strings and registers itself as the list view's item click listener. Tapping a
 * row opens a RecordMaterialFragment for the id taken from that row's string.
 */
package com.valdavio.littleant.fragment.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.TeacherScheduleHolder;
import com.valdavio.littleant.fragment.myspase.RecordMaterialFragment;
import com.valdavio.littleant.widget.RefreshListView;

public class TeacherScheduleAdapter extends MBaseAdapter<String> implements AdapterView.OnItemClickListener {

	private BaseRequestFragment fragment;

	public TeacherScheduleAdapter(RefreshListView list_view,
			BaseRequestFragment fragment) {
		this.fragment = fragment;
		if (list_view != null) {
			list_view.setOnItemClickListener(this);
		}
	}

	@Override
	public BaseHolder getHolder() {
		return new TeacherScheduleHolder();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 条目格式为 "id#..."，取 # 前的部分作为课程 id
		String scheduleId = datas.get(position).split("#")[0];
		// Long.valueOf parses the id text, so "0012#Math" becomes 12 and is passed on as "12".
		// Text that is not a number throws NumberFormatException.
		fragment.startFragment(RecordMaterialFragment.newInstance("" + Long.valueOf(scheduleId)));
	}
}
