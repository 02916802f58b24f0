/*
 * Shows a paged list of teaching schedules under which a given user has wrong subjects, and opens
 * a swipeable viewer of those subjects when a row is tapped. The base request fragment drives the
 * list loading: it calls requestData with a listener and a pagination, and fills the adapter
 * created in onActivityPrepared. A tap starts a second request for the subjects of the tapped
 * schedule. It then builds a pager with one web page per subject. The pager is embedded in the
 * current content while in class mode, and opened as a new screen otherwise.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.TeachSchedule;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TeachScheduleFragmentForWrongSubjects extends RequestFragment<TeachSchedule> implements
		AdapterView.OnItemClickListener
{
	private NotesItemAdapter mAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;

	/**
	 * Id of the user whose wrong subjects are shown; both service calls receive it as a decimal
	 * string.
	 */
	private long userId;

	public TeachScheduleFragmentForWrongSubjects(long userId)
	{
		this.userId = userId;
	}

	/**
	 * Looks up the tapped schedule by list position and requests that user's wrong subjects under
	 * it; the loading indicator covers the request and is dismissed on both success and error.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		final TeachSchedule teachSchedule = mAdapter.getItem(arg2);
		String ident = userId + "";
		String teachScheduleId = teachSchedule.getColTsId() + "";
		WebService.getInsance(getActivity()).getStudentWrongSubjectsByTeachScheduleId(
				new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>()
				{
					@Override
					public void onRequestStart()
					{
						showLoading();
					}

					@Override
					public void onResponse(QXResponse<List<PushSubject>> response)
					{
						dismissLoading();
						final List<PushSubject> subjects = response.getResult();
						// A null or empty result opens nothing and only shows the no-subjects
						// toast.
						if (subjects != null && subjects.size() > 0)
						{
							PagerFragment fragment = new PagerFragment()
							{

								@Override
								public void onPagerPrepared(Bundle savedInstanceState)
								{
									// One web page fragment per subject, in the order the server
									// returned them, each loading the detail page for that
									// subject's id.
									List<PagerItemFragment> fs_in_viewpage = new ArrayList<PagerItemFragment>();
									for (PushSubject sub : subjects)
									{
										String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId();
										fs_in_viewpage.add(new WebViewFragment(url)
										{
											public String getTitle(Context context)
											{
												return "错题";
											}

											protected boolean hasActionBar()
											{
												return false;
											}

											protected boolean shareAble()
											{
												return false;
											}
										});
									}
									addFragment(fs_in_viewpage);
								}

								public String getTitle(Context contet)
								{
									return "错题查看";
								}

								protected boolean hasIndicator()
								{
									return false;
								}

								// The action bar is shown only outside class mode; the same
								// in-class test below decides whether the pager is embedded or
								// pushed as a new screen.
								protected boolean hasActionBar()
								{
									return App.getInstance(getActivity()).isInclass() ? false : true;
								}

								protected void onPageSelected(int position)
								{
									// The title counts from one: selecting position 0 of 3
									// subjects passes 1 and 3 to the format string.
									setTitle(getString(R.string.wrong_subjects_view, (position + 1), subjects.size()));
								}
							};

							// In class the pager is added to the current content area; otherwise
							// it is started as a separate fragment.
							if (App.getInstance(getActivity()).isInclass())
							{
								addContentFragment(fragment);
							} else
							{
								startFragment(fragment);
							}
						} else
						{
							ToastUtils.getInstance(getActivity()).show(R.string.no_subjects);
						}
					}

					public void onErrorResponse(VolleyError error)
					{
						dismissLoading();
					}
				}, ident, teachScheduleId);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container)
	{
		View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout_teacher, container, false);

		mPullToRefreshView = (ExSwipeRefreshLayout) convertView.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) convertView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);

		return convertView;
	}

	@Override
	protected boolean isIncreasingType()
	{
		return false;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView()
	{
		return mPullToRefreshView;
	}

	@Override
	protected AbsListView onCreateAbsListView()
	{
		return mListView;
	}

	/**
	 * Only the page number from the pagination is sent, as a string, together with the user id.
	 */
	@Override
	protected void requestData(ObjectRequest<TeachSchedule, QXResponse<List<TeachSchedule>>> requestListener, Pagination pagination)
	{
		WebService.getInsance(getActivity()).getStudentWrongSubjectsCategories(
				requestListener,
				userId + "",
				pagination.getPageNo() + ""
		);
	}

	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.wrong_subjects_collect);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityPrepared(Bundle savedInstanceState)
	{

		super.onActivityPrepared(savedInstanceState);

		// mAdapter is null only on the first preparation, which enables pull-to-refresh, attaches
		// the adapter and loads the first page; later passes keep the adapter and its items and
		// only redraw.
		if (mAdapter == null)
		{
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new NotesItemAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean hasFooterView()
	{
		return true;
	}

	private class NotesItemAdapter extends EXBaseAdapter<TeachSchedule>
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated only when no recycled view is given; the holder stored in the tag
			// spares later findViewById lookups.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// The date field is hidden, so each row shows only the schedule title and a fixed
				// homework icon.
				holder.date.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final TeachSchedule teachSchedule = getItem(position);
			holder.title.setText(teachSchedule.getColTitle());
			holder.image.setImageResource(R.drawable.icon_homework);
			return convertView;
		}

		private class ViewHolder
		{
			private TextView title;
			private TextView date;
			private ImageView image;
		}
	}
}
