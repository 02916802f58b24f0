/*
 * Shows the full subject bank from datas and marks each subject whose id also appears in mDatas,
 * the caller's own selection list stored by reference. Tapping a row toggles its check flag and
 * adds the subject to, or removes it by id from, mDatas, so the caller sees each change. The
 * adapter then refreshes and notifies the listener. updataData lets the caller unselect one
 * subject from outside.
 */
package com.valdavio.littleant.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.CheckedSubjectsListHolder;
import com.valdavio.littleant.modle.PushSubject;

import java.util.List;

//题库adapter

public class CheckedSubjectsListAdapter extends MBaseAdapter<PushSubject> {

	private CheckedSubjectsListHolder holder;
	private List<PushSubject> mDatas;
	private BaseFragment fragment;
	private boolean isFlying;

	public CheckedSubjectsListAdapter() {
	}

	public CheckedSubjectsListAdapter(BaseFragment fragment,
                                      List<PushSubject> mDatas) {
		this.fragment = fragment;
		this.mDatas = mDatas;

	}

	@Override
	public BaseHolder getHolder() {

		return null;
	}

	/**
	 * While isFlying is true, getView skips holder.setData, so rows are not filled with data.
	 * Setting it back to false refreshes so that every visible row is filled again.
	 */
	public void setFlying(boolean isFlying) {
		this.isFlying = isFlying;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (CheckedSubjectsListHolder) convertView.getTag();
		} else {
			holder = new CheckedSubjectsListHolder(fragment);
		}

		PushSubject pushSubject = datas.get(position);
		// This loop only ever sets check to true. Clearing is left to the click handler and to
		// updataData.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getId() == pushSubject.getId()) {
				pushSubject.setCheck(true);
				break;
			}
		}
		if (!isFlying) {
			holder.setData(pushSubject);
		}
		holder.web_top.setOnClickListener(new View.OnClickListener() {
			// 题库点击监听事件
			@Override
			public void onClick(View v) {
				PushSubject pushSubject = datas.get(position);
				if (pushSubject.isCheck()) {// 判断是否点击过，以此来更新数据
					pushSubject.setCheck(false);
					for (int i = 0; i < mDatas.size(); i++) {
						// Matching is by id, not by object, so a different PushSubject instance
						// with the same id is also removed. Only the first match goes.
						if (mDatas.get(i).getId() == pushSubject.getId()) {
							mDatas.remove(i);
							break;
						}
					}
				} else {
					pushSubject.setCheck(true);
					mDatas.add(pushSubject);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.onItemClick(pushSubject);
				}
			}
		});

		return holder.getRootView();
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(PushSubject pushSubject);
	}

	/**
	 * Removes the subject from mDatas by id and clears the check flag on the matching entry in
	 * datas. For example, id 7 is dropped from the selection and row 7 shows as unchecked.
	 */
	public void updataData(PushSubject pushSubject) {
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getId() == pushSubject.getId()) {
				mDatas.remove(i);
				break;
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getId() == pushSubject.getId()) {
				datas.get(i).setCheck(false);
				break;
			}
		}
		notifyDataSetChanged();
	}
}
