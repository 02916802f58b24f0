/*
 * Shows the current user's exam papers as a paged pull-to-refresh list, and either opens a paper
 * or, in select mode, hands one back to the caller. RequestFragment drives loading:
 * onActivityPrepared builds the adapter once and calls requestFirstData, and requestData fetches
 * each page from WebService with the user's ident and the page number. In select mode onItemClick
 * records the tapped paper in mChechedSubjects, and the confirm text returns it through
 * finishForResult. ZuJuanAdapter lays the rows out as a timeline by comparing each paper's
 * formatted creation date with the row above.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherZuJuanListFragment extends
		RequestFragment<ExmPaper> implements
		AdapterView.OnItemClickListener {
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;
	private ZuJuanAdapter mAdapter;
	private LinearLayout zujuan;
	private ImageView zujuanImage;
	/**
	 * Papers picked in select mode, keyed by paper id; onItemClick clears it before each put, so
	 * it holds at most one entry.
	 */
	private Map<Long, ExmPaper> mChechedSubjects = new LinkedHashMap<>();

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View v = LayoutInflater.from(container.getContext()).inflate(
				R.layout.ex_zujuan_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) v
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) v.findViewById(R.id.list_view);
		zujuan = (LinearLayout) v.findViewById(R.id.zujuan);
		zujuanImage=(ImageView)v.findViewById(R.id.zujuanImage);
		zujuanImage.setImageResource(R.drawable.icon_zujuan_new);
		zujuan.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		return v;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	public void onClick(View v) {
		if (v == zujuan) {
			// The anonymous subclass refreshes this list when the paper-creation screen is
			// destroyed, so a paper made there shows up on return.
			startFragment(new TeacherMakeShiJuanFragment() {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    TeacherZuJuanListFragment.this.autoRefreshData();
                }
            });
		}else if(v == getRightText()){
			// The map holds at most one paper, so the loop leaves exmPaper as that single entry;
			// with nothing picked, tapping confirm does nothing.
			if(mChechedSubjects.size()>0){
				Bundle bundle = new Bundle();
				ExmPaper exmPaper = null;
				for (Map.Entry<Long, ExmPaper> entries : mChechedSubjects
						.entrySet()) {
					exmPaper = entries.getValue();

				}
				if (exmPaper != null) {
					// The caller reads the chosen paper from the result bundle under the key
					// "shijuan".
					bundle.putSerializable("shijuan", exmPaper);
					finishForResult(bundle);
				}
			}
            }
			else {
			super.onClick(v);
		}
	}

	@Override
	protected void requestData(
			ObjectRequest<ExmPaper, QXResponse<List<ExmPaper>>> objectRequest,
			Pagination nextPage) {
		// The page number is sent as a string, and the response arrives through objectRequest.
		WebService.getInsance(getActivity()).getUserExmPapers(objectRequest,
				App.getInstance(getActivity()).getIdent(), nextPage.getPageNo()
						+ "");
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Select mode swaps the right-hand logo for a confirm label wired to onClick and hides the
		// create-paper button.
		if (isSelect()) {
			getRightLogo().setVisibility(View.GONE);
			setRightText(getString(R.string.sure));
			getRightText().setOnClickListener(this);
			zujuan.setVisibility(View.GONE);
		} else {
			zujuan.setVisibility(View.VISIBLE);
		}
		// The adapter exists only after the first call, so later calls just redraw the rows
		// instead of requesting page one again.
		if (mAdapter == null) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new ZuJuanAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false here, so this class always opens a paper on tap; select mode needs a subclass
	 * that overrides this.
	 */
	protected boolean isSelect() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isSelect()) {
			startFragment(new TeacherZuJuanItemFragment(
                    mAdapter.getItem(position)) {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    TeacherZuJuanListFragment.this.autoRefreshData();
                }
            });
		} else {
			// Clearing first makes selection single-choice: tapping a second paper replaces the
			// first.
			mChechedSubjects.clear();
			ExmPaper mat = mAdapter.getItem(position);
			mChechedSubjects.put(mat.getId(), mat);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds each paper to a timeline row showing its title and creation time, with a date header
	 * only where the group changes from the previous row.
	 */
	private class ZuJuanAdapter extends EXBaseAdapter<ExmPaper> {
		private class ViewHolder {
			private RelativeLayout rl_content;
			private TextView title;
			private TextView date;
			private ImageView image;
			private View content_line;
			private View view_head;
			private TextView tv_time;
		}

		/*
		 * 与上条同一天时隐藏日期，显示连接线
		 */
		private void hideToSame(ViewHolder viewHolder) {
			// A zero top margin lets the row sit directly under the previous one, joined by the
			// connecting line.
			viewHolder.date.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.content_line.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) viewHolder.rl_content
					.getLayoutParams();
			rparams.topMargin = 0;
			viewHolder.rl_content.setLayoutParams(rparams);
		}

		/*
		 * 与上条不是同一天时显示日期，隐藏连接线
		 */
		private void showToDiff(ViewHolder viewHolder) {
			viewHolder.content_line.setVisibility(View.GONE);
			viewHolder.date.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) viewHolder.rl_content
					.getLayoutParams();
			// Restores the gap that leaves room for the date header; because rows are recycled,
			// each of the two methods must reset every view the other one changes.
			rparams.topMargin = App.getContext().getResources()
					.getDimensionPixelOffset(R.dimen.dp_70_80);
			viewHolder.rl_content.setLayoutParams(rparams);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ex_zujuan_time_item_layout, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				viewHolder.content_line = convertView
						.findViewById(R.id.content_line);
				viewHolder.view_head = convertView.findViewById(R.id.view_head);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ExmPaper exmPaper = getItem(position);
			holder.title.setText(exmPaper.getTitle());
			// A new formatter per row shows only the time of day, e.g. a paper created at 14:05
			// displays "14:05".
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			holder.tv_time.setText(format.format(exmPaper.getCreateTime()));

			/************************** 判断时间是不是同一天 ****************************/
			if (position > 0) {
				ExmPaper proItem = getItem(position - 1);
				ExmPaper afItem = getItem(position);
				// Rows join one group when DateUtil.formatPretty returns equal strings for the
				// previous and the current creation time.
				String proTimeS = DateUtil.formatPretty(
						proItem.getCreateTime(), false);
				String afTimeS = DateUtil.formatPretty(afItem.getCreateTime(),
						false);
				if (afTimeS.equals(proTimeS)) {
					// 跟上条是同一天，那么就不显示日期的相关详细信息
					holder.view_head.setVisibility(View.GONE);
					// view_head is shown only at position 0; setting it in each branch matters
					// because a recycled view may still carry the first row's visible header.
					hideToSame(holder);
				} else {
					// 跟上条不是同一天，那么就显示日期相关的详细信息
					holder.view_head.setVisibility(View.GONE);
					showToDiff(holder);
				}
			} else {
				// 第一条信息，那么肯定是要显示日期的相关详细信息
				holder.view_head.setVisibility(View.VISIBLE);
				// Position 0 has no row above it, so it always opens a group with the full header.
				showToDiff(holder);
			}
			return convertView;
		}
	}

}
