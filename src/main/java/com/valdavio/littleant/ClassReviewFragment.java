/*
 * Shows the review of one class as a tab host. The constructor builds a result-page URL from the
 * logged-in user's id and the vid, and saves vid, title and URL in the arguments; onCreate reads
 * them back, which covers a re-created fragment. onActivityPrepared sets the title and requests
 * LiveInfo for the vid. Only after a non-null result is stored does initTab add the three tabs,
 * whose nested fragment classes pick up the shared static mLiveInfo, url and mVid in their no-arg
 * constructors. onCreateContentView combines its own layout with the tab host's view by moving the
 * video area into the tab content parent.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;

import java.util.List;

public class ClassReviewFragment extends TabHostFragment {

	private LiveInfoPlayerFragment mReviewFragment;

	/**
	 * Static, because the nested tab fragments are built through no-arg constructors and read it
	 * from there. A newer instance overwrites it for all of them. Once loaded it is also kept in
	 * the arguments, which a re-created fragment reads back before its tabs are re-created.
	 */
	private static LiveInfo mLiveInfo;

	/**
	 * Built as the service root + "/edu/subject_result_web?uid=" + uid + "&vid=" + vid; for uid 12
	 * and vid "v9" it ends in "?uid=12&vid=v9". SubjectTongjiFragment passes it to
	 * WebViewFragment.
	 */
	private static String url;
	private String title;

	public ClassReviewFragment() {
	}

	public ClassReviewFragment(String vid, String title) {
		mVid = vid;
		this.title = title;
		// The uid is turned into text through string concatenation, so a numeric id such as 12
		// becomes "12".
		String uId = App.getInstance(getActivity()).getLoginUsers().getColUid() + "";
		url = App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + uId + "&vid=" + vid;
		Bundle args = new Bundle();
		args.putString("mVid", mVid);
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mVid = getArguments().getString("mVid");
			title = getArguments().getString("title");
			url = getArguments().getString("url");
			// mLiveInfo is restored only if an earlier successful load stored it in the arguments;
			// otherwise the static value from the last loaded instance remains.
			if (getArguments().containsKey("mLiveInfo")) {
				mLiveInfo = (LiveInfo) getArguments().getSerializable("mLiveInfo");
			}
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		// Inflated without attaching, because the root is returned and the tab host view is placed
		// inside it below.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.class_review_video_layout, container, false);

		ViewGroup view2 = (ViewGroup) super.onCreateContentView(inflater, container);

		// move the video area into the tab content area
		ViewGroup videoContent = (ViewGroup) view.findViewById(R.id.video_content);
		ViewGroup contentParent = (ViewGroup) videoContent.getParent();
		// The video area must leave its current parent first, since a view that already has a
		// parent cannot be added to another.
		contentParent.removeView(videoContent);

		ViewGroup targetParent = (ViewGroup) view2.findViewById(R.id.tabcontent_parent);
		targetParent.addView(videoContent);

		// Index 0 makes the tab host the first child of the review layout, ahead of what is left
		// of the inflated content.
		view.addView(view2, 0);

		return view;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		setTitle(title);
		initLiveInfo();

	}

	/**
	 * Static, so MaterialHuiguFragment can read it when requesting pages; every new instance
	 * overwrites it.
	 */
	private static String mVid;

	private void initLiveInfo() {

		WebService.getInsance(getActivity()).getLiveInfoByVid(
				new ObjectRequest<LiveInfo, QXResponse<LiveInfo>>() {

					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<LiveInfo> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						LiveInfo result = response.getResult();
						Log.d("kk", response == null ? "null" : "not null");
						// A null result adds no tabs and leaves the loading dialog dismissed with
						// nothing shown in the tab area.
						if (result != null) {
							mLiveInfo = result;
							if (getArguments() != null) {
								getArguments().putSerializable("mLiveInfo", result);
							}
							initTab();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						Log.d("kk", String.valueOf(error.getMessage()));
						EXToastUtils.getInstance(getActivity()).show(error.getMessage());
					}
				}, mVid);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity()) && mReviewFragment != null
				&& !mReviewFragment.isDetached()) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(mReviewFragment)
					.commitAllowingStateLoss();
		}
	}

	private void initTab() {

		// Tab tags are the keys for setCurrentTabByTag, so "white" below has to match this first
		// tag.
		addTab("white", ResUtils.getString(R.string.Classroom_focus), R.drawable.icon_class_baiban,
				WhiteBlankFragment.class);
		addTab("subject", getString(R.string.exercises_statistics), R.drawable.icon_class_zuoye,
				SubjectTongjiFragment.class);

		addTab("marteria", getString(R.string.classroom_resources), R.drawable.icon_class_jiangyi,
				MaterialHuiguFragment.class);

		setCurrentTabByTag("white");

	}

	public static class WhiteBlankFragment extends PublishedPagerFragment {

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		/**
		 * Reads the static mLiveInfo when the tab is created, which is why initTab runs only after
		 * it is set.
		 */
		public WhiteBlankFragment() {
			super(mLiveInfo);
		}
	}

	public static class SubjectTongjiFragment extends WebViewFragment {

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		public SubjectTongjiFragment() {
			super(url);
		}

		@Override
		public String getTitle(Context context) {
			return getString(R.string.statistical_exercises);
		}
	}

	public static class MaterialHuiguFragment extends KnowledgePPTFragment {

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		public String getTitle(Context context) {
			return getString(R.string.resource_review);
		}

		/**
		 * Material pages for the static mVid are requested by page number, sent as text, e.g. page
		 * 2 as "2".
		 */
		@Override
		protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
			WebService.getInsance(getActivity()).getVclassUsedMaterials(request, mVid, pagination.getPageNo() + "");
		}
	}
}
