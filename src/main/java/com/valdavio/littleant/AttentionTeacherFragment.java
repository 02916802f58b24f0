/*
 * Shows the teachers a given user follows as a list that can be pulled to refresh.
 * onCreateContentView inflates the layout and keeps the list and refresh views, and the two
 * onCreate...View overrides hand these to the RequestFragment base. onActivityPrepared then
 * attaches an AttentionAdapter and calls requestFirstData, and requestData supplies the
 * WebService.getMyFollows call. Tapping a row opens that teacher's space page, and when that page
 * is destroyed the list is cleared and fetched again.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.TeacherSpace;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class AttentionTeacherFragment extends RequestFragment<TeacherSpace>
		implements AdapterView.OnItemClickListener {

	protected ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	/**
	 * The user whose follows are listed; only its colUid is read, in requestData.
	 */
	private Users users;
	private AttentionAdapter mAdapter;

	public AttentionTeacherFragment(Users users) {
		this.users = users;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(
			ObjectRequest<TeacherSpace, QXResponse<List<TeacherSpace>>> objectRequest,
			Pagination pagination) {
		WebService getInsance = WebService.getInsance(getActivity());
		// The pagination argument is not passed on, so every load asks for the whole follow list,
		// keyed by colUid turned into a string by the + "" concatenation.
		getInsance.getMyFollows(objectRequest, users.getColUid() + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeacherSpace item = mAdapter.getItem(position);
		// An anonymous subclass is used so that the space page can start the reload from its own
		// onDestroy.
		startFragment(new MySelfSpaceFragment(item.getUser()) {

			@Override
			public void onDestroy() {
				super.onDestroy();
				// reload the follow list when returning from the space page
				AttentionTeacherFragment.this.mAdapter.clear();
				AttentionTeacherFragment.this.requestFirstData();
			}

		});
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mPullToRefreshView.setCanRefresh(true);
		// The adapter is created and attached before requestFirstData, so row clicks and the
		// reload in onItemClick always find a non-null mAdapter.
		mAdapter = new AttentionAdapter();
		mListView.setAdapter(mAdapter);
		requestFirstData();
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				R.layout.guanzhu_teacher_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) contentView
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) contentView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return contentView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * getView call.
	 */
	private class ViewHolder {
		ImageView im_icon;
		TextView tv_teacher_name;
		TextView tv_subject;
		View tv_line;

	}

	class AttentionAdapter extends EXBaseAdapter<TeacherSpace> {
		public AttentionAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and tagged with its holder only when the list has no recycled
			// view to reuse.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_hot_teacher_space, parent, false);

				holder.im_icon = (ImageView) convertView
						.findViewById(R.id.image_teacher_icon);
				holder.tv_teacher_name = (TextView) convertView
						.findViewById(R.id.tv_teacher_name);
				holder.tv_subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				holder.tv_line = convertView.findViewById(R.id.tv_line);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TeacherSpace info = getItem(position);
			App.getContext()
					.getBitmapUtils()
					.display(holder.im_icon, info.getUser().getAvatar());
			holder.tv_teacher_name.setText(info.getUser().getName());
			holder.tv_subject.setText(info.getCourse().getColCourse());
			// Only the last row hides its divider. With 3 items, position 2 gets GONE and
			// positions 0 and 1 get VISIBLE. The else branch matters because a recycled row may
			// still carry GONE from when it was the last row.
			if (position == getCount() - 1) {
				holder.tv_line.setVisibility(View.GONE);
			} else {
				holder.tv_line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.my_attention);
	}

}
