/*
 * Shows a paged list of the given user's favorites, drawing each favorite's subject as HTML in a
 * web view with a coloured type badge. The RequestFragment base drives loading by calling
 * requestData with a request and a Pagination, and the list fills from its results through
 * mAdapter. onCreateContentView must run before onActivityPrepared, which uses the list and
 * refresh views it looks up. Tapping a row opens the favorite's address in a WebViewFragment, and
 * the list reloads when that page is destroyed.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Favorite;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.List;

public class CollectSubjectFragment extends RequestFragment<Favorite> implements
		AdapterView.OnItemClickListener {

	private RefreshListView mListView;
	public SubjectsListAdapter mAdapter;
	private ExSwipeRefreshLayout refreshLayout;
	/**
	 * Supplies the colUid sent with every request, so it must be non-null by the time requestData
	 * runs.
	 */
	private Users users;
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(R.layout.ex_refresh_listview,
				container, false);
		mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
		refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}

	public CollectSubjectFragment(Users users) {
		this.users = users;
	}

	@Override
	protected void requestData(ObjectRequest<Favorite, QXResponse<List<Favorite>>> request, Pagination pagination) {
		// The user id becomes a string by concatenation with an empty string, and the "1" argument
		// is passed unchanged on each page request.
		WebService.getInsance(getActivity()).getUserFavorite(request, users.getColUid()+"", "1", pagination);
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mAdapter = new SubjectsListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(1);
		// The first load is requested here, once the adapter is attached so results have a place
		// to go.
		requestFirstData();
		// Pull-to-refresh is switched off, so later reloads come from autoRefreshData or the base
		// class rather than the swipe gesture.
		refreshLayout.setCanRefresh(false);
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}


	private class SubjectsListAdapter extends EXBaseAdapter<Favorite> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is built only for a freshly inflated row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ex_subject_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.web = (WrapcontentWebView) convertView
						.findViewById(R.id.web);
				holder.frame = convertView.findViewById(R.id.web_top);
				holder.subjectType = (TextView) convertView.findViewById(R.id.subject_type_tv);
				// The check box in the shared item layout is hidden because this list offers no
				// selection.
				holder.check.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			final Favorite favorite = getItem(position);
			final PushSubject sub = favorite.getSubjects();
			// A favorite with no subject clears the type text, the tap handler and the content of
			// the row.
			if(sub != null){
				ViewHolder holder = (ViewHolder) convertView.getTag();
				setSubjectTypeBackground(holder.subjectType,sub.getTypeName());
				holder.subjectType.setText(sub.getTypeName());
				holder.frame.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Forwards the tap to onItemClick with null parent and view; that is
						// enough because onItemClick reads only the position.
						onItemClick(null, null, position, position);
					}
				});
				// The subject's HTML is loaded with no base URL, so the page resolves no relative
				// links against any origin.
				holder.web.loadDataWithBaseURL(null, sub.getContent(),"text/html", "UTF-8", null);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.subjectType.setText("");
				holder.frame.setOnClickListener(null);
				holder.web.loadData("", "text/html; charset=UTF-8", null);
			}
			return convertView;
		}

		private class ViewHolder{
			private View frame;
			private WrapcontentWebView web;
			private CheckBox check;
			private TextView subjectType;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Favorite favorite = mAdapter.getItem(position);
		// The anonymous subclass reloads this list in onDestroy, so the favorites are fetched
		// again whenever the opened page goes away.
		startFragment(new WebViewFragment(favorite.getAddress()){
			@Override
			public void onDestroy() {
				super.onDestroy();
				CollectSubjectFragment.this.autoRefreshData();
			}
			
		});
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "我的题目";
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSubjectTypeBackground(View view,String subjectType){
		if(subjectType.equals("单选题")){
			view.setBackground(getResources().getDrawable(R.drawable.subject_type_xuanze));
		}
		if(subjectType.equals("多选题")){
			view.setBackground(getResources().getDrawable(R.drawable.subject_type_duoxuan));
		}
		if(subjectType.equals("简答题")){
			view.setBackground(getResources().getDrawable(R.drawable.subject_type_jianda));
		}
		if(subjectType.equals("判断题")){
			view.setBackground(getResources().getDrawable(R.drawable.subject_type_panduan));
		}
	}
	
}
