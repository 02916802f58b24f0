/*
 * Builds a teacher's personal space screen: a profile header, a follow or edit-introduction
 * control, and a grid of up to four content sections (live videos, micro-lessons, handouts,
 * uploaded exercises). onActivityPrepared starts two independent paths: one loads the profile into
 * the header, and one runs a chain of four list requests in fixed order (live infos, then weike,
 * then jiangyi, then subjects) before initItem adds the grid rows. The outer grid adapter builds a
 * small inner list adapter for each section, showing at most three entries. Clicking an entry or
 * the "more" link opens other fragments, chosen by the item type, the viewer's user type, and
 * whether the viewer owns the space.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.TeacherSpace;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.RefreshGridView;
import com.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for both header controls; onClick tells them apart by comparing the clicked view
 * with guanzhuLayout and assessLayout.
 */
public class NotableTeacherFragment extends BaseFragment  implements View.OnClickListener{

	private CircleImageView teacherImage;
	private RefreshGridView grid_view;
	private TextView teacherName;
    private ScrollView mScrollView;
	private TextView schoolName;
	private TextView subjectName;
	private TextView guanzhuTypeText;
	private LinearLayout teacher_space_layout;
	private LinearLayout guanzhuLayout;
	private LinearLayout assessLayout;
	private ImageView guanzhuImage;
	private TextView jianJie;

	/**
	 * Profile returned by getTeacherSpaceInfo; it stays null until that response arrives, and the
	 * grid adapter fills no rows while it is null.
	 */
	private TeacherSpace teachers;
	/**
	 * Logged-in user's uid, read in onActivityPrepared; comparing it with teacherId decides
	 * between owner and visitor behaviour throughout the class.
	 */
	private long mUid;

	/**
	 * Whose space is shown; it is sent as a string in every request and used when building the
	 * URLs and fragments that are opened.
	 */
	private long teacherId;
	/**
	 * The four section lists are filled by the request chain and read by initItem and the grid
	 * adapter; a failed request leaves its list as it was, which is null on the first load.
	 */
	private List<LiveInfo> mLiveInfos;
	private List<PushSubject> mSubjects;
	private List<Material> mWeikeMaterials;
	private List<Material> mJYMaterials;

	/**
	 * Outer grid adapter; it holds one NotableItemData per section that initItem added.
	 */
	private TeacherSpaceAdapter mAdapter;

	/**
	 * Only its current page number is sent with each list request; nothing shown here moves it to
	 * another page.
	 */
	private Pagination pager = new Pagination();
	
	private final static int WEIKE = 1;
	private final static int JY = 2;

