/*
 * Lists the exam pushes of one paper, fetched page by page through requestData, and lets the user
 * tick several of them. Ticking a row's checkbox or tapping the row both toggle its entry in
 * checkedExam. The "比较" (compare) action-bar text closes this screen and opens
 * ClassCompareFragment with the ticked exams, or shows a toast if none are ticked.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.LinkedHashMap;

@SuppressLint("ValidFragment")
public class ParallerClassCompareListFragment  extends RequestFragment<ExmPush> implements AdapterView.OnItemClickListener{

	private ExSwipeRefreshLayout refreshLayout;
	private RefreshListView listview;
	
	private MyAdapter mAdapter;
	
	private String paperId;
	
	/**
	 * Keyed by push id, so one exam is never stored twice. Insertion order keeps the exams in the
	 * order they were ticked.
	 */
	private LinkedHashMap<Long, ExmPush> checkedExam = new LinkedHashMap<Long, ExmPush>();
	
	public ParallerClassCompareListFragment(String paperId) {
		super();
		this.paperId = paperId;
	}

	/**
	 * Returns the view from onCreateContentView, so this must not be used before that method runs.
	 */
	@Override
	protected View onCreateAbsListView() {
		return listview;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.class_compare_list_layout, null);
		refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		listview = (RefreshListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);

		return view;
	}
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	public String getTitle(Context context) {
		return getString(R.string.class_comparison);
	}
	
	@Override
	protected void requestData(ObjectRequest request, Pagination pagination) {
		// Sends the page number as a string; page 2 becomes "2".
		WebService.getInsance(getActivity()).getExmPushByPaperId(request, paperId, pagination.getPageNo()+"");
	}
	
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		setRightText("比较");
		getRightText().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterCompare();
			}
		});
		
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		// The adapter is attached before the first request, so the loaded rows have somewhere to
		// go.
		requestFirstData();
	}


	private void enterCompare() {
		if(checkedExam.size() == 0){
			EXToastUtils.getInstance(getActivity()).show(getString(R.string.select_class));
		}else{
			// Passes the live map rather than a copy to ClassCompareFragment.
			finish();
			startFragment(new ClassCompareFragment(checkedExam));

		}
		
		
	}
	
	private class MyAdapter extends EXBaseAdapter<ExmPush>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = View.inflate(getActivity(), R.layout.class_compare_item_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.endTime = (TextView) convertView.findViewById(R.id.time_end);
				holder.clazzName = (TextView) convertView.findViewById(R.id.clazzName);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final ExmPush exmPaper = getItem(position);
			// Visibility is reset on every bind because rows are reused across positions.
			holder.check.setVisibility(View.VISIBLE);
			holder.clazzName.setVisibility(View.VISIBLE);
			holder.title.setText(exmPaper.getPaper().getTitle());
			holder.date.setText(DateUtil.formatPretty(exmPaper.getStartTime(),true));
			holder.endTime.setText(DateUtil.formatPretty(exmPaper.getEndTime(),true));
			holder.image.setVisibility(View.GONE);
			// Joins the grade name and the class name with no separator between them.
			holder.clazzName.setText(exmPaper.getClazz().getGrade().getName()+exmPaper.getClazz().getName());
			// drop the listener of a recycled row so setChecked does not change another item's selection
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(checkedExam.containsKey(exmPaper.getId()));
			// Each bind attaches a fresh listener tied to the exam now in this row, so a reused
			// row updates the correct map entry.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						checkedExam.put(exmPaper.getId(), exmPaper);
					}else{
						checkedExam.remove(exmPaper.getId());
					}
				}
			});

			return convertView;
		}
		
	}
	
	static class Holder{
		private TextView title;
		private TextView date;
		private TextView endTime;
		private ImageView image;
		private CheckBox check;
		private TextView clazzName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the row's selection in the map. notifyDataSetChanged then rebinds the rows, so the
		// checkbox shows the new state.
		ExmPush item = mAdapter.getDatas().get(position);
		if(checkedExam.containsKey(item.getId())){
			checkedExam.remove(item.getId());
		}else{
			checkedExam.put(item.getId(), item);
		}
		mAdapter.notifyDataSetChanged();
	}
}
