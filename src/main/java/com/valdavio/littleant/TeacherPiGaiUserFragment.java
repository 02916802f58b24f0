/*
 * Shows, for one exam, a pull-to-refresh list of students from the exam score ranking service,
 * each with an avatar and a submitted or not-submitted icon. RequestFragment drives the loading.
 * onCreateContentView must run first so that the list and refresh views handed back to
 * RequestFragment are set. onActivityPrepared then attaches the adapter and starts the first
 * request, which requestData sends to the web service with the stored exam id. Tapping a row opens
 * the grading screen for that student only if the paper was submitted; otherwise a toast is shown.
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
import com.valdavio.littleant.modle.ExmScoreRanking;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class TeacherPiGaiUserFragment extends RequestFragment<ExmScoreRanking>
		implements AdapterView.OnItemClickListener {

	private UserAdapter mAdapter;
	private ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	/**
	 * Exam id given at construction; used both to load the rankings and for the grading screen
	 * opened on tap.
	 */
	private String exmId;

	public TeacherPiGaiUserFragment(String exmId) {
		this.exmId = exmId;
	}

	@Override
	protected View onCreateAbsListView() {
		// Returns the list view found in onCreateContentView, so it is null if asked for before
		// that method runs.
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(
			ObjectRequest<ExmScoreRanking, QXResponse<List<ExmScoreRanking>>> request,
			Pagination pagination) {
		// The pagination argument is not used; each request asks for the ranking list of this exam
		// by id alone.
		WebService.getInsance(getActivity()).getExmScoreRankings(request,
				exmId);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.ex_homowork_layout_teacher, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Only when no adapter exists yet is refresh enabled, the adapter attached and the first
		// request made; otherwise the existing adapter is only told to redraw.
		if (null == mAdapter) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new UserAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class UserAdapter extends EXBaseAdapter<ExmScoreRanking> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A newly inflated row caches its child views in a ViewHolder stored as its tag, and
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ex_pigai_user_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.pigaiText = (TextView) convertView
						.findViewById(R.id.pigaiText);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.statu = (ImageView) convertView.findViewById(R.id.statu);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Date and arrow are not used in this list, so they are hidden on every bind.
			holder.arrow.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
			ExmScoreRanking exmScoreRanking = getItem(position);
			if (exmScoreRanking.getUser() != null) {
				holder.title.setText(exmScoreRanking.getUser().getUserName());
				App.getInstance(getActivity()).getBitmapUtils()
				.display(holder.image, exmScoreRanking.getUser().getAvatar());
			} else {
				// Cleared explicitly because the row may be recycled from a student who had a name
				// and avatar.
				holder.title.setText("");
				holder.image.setImageDrawable(null);
			}
			// The icon shows submission status, which also decides what a tap does in onItemClick.
			if (exmScoreRanking.isSubmited()) {
				holder.statu.setImageResource(R.drawable.icon_has_submit);
			} else {
				holder.statu.setImageResource(R.drawable.icon_no_submit);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private TextView date;
			private TextView pigaiText;
			private ImageView image;
			private ImageView arrow;
			private ImageView statu;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Kept final because the anonymous fragment's title reads the user later.
		final Users user = mAdapter.getItem(position).getUser();
		if(mAdapter.getItem(position).isSubmited())
		startFragment(new TeacherPiGaiFragment(user,exmId,0.0,false) {
			@Override
			protected boolean hasActionBar() {
				return true;
			}

			@Override
			public String getTitle(Context context) {
				return context.getString(R.string.correcting)
						+ user.getName() + context.getString(R.string.Student_papers);
			}
		});
		else {
			ToastUtils.getInstance(getActivity()).show(getString(R.string.the_student_did_not_submit_papers));
		}
	}

}
