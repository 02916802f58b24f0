/*
 * Shows a paged, pull-to-refresh list of one user's notes, where each page comes from
 * WebService.getNotesByUser. The RequestFragment base supplies the pagination and the request
 * object. onCreateContentView builds the list and refresh views and hands them to the base class
 * through the onCreate…View hooks. onActivityPrepared then attaches the adapter and starts the
 * first load. Tapping a row opens NoteDetailFragment for that note's id.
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

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.fragment.myspase.NoteDetailFragment;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class StudentNotesCategoryListFragment extends RequestFragment<Notes>
		implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private NotesItemAdapter mAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The note comes from the adapter's data at the tapped position.
		Notes notes = mAdapter.getItem(position);
		// When the app is in class mode, the detail page is added into the current content area;
		// otherwise it is started as its own fragment. Both paths pass the note id as a string and
		// true.
		if (App.getInstance(getActivity()).isInclass()) {
			addContentFragment(
					NoteDetailFragment.newInstance("" + notes.getId(), true),
					true);
		} else {
			startFragment(NoteDetailFragment.newInstance("" + notes.getId(),
					true));
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// The inflater comes from the container's context, not the supplied inflater, so a null
		// container would fail here.
		View rootView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.ex_homowork_layout_teacher, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected AbsListView onCreateAbsListView() {
		return mListView;
	}

	/**
	 * Stays 0 when the no-arg constructor is used and no arguments are set.
	 */
	private long userId;

	public StudentNotesCategoryListFragment() {
	}

	/**
	 * The user id must be given here; it is the only input to every page request. It is also kept
	 * in the arguments, so a re-created fragment asks for the same user's notes.
	 */
	public StudentNotesCategoryListFragment(long userId) {
		this.userId = userId;
		Bundle args = new Bundle();
		args.putLong("userId", userId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-reads the id from the arguments, so a fragment rebuilt through the no-arg constructor
		// still asks for the same user. Without arguments the field keeps its current value.
		if (getArguments() != null) {
			userId = getArguments().getLong("userId");
		}
	}

	@Override
	protected void requestData(
			ObjectRequest<Notes, QXResponse<List<Notes>>> request,
			Pagination pagination) {
		// Both values are sent as decimal strings; for example, user 42 on page 3 gives "42" and
		// "3".
		WebService.getInsance(getActivity()).getNotesByUser(request,
				"" + userId, "" + pagination.getPageNo());
	}

	@Override
	public String getTitle(Context context) {
		return "我的笔记";
	}

	@SuppressLint("NewApi")
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// A null adapter marks the first preparation, which turns on pull-to-refresh, attaches a
		// new adapter and fires the first request. Later preparations only redraw the existing
		// rows.
		if (mAdapter == null) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new NotesItemAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class NotesItemAdapter extends EXBaseAdapter<Notes> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once; the holder caches their child lookups in the tag so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.homowork_tongji_list_item_layout, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// The date view is hidden because the row shows only the note title.
				holder.date.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Notes notes = getItem(position);
			holder.title.setText(notes.getTitle());
			// Every row gets the same drawable, whatever the note.
			holder.image.setImageResource(R.drawable.teacher_note);
			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private ImageView image;
			private TextView date;
		}
	}

	@Override
	protected boolean hasFooterView() {
		return true;
	}

	@Override
	protected String onCreateEmptyMessage() {
		return "没有笔记";
	}

}
