/*
 * Shows a grid of videos loaded page by page through the RequestFragment base class, with two
 * spinners that narrow the list by grade and by course. onCreateContentView finds the views, then
 * onActivityPrepared fills the spinners, attaches the grid adapter and asks for the first page.
 * requestData sends a per-user request while queryTermsCount is below 3, and a request built from
 * both spinner selections from then on. Spinner selections past that point clear the grid and
 * restart paging, and tapping a cell opens that video's page in a WebViewFragment.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.modle.Grade;
import com.valdavio.littleant.modle.Video;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class JiangTangListFragment extends RequestFragment<Video> implements OnItemClickListener{

	private ExSwipeRefreshLayout mPullToRefreshView;
	private Spinner	mGrade;
	private Spinner mCourse;
	private GridView mGridView;
	private JiangTangAdapter mAdapter;
	private GradeSpinnerAdapter mGradeAdapter;
	private CourseSpinnerAdapter mCourseAdapter;
	/**
	 * Counts selection events from both spinners together. It is never reset, so it only grows.
	 * Below 3, requestData ignores the spinners; from 3 on, every selection clears the grid and
	 * reloads it.
	 */
	private int queryTermsCount = 0;
	
	/**
	 * Hands the base class the refresh layout cached by onCreateContentView, so it returns null if
	 * called before that method has run.
	 */
	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The spinners are wired before mAdapter exists; their listeners only touch mAdapter once
		// the counter reaches 3, so early selection events never reach the still-null field.
		initQueryTerms();
		mAdapter = new JiangTangAdapter();
		mGridView.setAdapter(mAdapter);
		// While the counter is below 3, this first page comes from the unfiltered per-user
		// request.
		requestFirstData();
		mGrade.getHeight();
	}
	
	/**
	 * Attaches both spinner adapters, starts the global course and grade requests whose results
	 * are appended to those adapters, installs the selection listeners and adds an id-0 entry
	 * labelled as "all" to each list.
	 */
	private void initQueryTerms() {
		mGradeAdapter = new GradeSpinnerAdapter();
		mCourseAdapter = new CourseSpinnerAdapter();
		mGrade.setAdapter(mGradeAdapter);
		mCourse.setAdapter(mCourseAdapter);
		WebService.getInsance(getActivity()).getGlobalCourse(new ObjectRequest<Course, QXResponse<List<Course>>>() {
			@Override
			public void onResponse(QXResponse<List<Course>> response) {
				// A null response or null result leaves the course spinner holding only its id-0
				// entry.
				if (response != null && response.getResult() != null) {
					mCourseAdapter.addAll(response.getResult());
				}
			}
		});
		WebService.getInsance(getActivity()).getGlobalGrade(new ObjectRequest<Grade, QXResponse<List<Grade>>>() {
			@Override
			public void onResponse(QXResponse<List<Grade>> response) {
				if (response != null && response.getResult() != null) {
					mGradeAdapter.addAll(response.getResult());
				}
			}
		});
		// Android also reports a selection when a spinner first lays out its items, so these
		// startup events raise the counter too.
		mGrade.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				queryTermsCount ++ ;
				// The third and later events reload, matching the count at which requestData
				// takes the filtered branch.
				if (queryTermsCount >= 3) {
					// Clearing first makes the reload show only the new filtered pages instead of
					// appending them below the old rows.
					mAdapter.clear();
					requestFirstData();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		mCourse.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				queryTermsCount ++ ;
				if (queryTermsCount >= 3) {
					mAdapter.clear();
					requestFirstData();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Choosing this entry sends "0" as the grade id in the filtered request.
		Grade allGrade = new Grade();
		allGrade.setColGid(0);
		allGrade.setColName("全部年级");
		mGradeAdapter.add(allGrade);
		// Choosing this entry sends "0" as the course id in the filtered request.
		Course allCourse = new Course();
		allCourse.setColCid(0);
		allCourse.setColCourse("全部课程");
		mCourseAdapter.add(allCourse);
	}
	
	@Override
	protected View onCreateAbsListView() {
		return mGridView;
	}

	@Override
	public String getTitle(Context context) {
		return "名师讲堂";
	}

	/**
	 * Caches the refresh layout, both spinners and the grid in fields that onActivityPrepared and
	 * the base-class hooks read, so this must run before them; it also makes this fragment the
	 * grid's click handler.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.jiangtang_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mGrade = (Spinner) rootView.findViewById(R.id.grade);
		mCourse = (Spinner) rootView.findViewById(R.id.course);
		mGridView = (GridView) rootView.findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(this);
		return rootView;
	}
	
	@Override
	protected void requestData(ObjectRequest<Video, QXResponse<List<Video>>> request, Pagination pagination) {
		if (queryTermsCount < 3) {
			// The user id goes as a decimal string, so a uid of 42 is sent as "42".
			WebService.getInsance(getActivity()).getVideos(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
		} else {
			// The casts match the adapters set in initQueryTerms. This branch sends the App ident,
			// not the user uid, along with the grade and course ids as strings.
			Grade selectedGrade = (Grade) mGrade.getSelectedItem();
			Course selectedCourse = (Course) mCourse.getSelectedItem();
			WebService.getInsance(getActivity()).getVideosByGradeAndCourse(request,App.getInstance(getActivity()).getIdent(),""+selectedGrade.getColGid(), "" + selectedCourse.getColCid(), pagination);
		}

	}
	
	/**
	 * Keeps a grid cell's child views in the cell's tag, so a recycled cell is rebound without
	 * searching its view tree again.
	 */
	private static class ViewHolder {
		public ImageView mImage;
		public TextView mTitle;
		public TextView mAuthor;
		public TextView mDownCount;
		public TextView mCollectCount;
		public TextView mPrice;
	}
	
	private class JiangTangAdapter extends EXBaseAdapter<Video>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated cell builds a holder; a recycled convertView already carries
			// one in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.mAuthor = (TextView) convertView.findViewById(R.id.author);
				holder.mImage = (ImageView) convertView.findViewById(R.id.image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mDownCount = (TextView) convertView.findViewById(R.id.down_count);
				holder.mCollectCount = (TextView) convertView.findViewById(R.id.collect_count);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			}
			Video video = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The image URL is the education root plus "/image/" plus the cover name, so a cover
			// "a.jpg" loads from root + "/image/a.jpg".
			App.getInstance(getActivity()).getBitmapUtils().display(holder.mImage, App.VALDAVIO_FOR_EDUCATION_ROOT + "/image/" + video.getViewCover());
			holder.mTitle.setText(video.getViewName());
			holder.mAuthor.setText(video.getViewAuthor());
			// A price of 0 shows the free label; any other value is shown after a yuan sign.
			holder.mPrice.setText(video.getViewPrice()==0?"免费":"￥"+video.getViewPrice());
			holder.mDownCount.setText("下载:"+video.getDownNum());
			holder.mCollectCount.setText("收藏:"+video.getPraiseNum());
			return convertView;
		}
	}
	
	private class SpinnerViewHolder {
		public TextView name;
	}
	
	/**
	 * The closed spinner and its drop-down list inflate different layouts, and both show the
	 * grade's name.
	 */
	private class GradeSpinnerAdapter extends EXBaseAdapter<Grade> implements SpinnerAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_layout,parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColName());
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_layout,parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColName());
			return convertView;
		}
	}
	
	/**
	 * Works like GradeSpinnerAdapter, but each row shows the course's name.
	 */
	private class CourseSpinnerAdapter extends EXBaseAdapter<Course> implements SpinnerAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_layout,parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColCourse());
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_layout,parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColCourse());
			return convertView;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes mAdapter directly because the grid uses that adapter. For ident
		// "abc" and video id 7, the page is PHONE_SERVICE_ROOT + "/resource/view/show/abc/7".
		Video video = mAdapter.getItem(position);
		startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/resource/view/show/" + App.getInstance(getActivity()).getIdent() + "/" + video.getViewId()));
	}
	
}
