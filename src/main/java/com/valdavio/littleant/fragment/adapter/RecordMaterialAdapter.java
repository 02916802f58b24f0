/*
 * Lists materials, keeping only those whose names end with "pdf". Tapping a row starts a
 * RecordFragment built from that material's path. The adapter registers itself as the list view's
 * item click listener.
 */
package com.valdavio.littleant.fragment.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.RecordMaterialHolder;
import com.valdavio.littleant.fragment.myspase.RecordFragment;
import com.valdavio.littleant.modle.Material;

import java.util.ArrayList;
import java.util.List;

//学习资料adapter

public class RecordMaterialAdapter extends MBaseAdapter<Material> implements AdapterView.OnItemClickListener {

	private BaseRequestFragment fragment;

	public RecordMaterialAdapter(BaseRequestFragment fragment,
			ListView listView) {
		this.fragment = fragment;
		// With a null list view, rows are shown but taps open nothing.
		if (listView != null) {
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public BaseHolder getHolder() {
		return new RecordMaterialHolder();
	}

	@Override
	public void addAll(List<Material> datas, boolean first) {
		List<Material> list = new ArrayList<Material>();
		// 过滤非pdf文件
		for (int i = 0; i < datas.size(); i++) {
			// The check is case-sensitive and has no dot. For example, "notes.pdf" and "xpdf" are
			// kept, while "notes.PDF" is dropped.
			if (datas.get(i).getName().endsWith("pdf")) {
				list.add(datas.get(i));
			}
		}
		// Only the filtered list reaches the base adapter, together with the caller's first flag.
		super.addAll(list, first);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.startFragment(RecordFragment.newInstance(datas.get(position).getPath()));
	}
}
