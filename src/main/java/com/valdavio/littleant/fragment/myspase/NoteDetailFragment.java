/*
 * Lists the items of one note in a pull-to-refresh grid, loaded from the web service page by page.
 * newInstance packs the note id and a delete flag into the fragment arguments, and onAttach reads
 * them back into fields. Those fields then feed the adapter and every request. The hook methods
 * hand the grid, the refresh layout and the adapter to the base request fragment, and requestData
 * adds the note id to each page request.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.NoteDetailAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.List;

public class NoteDetailFragment extends BaseRequestFragment<HandOut> {
	public static final String NOTE_ID = "note_id";
	public static final String SHOW_DELETE = "show_delete";
	protected String note_id;
	protected boolean isShowDelete;
	/**
	 * Not set in this class, so it stays false unless a subclass assigns it before
	 * setListViewAdapter builds the adapter.
	 */
	protected boolean isHandOut;
	private ExSwipeRefreshLayout refreshLayout;
	private RefreshGridView gridView;

	/**
	 * Arguments go into a Bundle rather than into fields so that Android can restore them when it
	 * re-creates the fragment.
	 */
	public static NoteDetailFragment newInstance(String note_id,
			boolean isShowDelete) {
		NoteDetailFragment fragment = new NoteDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(NOTE_ID, note_id);
		bundle.putBoolean(SHOW_DELETE, isShowDelete);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		// Without arguments, for example a fragment built directly rather than by newInstance,
		// note_id stays null and isShowDelete stays false, and requestData then sends a null id.
		if (bundle != null) {
			note_id = bundle.getString(NOTE_ID);
			isShowDelete = bundle.getBoolean(SHOW_DELETE);
		}
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);

	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
		refreshLayout = (ExSwipeRefreshLayout) view
				.findViewById(R.id.pull_to_refresh);
		gridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
		return view;
	}

	@Override
	protected boolean hasActionBar() {
		// The action bar shows only when the app is not in the in-class state; isInclass()
		// returning true gives false here.
		return !App.getInstance(getActivity()).isInclass();
	}

	@Override
	protected void setListViewAdapter() {
		// Needs onCreateContentView to have run first, because gridView is only assigned there.
		gridView.setAdapter(new NoteDetailAdapter(this, gridView, isShowDelete,
				isHandOut));
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	@Override
	protected View onCreateAbsListView() {
		return gridView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}

	@Override
	protected void requestData(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request,
                               Pagination pagination) {
		// note_id is passed as it is, together with the page state the base class supplies.
		WebService.getInsance(mactivity).getNotesItemsByNoteId(request,
				note_id, pagination);

	}

	@Override
	public String getTitle(Context context) {
		return ResUtils.getString(R.string.note_content);
	}

}