	/**
	 * teacherId is passed in here and never changed, so the fragment shows one teacher for its
	 * whole life.
	 */
	public NotableTeacherFragment(long teacherId) {
		this.teacherId = teacherId;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.teacher_space_layout, container,false);
		grid_view = (RefreshGridView) rootView.findViewById(R.id.grid_view);
		teacherImage = (CircleImageView) rootView.findViewById(R.id.teacher_image);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        teacherName = (TextView) rootView.findViewById(R.id.teacher_name);
        teacher_space_layout = (LinearLayout) rootView.findViewById(R.id.teacher_space_layout);
        schoolName = (TextView) rootView.findViewById(R.id.school_name);
        subjectName = (TextView) rootView.findViewById(R.id.subject_name);
        guanzhuLayout = (LinearLayout) rootView.findViewById(R.id.guanzhuLayout);
        assessLayout = (LinearLayout) rootView.findViewById(R.id.assessLayout);
		guanzhuImage = (ImageView) rootView.findViewById(R.id.guanzhuImage);
		guanzhuTypeText = (TextView) rootView.findViewById(R.id.guanzhuTypeText);
        guanzhuLayout.setOnClickListener(this);
        assessLayout.setOnClickListener(this);
        // Both header controls start hidden; onActivityPrepared shows exactly one of them once the
        // viewer's uid is known.
        guanzhuLayout.setVisibility(View.GONE);
        assessLayout.setVisibility(View.GONE);
		jianJie = (TextView) rootView.findViewById(R.id.jianJie);
		return rootView;
	}

	/**
	 * Reads the viewer uid, starts the content chain, chooses which header control is visible,
	 * asks for follow status for visitors, and loads the profile. The follow request, the profile
	 * request and the content chain run independently, so their callbacks may arrive in any order.
	 */
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mUid = App.getInstance(getActivity()).getLoginUsers().getColUid();
		// initData reads teacherId and the pager but not the adapter, so it can start before
		// mAdapter exists. The chain reaches initItem only after four network replies, which
		// arrive after the adapter is created further down.
		initData();

        // A visitor (teacherId different from mUid) gets the follow control. The owner gets the
        // edit-introduction control instead, so exactly one of the two is visible.
        if (teacherId != mUid){
            guanzhuLayout.setVisibility(View.VISIBLE);
        }else {
            guanzhuLayout.setVisibility(View.GONE);
        }
        if (mUid == teacherId){
            assessLayout.setVisibility(View.VISIBLE);
        }else {
            assessLayout.setVisibility(View.GONE);
        }

		mAdapter = new TeacherSpaceAdapter();
		grid_view.setAdapter(mAdapter);
			// Follow status is only asked for when viewing someone else's space; the owner's
			// header has no follow control to update.
			if (App.getInstance(getActivity()).getLoginUsers().getColUid() != teacherId ) {
				WebService.getInsance(getActivity()).isFollow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						// The label text set here is what onClick later reads to choose between
						// follow and unfollow.
						if (response.getResult()) {
							guanzhuImage.setImageResource(R.drawable.icon_has_guanzhu);
							guanzhuTypeText.setText("已收藏");
						} else {
							guanzhuImage.setImageResource(R.drawable.icon_no_guanzhu);
							guanzhuTypeText.setText("点击收藏");
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						ToastUtils.getInstance(getActivity()).show("获取老师信息错误");
					}
				}, mUid+"", teacherId+"");
			}


        // Loads the profile for the header. The loading dialog opens when the request starts and
        // closes on both success and error.
        WebService.getInsance(getActivity()).getTeacherSpaceInfo(new ObjectRequest<TeacherSpace, QXResponse<TeacherSpace>>(){

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
				dismissLoadingDialog();
				ToastUtils.getInstance(getActivity()).show("获取老师信息错误");
				Log.d("kk", "teacherId:" + teacherId);
            }

            @Override
            public void onResponse(QXResponse<TeacherSpace> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The space layout is made visible on every successful reply, including one with a
                // null result; header fields are only filled when the result is non-null.
                teacher_space_layout.setVisibility(View.VISIBLE);
                if (response.getResult() != null){
                    // Stores the profile so the grid adapter, which checks teachers before filling
                    // rows, and the click handlers can read its uid and lists. An intro that is
                    // null or empty shows a placeholder that depends on whether the viewer owns
                    // the space.
                    teachers = response.getResult();
                    
                    //个人简介
                    if(teachers.getIntroduction() == null || "".equals(teachers.getIntroduction())){
						
                    	if(mUid == teacherId){ jianJie.setText("   老师您还没有编辑个人简介 , 请先编辑简介!    "); }
                    	else{ jianJie.setText("   该老师很忙 , 还没有编辑个人简介。。。  "); }
					}
                    else{
                    	jianJie.setText(teachers.getIntroduction());
					}
                    
                    // Avatar, name, school and course are only set when the profile has a user.
                    // Without one, these views keep their layout defaults.
                    if(teachers.getUser() != null){
						App.getInstance(getActivity()).getBitmapUtils().display(teacherImage,teachers.getUser().getAvatar());
						teacherName.setText(teachers.getUser().getName());
						if(teachers.getSchool()!= null){
							// A school whose toString trims to empty is hidden, the same as a
							// missing school; otherwise its name is shown.
							if(teachers.getSchool().toString().trim().equals("")){schoolName.setVisibility(View.GONE);}
							else{schoolName.setText(teachers.getSchool().getName());}
						}else {schoolName.setVisibility(View.GONE);}
						if(teachers.getCourse() != null) { subjectName.setText(teachers.getCourse().getColCourse()); }
					}
					
					// Scrolls back to the top after the header text has changed. It is passed
					// through post instead of running directly inside the response callback.
					post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0,0);
                        }
                    });
                }
            }
        }, teacherId+"");
    }

	/**
	 * Adds one grid row for each non-null list, always in the order video, weike, subject, ppt. An
	 * empty but non-null list still gets a row, which the adapter shows with its no-data text.
	 */
	private void initItem() {
		if(mLiveInfos != null){
			mAdapter.add(new NotableItemData<LiveInfo>(mLiveInfos, NotableItemData.TYPE_VIDEO));
		}
		if(mWeikeMaterials != null){
			mAdapter.add(new NotableItemData<Material>(mWeikeMaterials, NotableItemData.TYPE_WEIKE));
		}
		if(mSubjects != null){
			mAdapter.add(new NotableItemData<PushSubject>(mSubjects, NotableItemData.TYPE_SUBJECT));
		}
		if(mJYMaterials != null){
			mAdapter.add(new NotableItemData<Material>(mJYMaterials, NotableItemData.TYPE_PPT));
		}
	}

	/**
	 * First step of the content chain. Each step calls the next from both onResponse and
	 * onErrorResponse, so one failed request still lets the later sections load and initItem run.
	 */
	private void initData() {
		WebService.getInsance(App.getContext()).getLiveInfoByUid(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Log.e("kk", "shipin" + error.toString());
				initWeike();
			}

			@Override
			public void onResponse(QXResponse<List<LiveInfo>> response) {
				super.onResponse(response);
				// The result may be null; initItem then leaves out the video row.
				mLiveInfos = response.getResult();
				initWeike();
				Log.d("kk", "liveinfo:" + (mLiveInfos == null ? 0 : mLiveInfos.size()));
			}
		}, teacherId + "", pager.getPageNo() + "");
		Log.e("wangpengfei", "uid:" + mUid);
	}

	/**
	 * Second step: asks for the teacher's materials of kind "weike", then always moves on to
	 * initJiangYi.
	 */
	public void initWeike() {

		WebService.getInsance(App.getContext()).getMaterialsByUid(new ObjectRequest<Material, QXResponse<List<Material>>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Log.e("kk", "weike" + error.toString());
				initJiangYi();
			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<List<Material>> response) {
				super.onResponse(response);
				mWeikeMaterials = response.getResult();
				initJiangYi();
				Log.d("kk", "weike" + (mWeikeMaterials == null ? 0 : mWeikeMaterials.size()));
			}
		}, teacherId + "", "weike", pager.getPageNo() + "");
	}

	/**
	 * Third step: the same materials request with kind "jiangyi"; its list becomes the handout
	 * (TYPE_PPT) row.
	 */
	public void initJiangYi() {

		WebService.getInsance(App.getContext()).getMaterialsByUid(new ObjectRequest<Material, QXResponse<List<Material>>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				initXiTi();
				Log.e("kk", "jiangyi" + error.toString());

			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<List<Material>> response) {
				super.onResponse(response);
				mJYMaterials = response.getResult();
				initXiTi();
				Log.d("kk", "jiangyi" + (mJYMaterials == null ? 0 : mJYMaterials.size()));

			}
		}, teacherId + "", "jiangyi", pager.getPageNo() + "");
	}

	/**
	 * Last step: loads the teacher's uploaded subjects. Both callbacks end by calling initItem,
	 * which builds the grid from whatever the four steps stored.
	 */
	public void initXiTi() {
		WebService.getInsance(App.getContext()).getUserSubjectsByUid(new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Log.e("kk", "Subject" + error.toString());
				// Runs initItem even on failure, so the sections that did load still appear.
				initItem();
			}

			@Override
			public void onResponse(QXResponse<List<PushSubject>> response) {
				super.onResponse(response);
				mSubjects = response.getResult();
				initItem();
				Log.d("kk", "subjects" + (mSubjects == null ? 0 : mSubjects.size()));

			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}
		}, teacherId + "", pager.getPageNo() + "");

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}


	// get title string for this fragment,used by ActionBar(on the view of the fragment)
	@Override
	public String getTitle(Context context) {
		return "个人空间";
	}


    /**
     * The follow control toggles follow state by comparing the current label with the followed
     * text, so the label must always match the last known state. The edit control opens the
     * introduction dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == guanzhuLayout){
			if (guanzhuTypeText.getText().toString().equals("已收藏")){
				WebService.getInsance(getActivity()).unFollow(new ObjectRequest<Boolean, QXResponse<Boolean>>(){
					
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						// The label and icon are only reset when the server confirms; on error
						// only the loading dialog closes and the state stays unchanged.
						if (response.getResult()){
							guanzhuImage.setImageResource(R.drawable.icon_no_guanzhu);
							guanzhuTypeText.setText("点击收藏");
							ToastUtils.getInstance(getActivity()).show("取消收藏成功");
						}

					}
				}, mUid + "", teacherId+"");
			}else {
				WebService.getInsance(getActivity()).follow(new ObjectRequest<Boolean, QXResponse<Boolean>>(){
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						// A false result shows a failure toast; a network error just closes the
						// loading dialog without a toast.
						if (response.getResult()){
							guanzhuImage.setImageResource(R.drawable.icon_has_guanzhu);
							guanzhuTypeText.setText("已收藏");
						}else {
							ToastUtils.getInstance(getActivity()).show("收藏失败");
						}

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
                        dismissLoadingDialog();

					}
				}, mUid + "", teacherId+"");
			}
        }else if (v == assessLayout){
			showChangeNameDialog();
		}
    }
	/**
	 * Shows a text-input dialog for the owner's introduction. It is only built while the host
	 * activity exists, is not dead, and the fragment still has a view, so it is never attached to
	 * a finished activity.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showChangeNameDialog() {
		if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getView() != null) {
			final AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			final EditText editMessage = (EditText) view.findViewById(R.id.edit_message);
			TextView editSure = (TextView) view.findViewById(R.id.edit_sure);
			TextView editCancel = (TextView) view.findViewById(R.id.edit_cancel);

			title.setText("请输入您的简介 :");
			editMessage.setInputType(InputType.TYPE_CLASS_TEXT);

			editCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			editSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String message = editMessage.getText().toString();
					// An empty message keeps the dialog open and shows a toast; only non-empty
					// text is sent.
					if ("".equals(message)) {
						ToastUtils.getInstance(getActivity()).show("请输入简介");
					} else {
						// The dialog closes and the keyboard is hidden before the request starts,
						// so the loading dialog is not covered by the edit dialog.
						alertDialog.dismiss();
						Utils.closeSoftKeyboard(getActivity());
						WebService.getInsance(getActivity()).modifyIntroduction(new ObjectRequest<Boolean, QXResponse<Boolean>>(){

							@Override
							public void onRequestStart() {
								super.onRequestStart();
								showLoadingDialog();
							}

							@Override
							public void onResponse(QXResponse<Boolean> response) {
								super.onResponse(response);
								dismissLoadingDialog();
								if (response.getResult()){
									// The introduction on screen changes only after the server
									// reports success, so the view never shows text that was not
									// saved.
									jianJie.setText(message);
								}else {
									ToastUtils.getInstance(getActivity()).show("上传简介错误");
								}

							}

							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								dismissLoadingDialog();
								ToastUtils.getInstance(getActivity()).show("上传简介错误");
							}
						}, teacherId+"" , message);
					}
				}
			});
			alertDialog.setView(view);
			alertDialog.show();
		}
	}

    /**
	 * 删除素材的时候需要刷新
	 */
	private void refreshData() {
		// Clears the grid rows before rerunning the chain so that initItem does not add the
		// sections twice. Lists whose request fails keep their previous contents.
		mAdapter.clear();
		initData();
	}

	/**
	 * 条目数据封装
	 * 
	 */
	private class NotableItemData<E> {
		/**
		 * Values are shared by the grid rows, the list entries and the click handlers. Keep all
		 * four distinct.
		 */
		private static final int TYPE_VIDEO = 2;
		private static final int TYPE_WEIKE = 1;
		private static final int TYPE_PPT = 0;
		private static final int TYPE_SUBJECT = 3;
		/**
		 * Holds the whole section list; the grid adapter reads the section lists from the fragment
		 * fields, so this class mainly carries the type.
		 */
		private List<E> data;
		private int type;

		public NotableItemData(List<E> data, int type) {
			this.data = data;
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	/**
	 * One entry of a section's inner list: the model object plus the NotableItemData type
	 * constant, which tells the inner adapter and the click handler how to cast getE.
	 */
	private class ListViewItemData<E> {
		private E e;
		private int type;

		public ListViewItemData(E e, int type) {
			this.e = e;
			this.type = type;
		}

		public E getE() {
			return e;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Each grid row is one section. getView sets the header, fills an inner list with up to three
	 * entries, and wires the entry and "more" clicks for that section type.
	 */
	private class TeacherSpaceAdapter extends EXBaseAdapter<NotableItemData> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates the row and caches its views in a ViewHolder only when no recycled view is
			// given; recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_space_grid_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();

				holder.spaceImage = (ImageView) convertView.findViewById(R.id.spaceImage);
				holder.spaceColumn = (TextView) convertView.findViewById(R.id.spaceColumn);
				holder.more = (TextView) convertView.findViewById(R.id.more);
				holder.listView = (ListView) convertView.findViewById(R.id.list_view);
				holder.ifHasData = (TextView) convertView.findViewById(R.id.ifHasData);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Rows are only filled once the profile has loaded, because the click handlers below
			// read teachers' uid and lists.
			if (teachers != null) {
				// A new inner adapter for each getView call keeps a recycled row from keeping
				// entries from an earlier section.
				final ListItemAdapter listItemAdapter = new ListItemAdapter();
				holder.listView.setAdapter(listItemAdapter);
				
				holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The type of the clicked entry, not of the row, picks what opens; each
						// entry's type matches its section type.
						ListViewItemData item = listItemAdapter.getItem(position);
						if (item.getType() == NotableItemData.TYPE_VIDEO) {
							LiveInfo liveInfo = (LiveInfo) item.getE();
							startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + liveInfo.getId()));

						} else if (item.getType() == NotableItemData.TYPE_WEIKE) {
							Material material = (Material) item.getE();
							if(material.getType() == Material.TYPE_ATTACHEMENT_WEIKE){
								// Example URL: userId 7, id 42, viewer uid 9 gives VALDAVIO_PC +
								// "/material/show/7/42/9?type=2&fid=42". Only TYPE_JIAOFU uses
								// type=3.
								startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()+ "?type=2&fid=" +material.getId()));
								
							}else if(material.getType()==Material.TYPE_JIAOFU){
								startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()+ "?type=3&fid=" +material.getId()));
							}else{
								startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()+ "?type=2&fid=" +material.getId()));
							}

						} else if (item.getType() == NotableItemData.TYPE_SUBJECT) {
							PushSubject pushSubject = (PushSubject) item.getE();
							ArrayList<PushSubject> pushSubjects= new ArrayList<>();
							pushSubjects.add(pushSubject);
							// Both teacher branches open a selectable exercise view of this single
							// subject; any other user type gets a non-selectable one. Which
							// teacher branch runs only changes the log line.
							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid != teachers.getUid()) {
								startFragment(new NotableTeacherSubjectsFragment(pushSubjects, teacherId) {
									@Override
									protected boolean selectAble() {
										return true;
									}
								});
								Log.d("kk", "非老师mUid" + mUid);

							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid == teachers.getUid()) {
								startFragment(new NotableTeacherSubjectsFragment(pushSubjects, teacherId) {
									@Override
									protected boolean selectAble() {
										return true;
									}
								});
								Log.d("kk", "老师本人mUid" + mUid);
							}else {
								startFragment(new NotableTeacherSubjectsFragment(pushSubjects, teacherId) {
									@Override
									protected boolean selectAble() {
										return false;
									}
								});
								Log.d("kk", "学生mUid" + mUid);
							}

						} else if (item.getType() == NotableItemData.TYPE_PPT) {
							Material material = (Material) item.getE();
							startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));

						}
					}
				});

				// Each section follows the same pattern: an empty or null list shows ifHasData and
				// hides the list and "more"; otherwise the list is shown.
				if (getItem(position).getType() == NotableItemData.TYPE_VIDEO) {
					holder.spaceColumn.setText("视频开课");
					holder.spaceImage.setImageResource(R.drawable.new_icon_video_class);
					if (mLiveInfos == null || mLiveInfos.size() == 0) {
						holder.ifHasData.setVisibility(View.VISIBLE);
						holder.listView.setVisibility(View.GONE);
						holder.more.setVisibility(View.GONE);

					} else {
						holder.ifHasData.setVisibility(View.GONE);
						holder.listView.setVisibility(View.VISIBLE);
						// Only the first three entries are listed. With 5 live infos, indices 0, 1
						// and 2 are added; with 2, the loop adds both. "more" is visible in both
						// cases.
						if (mLiveInfos.size() > 3) {
							listItemAdapter.add(new ListViewItemData<LiveInfo>(mLiveInfos.get(0), NotableItemData.TYPE_VIDEO));
							listItemAdapter.add(new ListViewItemData<LiveInfo>(mLiveInfos.get(1), NotableItemData.TYPE_VIDEO));
							listItemAdapter.add(new ListViewItemData<LiveInfo>(mLiveInfos.get(2), NotableItemData.TYPE_VIDEO));
							holder.more.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < mLiveInfos.size(); i++) {
								listItemAdapter.add(new ListViewItemData<LiveInfo>(mLiveInfos.get(i), NotableItemData.TYPE_VIDEO));
							}
							holder.more.setVisibility(View.VISIBLE);

						}
					}

				} else if (getItem(position).getType() == NotableItemData.TYPE_PPT) {// PPT教复
					holder.spaceColumn.setText("讲义");
					holder.spaceImage.setImageResource(R.drawable.new_icon_video_ppt_teacher);
					if (mJYMaterials == null || mJYMaterials.size() == 0) {
						holder.ifHasData.setVisibility(View.VISIBLE);
						holder.listView.setVisibility(View.GONE);
						holder.more.setVisibility(View.GONE);
					} else {
						holder.ifHasData.setVisibility(View.GONE);
						holder.listView.setVisibility(View.VISIBLE);
						if (mJYMaterials.size() > 3) {
							listItemAdapter.add(new ListViewItemData<Material>(mJYMaterials.get(0), NotableItemData.TYPE_PPT));
							listItemAdapter.add(new ListViewItemData<Material>(mJYMaterials.get(1), NotableItemData.TYPE_PPT));
							listItemAdapter.add(new ListViewItemData<Material>(mJYMaterials.get(2), NotableItemData.TYPE_PPT));
							holder.more.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < mJYMaterials.size(); i++) {
								listItemAdapter.add(new ListViewItemData<Material>(mJYMaterials.get(i), NotableItemData.TYPE_PPT));
							}
							holder.more.setVisibility(View.VISIBLE);

						}
					}

				} else if (getItem(position).getType() == NotableItemData.TYPE_WEIKE) {// 微课
					holder.spaceColumn.setText("微课");
					holder.spaceImage.setImageResource(R.drawable.icon_record_weike);
					if (mWeikeMaterials == null || mWeikeMaterials.size() == 0) {
						holder.ifHasData.setVisibility(View.VISIBLE);
						holder.listView.setVisibility(View.GONE);
						holder.more.setVisibility(View.GONE);
					} else {
						holder.ifHasData.setVisibility(View.GONE);
						holder.listView.setVisibility(View.VISIBLE);
						if (mWeikeMaterials.size() > 3) {
							listItemAdapter.add(new ListViewItemData<Material>(mWeikeMaterials.get(0), NotableItemData.TYPE_WEIKE));
							listItemAdapter.add(new ListViewItemData<Material>(mWeikeMaterials.get(1), NotableItemData.TYPE_WEIKE));
							listItemAdapter.add(new ListViewItemData<Material>(mWeikeMaterials.get(2), NotableItemData.TYPE_WEIKE));
							holder.more.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < mWeikeMaterials.size(); i++) {
								listItemAdapter.add(new ListViewItemData<Material>(mWeikeMaterials.get(i), NotableItemData.TYPE_WEIKE));
							}
							holder.more.setVisibility(View.VISIBLE);

						}
					}

				} else if (getItem(position).getType() == NotableItemData.TYPE_SUBJECT) {// 习题
					holder.spaceColumn.setText("上传的习题");
					holder.spaceImage.setImageResource(R.drawable.icon_subject_teacher);
					if (mSubjects == null || mSubjects.size() == 0) {
						holder.ifHasData.setVisibility(View.VISIBLE);
						holder.listView.setVisibility(View.GONE);
						holder.more.setVisibility(View.GONE);
					} else {
						holder.ifHasData.setVisibility(View.GONE);
						holder.listView.setVisibility(View.VISIBLE);
						if (mSubjects.size() > 3) {
							listItemAdapter.add(new ListViewItemData<PushSubject>(mSubjects.get(0), NotableItemData.TYPE_SUBJECT));
							listItemAdapter.add(new ListViewItemData<PushSubject>(mSubjects.get(1), NotableItemData.TYPE_SUBJECT));
							listItemAdapter.add(new ListViewItemData<PushSubject>(mSubjects.get(2), NotableItemData.TYPE_SUBJECT));
							holder.more.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < mSubjects.size(); i++) {
								listItemAdapter.add(new ListViewItemData<PushSubject>(mSubjects.get(i), NotableItemData.TYPE_SUBJECT));

							}
							holder.more.setVisibility(View.VISIBLE);
 						}

					}

				}
				
				// The listener reads getItem(position) when clicked rather than when bound, so it
				// follows the section in that grid position at click time.
				holder.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For each section, the viewer's user type ("TEAC" or "STUD") and whether
						// mUid equals the profile uid choose the target fragment. Owner targets
						// take a hasDeleted callback that reloads the grid through refreshData
						// after a deletion.
						if (getItem(position).getType() == NotableItemData.TYPE_SUBJECT) {
							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid != teachers.getUid()) {
								startFragment(new NotableTeacherSubjectsFragment(teachers.getPushSubjects(), teacherId) {
									@Override
									protected boolean selectAble() {
										return true;
									}
								});
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && mUid != teachers.getUid()) {
								startFragment(new NotableTeacherSubjectsFragment(teachers.getPushSubjects(), teacherId) {
									@Override
									protected boolean selectAble() {
										return false;
									}
								});
							} else if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid == teachers.getUid()){//修改老师本人
								// Owner editing view of the uploaded exercises; a reported
								// deletion refreshes every section of this page.
								startFragment(new NotableTeacherSubjectsPersonSpaceFragment(teachers.getPushSubjects(), teacherId, true){
									@Override
									public void hasDeleted(Boolean ISDELETED) {
										if (ISDELETED){
											refreshData();
										}
									}
								});
							}
						} else if (getItem(position).getType() == NotableItemData.TYPE_PPT) {

							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid != teachers.getUid()) {
								startFragment(new TeacherMaterialFragment(teachers.getJiaofu(),2,teacherId+""){
								});
								Log.d("kk", "laoshi");
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && mUid != teachers.getUid()) {// 同学观看其他老师的版本
								startFragment(new TeacherMaterialFragment(teachers.getJiaofu(),2,teacherId+""){
								});
								Log.d("kk", "xuesheng");
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid == teachers.getUid()) {// 本人
								startFragment(new TeacherMaterialPersonSpaceFragment(teacherId+"", true, 2){
									@Override
									public void hasDeleted(Boolean ISDELETED) {
										if (ISDELETED){
										   refreshData();
										}
									}
								});
								Log.d("kk", "本人");
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && mUid != teachers.getUid()) {
								startFragment(new TeacherMaterialFragment(teachers.getJiaofu(),2){
								});
							} else {
								startFragment(new NotableTeacherPPTFragment(teachers.getJiaofu()));
							}
						} else if (getItem(position).getType() == NotableItemData.TYPE_VIDEO) {
							teachers.getLiveInfos();
							// Only a teacher viewing their own space opens the video list with
							// true. Every other viewer gets false; both versions refresh this page
							// when a deletion is reported.
							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid == teachers.getUid()) {
								startFragment(new PersonnalNewVideoFragment(teacherId+"", true){
									@Override
									public void hasDeleted(Boolean ISDELETED) {
										if (ISDELETED){
											refreshData();
										}
									}
								});
							} else {
								startFragment(new PersonnalNewVideoFragment(teacherId+"", false){
									@Override
									public void hasDeleted(Boolean ISDELETED) {
										if (ISDELETED){
											refreshData();
										}
									}
								});
							}
						} else if (getItem(position).getType() == NotableItemData.TYPE_WEIKE) {// 微课

							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid != teachers.getUid()) {
								startFragment(new TeacherMaterialFragment(teachers.getWeike(),1,teacherId+""));
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && mUid == teachers.getUid()) {
								startFragment(new TeacherMaterialPersonSpaceFragment(teacherId+"", true, 1){
									@Override
									public void hasDeleted(Boolean ISDELETED) {
										if (ISDELETED){
											refreshData();
										}
									}
								});
							} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && mUid != teachers.getUid()) {
								startFragment(new TeacherMaterialFragment(teachers.getWeike(),1,teacherId+""));
							} else {
								startFragment(new NotableTeacherPPTFragment(teachers.getWeike()));
							}
						}
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			private ImageView spaceImage;
			private TextView spaceColumn;
			private TextView more;
			private ListView listView;
			private TextView ifHasData;
		}

	}

	/**
	 * Renders one entry of a section's inner list: an icon chosen by type and a title taken from
	 * the model object.
	 */
	private class ListItemAdapter extends EXBaseAdapter<ListViewItemData> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_grid_item_listview_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.spaceItemImage);
				holder.title = (TextView) convertView.findViewById(R.id.spaceItemName);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// The type decides both the icon and the cast. Videos show getTitle, both material
			// kinds show getName, and subjects show getTypeName.
			ListViewItemData item = getItem(position);
			if (item.getType() == NotableItemData.TYPE_VIDEO) {
				holder.image.setImageResource(R.drawable.icon_video_class_teacher);
				LiveInfo liveInfo = (LiveInfo) item.getE();
				holder.title.setText(liveInfo.getTitle());

			} else if (item.getType() == NotableItemData.TYPE_PPT) {
				holder.image.setImageResource(R.drawable.icon_ppt_teacher);
				Material material = (Material) item.getE();
				holder.title.setText(material.getName());

			} else if (item.getType() == NotableItemData.TYPE_SUBJECT) {
				holder.image.setImageResource(R.drawable.icon_subject_teacher_item);
				PushSubject pushSubject = (PushSubject) item.getE();
				holder.title.setText(pushSubject.getTypeName());

			} else if (item.getType() == NotableItemData.TYPE_WEIKE) {
				holder.image.setImageResource(R.drawable.icon_weike_teacher);
				Material material = (Material) item.getE();
				holder.title.setText(material.getName());

			}
			return convertView;

		}

		/**
		 * Caches the icon and title views so that recycled entries skip findViewById.
		 */
		private class ViewHolder {
			private ImageView image;
			private TextView title;
		}
	}
}
