/*
 * Shows a grid of books loaded page by page through the RequestFragment base class, with three
 * spinners that filter by grade, course and publisher. onCreateContentView finds the views, then
 * onActivityPrepared fills the spinners, attaches the grid adapter and requests the first page.
 * requestData switches from a per-user request to a filtered one once queryTermsCount reaches 3.
 * The spinner listeners only clear and reload once the count passes 3. Tapping a cell opens the
 * book's page in a WebViewFragment.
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
import com.valdavio.littleant.modle.Book;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.modle.Grade;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class JiaoFuListFragment extends RequestFragment<Book> implements
		OnItemClickListener {

	private ExSwipeRefreshLayout mPullToRefreshView;
	private Spinner mGrade;
	private Spinner mCourse;
	private Spinner mChubanshe;
	private GridView mGridView;
	private JiaoFuAdapter mAdapter;
	private GradeSpinnerAdapter mGradeAdapter;
	private CourseSpinnerAdapter mCourseAdapter;
	private ChubansheSpinnerAdapter mChubansheAdapter;
	/**
	 * Counts selection events from all three spinners together and is never reset. requestData
	 * filters from a count of 3, but the listeners reload only from 4: after the third event
	 * nothing reloads, yet any later page request already uses the filtered branch.
	 */
	private int queryTermsCount = 0;

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The listeners touch mAdapter only once the count is above 3, so setting them up before
		// mAdapter exists leaves early selection events harmless.
		initQueryTerms();
		mAdapter = new JiaoFuAdapter();
		mGridView.setAdapter(mAdapter);
		requestFirstData();
	}

	/**
	 * Attaches the three spinner adapters, starts the global course and grade requests that append
	 * into two of them, installs listeners that share queryTermsCount, and adds the fixed entries:
	 * an id-0 grade, an id-0 course and three publisher strings.
	 */
	private void initQueryTerms() {
		mGradeAdapter = new GradeSpinnerAdapter();
		mCourseAdapter = new CourseSpinnerAdapter();
		mChubansheAdapter = new ChubansheSpinnerAdapter();
		mGrade.setAdapter(mGradeAdapter);
		mCourse.setAdapter(mCourseAdapter);
		mChubanshe.setAdapter(mChubansheAdapter);
		WebService.getInsance(getActivity()).getGlobalCourse(
				new ObjectRequest<Course, QXResponse<List<Course>>>() {

					@Override
					public void onResponse(
							QXResponse<List<Course>> response) {
						// A null response or null result leaves the course spinner with only its
						// id-0 entry.
						if (response != null && response.getResult() != null) {
							mCourseAdapter.addAll(response.getResult());
						}
					}
				});
		WebService.getInsance(getActivity()).getGlobalGrade(
				new ObjectRequest<Grade, QXResponse<List<Grade>>>() {
					@Override
					public void onResponse(QXResponse<List<Grade>> response) {
						if (response != null && response.getResult() != null) {
							mGradeAdapter.addAll(response.getResult());
						}
					}
				});
		mGrade.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Startup selections that Android reports as each spinner lays out its items also
				// raise the counter.
				queryTermsCount += 1;
				if (queryTermsCount > 3) {
					// Clearing first makes the reload replace the old rows with the new filtered
					// pages rather than appending to them.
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
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				queryTermsCount += 1;
				if (queryTermsCount > 3) {
					mAdapter.clear();
					requestFirstData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mChubanshe.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Publisher changes feed the same shared counter and threshold as grade and course
				// changes.
				queryTermsCount += 1;
				if (queryTermsCount > 3) {
					mAdapter.clear();
					requestFirstData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Choosing this entry sends "0" as the grade id; the course entry below works the same way
		// for the course id.
		Grade allGrade = new Grade();
		allGrade.setColGid(0);
		allGrade.setColName("全部年级");
		mGradeAdapter.add(allGrade);
		Course allCourse = new Course();
		allCourse.setColCid(0);
		allCourse.setColCourse("全部课程");
		mCourseAdapter.add(allCourse);
		// The first publisher string is the one requestData maps to an empty publisher. The other
		// two are sent exactly as written.
		mChubansheAdapter.add("全部出版社");
		mChubansheAdapter.add("人教版");
		mChubansheAdapter.add("沪教版");
	}

	protected boolean inClass() {
		return false;
	}

	@Override
	protected View onCreateAbsListView() {
		return mGridView;
	}

	@Override
	public String getTitle(Context context) {
		return "电子教辅";
	}

	/**
	 * Caches the refresh layout, grid and three spinners in fields that onActivityPrepared and the
	 * base-class hooks read, so this must run before them; it also makes this fragment the grid's
	 * click handler.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.jiaofu_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		mGridView = (GridView) rootView.findViewById(R.id.grid_view);
		mGrade = (Spinner) rootView.findViewById(R.id.grade);
		mCourse = (Spinner) rootView.findViewById(R.id.course);
		mChubanshe = (Spinner) rootView.findViewById(R.id.chubanshe);
		mGridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected void requestData(
			ObjectRequest<Book, QXResponse<List<Book>>> request,
			Pagination pagination) {
		if (queryTermsCount < 3) {
			// Sends the login user's uid as a decimal string, so a uid of 42 goes as "42".
			WebService.getInsance(getActivity()).getBooks(request,
					"" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
		} else {
			// Unlike the video list, both branches here send the user uid. The grade and course
			// ids go as strings.
			Grade selectedGrade = (Grade) mGrade.getSelectedItem();
			Course selectedCourse = (Course) mCourse.getSelectedItem();
			String chubanshe = (String) mChubanshe.getSelectedItem();
			// Keeping the first publisher entry sends "", so a filter of grade 0, course 0 and an
			// empty publisher string is requested.
			if (chubanshe.equals("全部出版社")) {
				chubanshe = "";
			}
			WebService.getInsance(getActivity())
					.getBooksByGradeAndCourseAndPublisher(request,
							"" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
							"" + selectedGrade.getColGid(),
							"" + selectedCourse.getColCid(), chubanshe,
							pagination);
		}

	}

	/**
	 * Keeps a grid cell's child views in its tag, so a recycled cell is rebound without searching
	 * its view tree again.
	 */
	private static class ViewHolder {
		public ImageView mImage;
		public TextView mTitle;
		public TextView mAuthor;
		public TextView mDownCount;
		public TextView mCollectCount;
		public TextView mPrice;
	}

	private class JiaoFuAdapter extends EXBaseAdapter<Book> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated cell builds a holder; a recycled convertView already carries
			// one.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.resource_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.mAuthor = (TextView) convertView.findViewById(R.id.author);
				holder.mImage = (ImageView) convertView.findViewById(R.id.image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mDownCount = (TextView) convertView.findViewById(R.id.down_count);
				holder.mCollectCount = (TextView) convertView.findViewById(R.id.collect_count);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			}
			Book book = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The cover loads from the education root plus "/image/" plus the book's cover name.
			App.getInstance(getActivity())
					.getBitmapUtils()
					.display(holder.mImage,
							App.VALDAVIO_FOR_EDUCATION_ROOT
									+ "/image/"
									+ book.getBookCover());
			holder.mTitle.setText(book.getBookName());
			// Concatenating with "" turns the author value into text whatever its type; a null
			// author shows as the text null.
			holder.mAuthor.setText("" + book.getBookAuthor());
			// A price of 0 shows the free label; any other value is shown after a yen sign.
			holder.mPrice.setText(book.getBookPrice() == 0 ? "免费" : "¥"
					+ book.getBookPrice());
			holder.mDownCount.setText("下载:" + book.getDownNum());
			holder.mCollectCount.setText("收藏:"+book.getPraiseNum());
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
	private class GradeSpinnerAdapter extends EXBaseAdapter<Grade> implements
			SpinnerAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_item_layout, parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColName());
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_dropdown_layout, parent, false);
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
	private class CourseSpinnerAdapter extends EXBaseAdapter<Course> implements
			SpinnerAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_item_layout, parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColCourse());
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_dropdown_layout, parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position).getColCourse());
			return convertView;
		}
	}

	/**
	 * Holds plain strings, so each row shows the item itself, and requestData casts the selection
	 * to String.
	 */
	private class ChubansheSpinnerAdapter extends EXBaseAdapter<String>
			implements SpinnerAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_item_layout, parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.spinner_dropdown_layout, parent, false);
				SpinnerViewHolder holder = new SpinnerViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
			holder.name.setText(getItem(position));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// For ident "abc" and book id 7, the page opened is PHONE_SERVICE_ROOT +
		// "/resource/book/show/abc/7".
		Book book = mAdapter.getItem(position);
		startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/resource/book/show/" + App.getInstance(getActivity()).getIdent() + "/" + book.getBookId()));
	}

}
