/*
 * Builds the class-review tab screen for one video id: it asks the web service for that id's
 * handouts, then adds two or three tabs depending on whether any come back. The id, an optional
 * title and a statistics page URL live in static fields because the tab pages are static nested
 * classes built through no-argument constructors that read those fields. Each new instance
 * overwrites the values seen by tab pages created afterwards.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.List;

/**
 * 课堂回顾
 *
 */

public class TeacherReviewTabFragment extends TabHostFragment {
	/**
	 * Static so the nested tab fragments can read them; shared by all instances.
	 */
	private static long mVid;
	private static String title;
	private static String url;
	public TeacherReviewTabFragment( long mVid) {
		this.mVid = mVid;
		title = null;
		// Statistics page URL made from the service root, the logged-in user's col uid and the
		// video id; for vid 42 the query ends with "&vid=42".
		url = App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid="
				+ App.getInstance(getActivity()).getLoginUsers().getColUid()
				+ "&vid="+mVid;	
	}
	/**
	 * Only this constructor sets title. The other constructor clears it.
	 */
	public TeacherReviewTabFragment( long mVid, String title) {
		this.mVid = mVid;
		this.title=title;
		url = App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid="
				+ App.getInstance(getActivity()).getLoginUsers().getColUid()
				+ "&vid="+mVid;	
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Tabs are added only once the handout request answers; on an error response none are
		// added.
		initHandout();
	}

	private void initHandout() {
		WebService
				.getInsance(App.getContext())
				.getHandOutsByVid(
						new ObjectRequest<HandOut, QXResponse<List<HandOut>>>() {

							@Override
							public void onResponse(
									QXResponse<List<HandOut>> response) {
								List<HandOut> result = response.getResult();
								// With at least one handout, the key-push tab sits between
								// resources and statistics; an empty or null list gives only
								// resources and statistics.
								if (result != null && result.size() != 0) {
									
									addTab("tab_class_recourse", "课堂资源",
											R.drawable.icon_class_zuoye,
											ClassReviewRecourseFragment.class);
									addTab("tab_class_published", "重点推送",
											R.drawable.icon_class_zuoye,
											WhiteBlankFragment.class);
									addTab("tab_class_subject", "习题统计",
											R.drawable.icon_class_jiangyi,
											SubjectTongjiFragment.class);
								} else {
									addTab("tab_class_recourse", "课堂资源",
											R.drawable.icon_class_zuoye,
											ClassReviewRecourseFragment.class);
									addTab("tab_class_subject", "习题统计",
											R.drawable.icon_class_jiangyi,
											SubjectTongjiFragment.class);
								}
							}

							@Override
							public void onRequestStart() {
								super.onRequestStart();
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								ToastUtils
										.getInstance(App.getContext())
										.show(ResUtils
												.getString(R.string.connection_failed));
							}
						}, mVid + "", "-1");
	}

	@SuppressLint("ValidFragment")
	public static class ClassReviewRecourseFragment extends
			ReviewRecourseFragment {
		public ClassReviewRecourseFragment() {
			// Reads the static mVid when created, so it uses the id of the most recently
			// constructed TeacherReviewTabFragment.
			super(mVid);
		}
	}

	@SuppressLint("ValidFragment")
	public static class SubjectTongjiFragment extends WebViewFragment {
		public SubjectTongjiFragment() {
			super(url);	
		}

		@Override
		public String getTitle(Context context) {
			return getString(R.string.statistical_exercises);
		}

		@Override
		protected boolean hasActionBar() {
			return false;
		}
		
	}

	@SuppressLint("ValidFragment")
	public static class WhiteBlankFragment extends PublishedNewPagerFragment {
		@Override
		protected boolean hasActionBar() {
			return false;
		}
		public WhiteBlankFragment() {
			// Passes the video id as a string and the static title, which is null when the
			// one-argument constructor ran last.
			super(mVid+"",title);
		}
		
	}
}
