/*
 * Shows the selected subjects from the base adapter's datas list and builds each row in getView
 * with a CheckedSubjectsHolder. Tapping a row's web_top view opens an OK/Cancel dialog. Confirming
 * removes that subject from datas, refreshes the list and then passes the removed subject to the
 * registered listener. The listener is optional; with none set, the row is still deleted.
 */
package com.valdavio.littleant.fragment.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.CheckedSubjectsHolder;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.utils.DialogUtil;

//已选题界面adapter

public class CheckedSubjectsAdapter extends MBaseAdapter<PushSubject> {

	private CheckedSubjectsHolder holder;
	private BaseFragment fragment;

	public CheckedSubjectsAdapter(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public BaseHolder getHolder() {

		// This getView builds rows itself and never calls getHolder, so the null it returns is not
		// used here.
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is expected to carry its holder as the view tag; a new row gets a new
		// holder.
		if (convertView != null) {
			holder = (CheckedSubjectsHolder) convertView.getTag();
		} else {
			holder = new CheckedSubjectsHolder(fragment);
		}

		holder.setData(datas.get(position));
		holder.web_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subject is captured before deleteSelf runs, so the listener still gets the
				// removed item after datas has shifted.
				final PushSubject pushSubject = datas.get(position);
				DialogUtil dialogUtil = new DialogUtil(fragment.getActivity());
				dialogUtil.builderOkCancel(true);
				dialogUtil.setMessage("确定要删除这道题吗?");
				dialogUtil.setOnDiaLogClickListener(new DialogUtil.OnDiaLogClickListener() {
					@Override
					public void onOkClick(AlertDialog dialog) {
						dialog.dismiss();
						//do delete
						deleteSelf(position);
						if (listener != null) {
							listener.onItemClick(pushSubject);
						}
					}
				});
				dialogUtil.show();

			}
		});

		return holder.getRootView();
	}

	/**
	 * Removing by index shifts later items down; notifyDataSetChanged rebinds all rows so their
	 * captured positions match datas again.
	 */
	private void deleteSelf(int position) {
		datas.remove(position);
		notifyDataSetChanged();
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(PushSubject pushSubject);
	}
}
