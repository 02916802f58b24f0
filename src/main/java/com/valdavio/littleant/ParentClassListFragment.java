/*
 * Lists virtual classes for a parent and, on a tap, opens a two-page pager for that class: a web
 * page of classroom exercise results and a lecture review page, both keyed by the student id and
 * the class vid. The pager's setup writes the like button and the guide shape into this fragment's
 * fields, and showGuideView then reads them. For a class with no finish time, the like button is
 * shown, a one-time guide points at it, and tapping it sends a like request and toasts the result.
 * A preference flag records that the guide was seen.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.valdavio.littleant.guide.GuideView;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.valdavio.littleant.utils.ToastUtils;

public class ParentClassListFragment extends VClassListFragment {

	/**
	 * Holds the pager's like image once the pager is prepared; showGuideView uses it as the
	 * guide's target.
	 */
	private ImageView imZan;
	/**
	 * Non-null only while the guide is up; each dismiss path hides it, clears this field and sets
	 * the seen flag.
	 */
	private GuideView guideView;
	/**
	 * Set only by the two-argument constructor and placed in both page requests of the pager.
	 */
	private Long studentId;
	private GuideView.MyShape myShape;
	private SharePreferencesUtils sp;

	public ParentClassListFragment(int type) {
		super(type);
	}

	public ParentClassListFragment(int type, Long studentId) {
		super(type, studentId);
		this.studentId = studentId;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Captured by the anonymous pager and its pages, so the class is fixed at tap time.
		final VirtualClass clazz = mAdapter.getItem(position);

		startFragment(new PagerFragment() {

			@Override
			public String getTitle(Context context) {
				return context.getString(R.string.classroom_situation);
			}

			@Override
			public void onPagerPrepared(Bundle savedInstanceState) {
				// For student 7 and vid 12, the page loads ANT_SERVICE_ROOT plus
				// /edu/subject_result_web?uid=7&vid=12.
				addFragment(new WebViewFragment(App.ANT_SERVICE_ROOT
						+ "/edu/subject_result_web?uid=" + ParentClassListFragment.this.studentId + "&vid="
						+ clazz.getColVid()) {
					@Override
					public String getTitle(Context context) {
						return context.getString(R.string.classroom_exercises);
					}

					@Override
					protected boolean hasActionBar() {
						return false;
					}
				});
				addFragment(new HandoutNotesDetailFragment("" + clazz.getColVid(),ParentClassListFragment.this.studentId) {
					@Override
					protected boolean hasActionBar() {
						return false;
					}
					@Override
					public String getTitle(Context context) {
						return context.getString(com.valdavio.littleant.parent.R.string.lecture_review);
					}
				});
			}

			@Override
			protected boolean hasActionBar() {
				return true;
			}

			@Override
			protected void onActivityPrepared(Bundle savedInstanceState) {
				super.onActivityPrepared(savedInstanceState);
				// Tablets get a rectangular highlight and phones an ellipse; the shape is stored
				// on the outer fragment for showGuideView.
				if (App.isTablet(getActivity())) {
					myShape = GuideView.MyShape.RECTANGULAR;
				} else {
					myShape = GuideView.MyShape.ELLIPSE;
				}
				getRightLogo().setVisibility(View.GONE);
				imZan = zanImage;
				// A null finish time shows the like button and schedules the guide; otherwise the
				// button is hidden and no guide is attempted.
				if (clazz.getColFinishTime() == null) {
					zanImage.setVisibility(View.VISIBLE);
					// Posted so the guide runs after the button's visibility change has been laid
					// out.
					post(new Runnable() {
						@Override
						public void run() {	
							showGuide();
						}
					});
				} else {
					zanImage.setVisibility(View.GONE);
				}

				zanImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the login identity and the class vid as text; the loading dialog
						// opens on start and closes on both response and error.
						WebService
								.getInsance(getActivity())
								.vclassParentZanTeacher(
										new ObjectRequest<Boolean, QXResponse<Boolean>>() {

											@Override
											public void onRequestStart() {
												super.onRequestStart();
												showLoadingDialog();
											}

											@Override
											public void onResponse(
													QXResponse<Boolean> response) {
												super.onResponse(response);
												dismissLoadingDialog();
												// A true result shows the success toast and a false
												// one shows the failure toast.
												if (response.getResult()) {
													ToastUtils
															.getInstance(
																	getActivity())
															.show(getString(R.string.favor_success));
												} else {
													ToastUtils
															.getInstance(
																	getActivity())
															.show(getString(com.valdavio.littleant.parent.R.string.zan_failed));
												}
											}

											@Override
											public void onErrorResponse(
													VolleyError error) {
												super.onErrorResponse(error);
												dismissLoadingDialog();
												ToastUtils
														.getInstance(
																getActivity())
														.show(error.getMessage());
											}
										}, App.getInstance(getActivity())
												.getIdent(), clazz.getColVid()
												+ "");
					}
				});
			}
		});
	}

	// 点赞图片显示的时候，导航也显示出来
	private void showGuide() {
		// Shows the guide only while the seen flag for this screen is still false.
		sp = SharePreferencesUtils.getInstance(getActivity());
		boolean resulat = sp.getBoolean("yindaoyedongtai", "ketangqingkuang");
		if (!resulat) {
			showGuideView();
		}
	}

	private void showGuideView() {
		View rootView = LayoutInflater.from(getActivity()).inflate(
				com.valdavio.littleant.parent.R.layout.index_guide_layout, null);

		ImageView image = (ImageView) rootView.findViewById(touchvg.core.R.id.image);
		// Phones get a fixed guide image size by orientation: 400 by 280 in landscape, 770 by 770
		// otherwise. Tablets keep the layout's size.
		if (!App.isTablet(getActivity()) && isScreenChange()) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
			layoutParams.width = 400;
			layoutParams.height = 280;
			image.setLayoutParams(layoutParams);
		}
		if (!App.isTablet(getActivity()) && !isScreenChange()) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
			layoutParams.width = 770;
			layoutParams.height = 770;
			image.setLayoutParams(layoutParams);
		}
		guideView = GuideView.Builder.newInstance(getActivity())
				.setTargetView(imZan).setCustomGuideView(rootView)
				.setDirction(GuideView.Direction.TOP).setShape(myShape)
				.setBgColor(getResources().getColor(com.valdavio.littleant.parent.R.color.shadow))
				.setOnclickListener(new GuideView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						// Clicking the guide dismisses it for good by writing the seen flag.
						guideView.hide();
						guideView = null;
						// 写进配置文件
						SharePreferencesUtils.getInstance(getActivity()).put(
								"yindaoyedongtai", "ketangqingkuang", true);
					}
				}).build();

		guideView.show();
		Log.d("kk","上课show了");
	}

	// 屏幕翻转后隐藏掉显示有问题的部分
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation drops any showing guide and marks it seen, so it is not shown again.
		if (guideView != null) {
			guideView.hide();
			guideView = null;
			SharePreferencesUtils.getInstance(getActivity()).put(
					"yindaoyedongtai", "ketangqingkuang", true);
		}
	}

	@Override
	public boolean back() {
		// Back is consumed while a guide is still shown; hiding it clears the field.
		if (guideView != null) {
			guideView.hide();
			guideView = null;
			// 写进配置文件
			SharePreferencesUtils.getInstance(getActivity()).put(
					"yindaoyedongtai", "ketangqingkuang", true);
			return true;
		} else {
			return super.back();
		}

	}

	/**
	 * @return true 代表屏幕旋转90度，false代表屏幕正常显示未旋转
	 */
	public boolean isScreenChange() {
		// Only landscape yields true; portrait and any other orientation value yield false.
		Configuration mConfiguration = this.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

}
