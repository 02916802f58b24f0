/*
 * Shows a paged grid of past live classes filtered by city code, school id and subject, and opens
 * the chosen class in a web view. The RequestFragment base class drives loading. It receives the
 * grid and the refresh layout from onCreateAbsListView and onCreatePullToRefreshView. It then
 * calls requestData with a request object and a pagination, which this class forwards to the web
 * service together with the filters, the logged-in user's id and the page number.
 * onActivityPrepared enables pull-to-refresh, attaches the adapter and triggers the first request
 * on the views found in onCreateContentView, so those views must already exist. The inner adapter
 * binds each LiveInfo to a recycled cell through a ViewHolder.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LivedClassesFragment extends RequestFragment<LiveInfo> implements AdapterView.OnItemClickListener {
	private LivedClassesAdapter mAdapter;

	protected GridView mGridView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private String city_code;
	private String kemu;
	private String school_id;

	/**
	 * The three filters are kept in fields and sent unchanged with every page request.
	 */
	public LivedClassesFragment(String city_code, String school_id, String kemu) {
		this.city_code = city_code;
		this.kemu = kemu;
		this.school_id = school_id;
	}

	@Override
	protected View onCreateAbsListView() {
		return mGridView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request, Pagination pagination) {
		// The user id and page number are sent as strings; the page comes from
		// pagination.getPageNo(), so the base class decides which page is fetched.
		WebService.getInsance(getActivity()).getLivedLiveInfos(request, city_code, school_id, kemu,
				App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mPullToRefreshView.setCanRefresh(true);
		mAdapter = new LivedClassesAdapter();
		mGridView.setAdapter(mAdapter);
		// Loads the first page only after the adapter is attached, so the results have a target.
		requestFirstData();
	}

	@Override
	protected boolean hasActionBar() {

		return false;
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Inflates from the container's context; the grid and the refresh layout found here are
		// the views handed back to the base class.
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mGridView = (GridView) rootView.findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LiveInfo liveInfo = mAdapter.getItem(position);
		if (liveInfo != null) {
			// Only classes with a non-null video list open; tapping any other class does nothing.
			if (liveInfo.getLiveVideos() != null) {
				// The page address is built from the base URL constant, the user id and the class
				// id, for example ending in /liveinfo/show/7/42 for user 7 and class 42.
				startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + liveInfo.getId()));
			}
		}

	}

	private class LivedClassesAdapter extends EXBaseAdapter<LiveInfo> {

		@SuppressLint("WrongConstant")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Views are looked up only when a new cell is inflated; recycled cells reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
				holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
				holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
				holder.keyImage = (ImageView) convertView.findViewById(R.id.keyImage);
				holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
				ViewUtils.inject(holder, convertView);
				// The date field is made visible when the cell is created because every cell shows
				// a start date.
				holder.date.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();

			LiveInfo liveInfo = getItem(position);
			App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, liveInfo.getUser().getAvatar());
			// The cover is loaded only when the LiveInfo carries a cover object.
			if (liveInfo.getLiveCover() != null) {
				App.getInstance(getActivity()).getBitmapUtils().display(holder.image, liveInfo.getLiveCover().getCover());
			}
			holder.video_title.setText(liveInfo.getTitle());
			// Formats the start time with the pattern yyyy/MM/dd, which uses a four-digit year and
			// a zero-padded month and day.
			SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy/MM/dd");
			long time = liveInfo.getStartTime().getTime();
			String format = formatYMD.format(new Date(time));
			holder.date.setText(format);
			// The key icon marks password-protected classes: it is hidden for a null or empty
			// password and shown otherwise.
			if (liveInfo.getPassword() == null || "".equals(liveInfo.getPassword())) {
				holder.keyImage.setVisibility(View.GONE);
			} else {
				if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword())) {
					holder.keyImage.setVisibility(View.VISIBLE);
				}
			}
			holder.avatar_name.setText(liveInfo.getUser().getName());
			// 给class_name赋值
			String school = liveInfo.getSchoolName();
			// School names longer than 10 characters are cut to their first 9 characters plus
			// "...", so a 12-character name becomes 9 characters and an ellipsis, while a
			// 10-character name is shown whole.
			if (school != null && school.length() > 10) {
				school = school.substring(0, 9) + "...";
			}
			holder.class_name.setText(school);
			holder.subject_name.setText(liveInfo.getCourseName());
			return convertView;
		}

		private class ViewHolder {
			private ImageView avatar_teacher;
			private ImageView image;
			private TextView video_title;
			private TextView subject_name;
			private TextView class_name;
			private TextView avatar_name;

			private TextView date;

			private ImageView keyImage;
		}

	}
}
