/*
 * Lets the user pick a destination folder for files already chosen, then moves them there, or in
 * save mode copies them from a share into that folder. A breadcrumb row (ll_actionbar) holds one
 * CloudFileLinearLayout per folder level, each tagged with the CloudListFragment that lists that
 * level; tapping a directory pushes an entry and swaps its list into container_cloudMove, while
 * back() and breadcrumb taps pop entries. currentFile follows the folder on screen, stepping up
 * through getParent() on each pop, with a placeholder of id -1 standing for the root. Every
 * breadcrumb change runs onBindHeadView, which redraws the arrows and then managerPermission and
 * initPermission to reset canMove, the button look and the title. The bottom button finally sends
 * choiceId and currentFile's id to WebService.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CloudFileLinearLayout;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;
import com.utils.ExUploadImageUtils;

import java.sql.Timestamp;
import java.util.List;

public class CloudMoveFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Values for type: TYPE_GROUP lists children of currentGroupFile at the root level, TYPE_SELF
	 * and TYPE_SAVE list the user's root files, and TYPE_SAVE turns the move button into a save
	 * that copies shared files.
	 */
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_SELF = 2;
	public static final int TYPE_SAVE = 3;

	/**
	 * Stays -1 only if a constructor does not set it; no mode constant equals -1, so no mode
	 * branch would run.
	 */
	private int type = -1;

	private LinearLayout ll_actionbar;

	private TextView tv_move;
	private TextView tv_cancel;
	private View v_top;

	/**
	 * currentGroupFile is the starting folder and does not change; it feeds the root list request
	 * in group mode and the root breadcrumb label. currentFile below is the folder currently shown
	 * and is the move, save and mkdir target.
	 */
	private CloudFile currentGroupFile;
	private CloudFile currentFile;
	/**
	 * Comma-separated ids of the chosen files, sent unchanged to the move and save requests and
	 * split by parseChoiceId.
	 */
	private String choiceId;
	/**
	 * Logged-in user read when the fragment object is built; its colUid identifies the caller in
	 * the move and super-manager requests.
	 */
	private Users users = App.getInstance(getActivity()).getLoginUsers();
	// 是否已经移动了
	private boolean hasMove = false;
	// 是否可以移动
	private boolean canMove = true;

	/**
	 * Set only by a true isSuperManager response; when moving is not allowed, it keeps the
	 * new-folder action visible.
	 */
	private boolean isSuperManager = false;

	/**
	 * Only the five-argument constructor sets this; it names the share that save copies from, and
	 * stays null otherwise.
	 */
	private String shareId;

	/**
	 * Both constructors point currentFile at the same object as currentGroupFile, so until the
	 * user navigates, the target is the starting folder, or the root when it is null.
	 */
	public CloudMoveFragment(CloudFile correntFile,String choiceId,int type,List<CloudFilePermission> cloudFilePermission) {
		this.currentGroupFile = correntFile;
		this.currentFile = correntFile;
		this.choiceId = choiceId;
		this.type = type;
		this.cloudFilePermission = cloudFilePermission;
	}

	public CloudMoveFragment(CloudFile correntFile,String shareId,String choiceId,int type,List<CloudFilePermission> cloudFilePermission) {
		this.currentGroupFile = correntFile;
		this.currentFile = correntFile;
		this.choiceId = choiceId;
		this.shareId = shareId;
		this.type = type;
		this.cloudFilePermission = cloudFilePermission;
	}

	/**
	 * Replaced with the tapped folder's permissions each time a folder is entered.
	 */
	private List<CloudFilePermission> cloudFilePermission;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.cloud_move_flie_chat, null);
		ll_actionbar = (LinearLayout)root. findViewById(R.id.ll_actionbar);
		tv_move = (TextView)root. findViewById(R.id.tv_move);
		tv_cancel = (TextView)root.findViewById(R.id.tv_cancel);
		v_top = root.findViewById(R.id.v_top);

		tv_move.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		return root;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		setRightText("新建文件夹");

		setTitle("选择移动位置");
		getRightText().setOnClickListener(this);
		// Root breadcrumb entry; its tag keeps the root list fragment so a breadcrumb tap or back
		// can put it back in the container.
		CloudFileLinearLayout cloudFileLinearLayout = new CloudFileLinearLayout(getActivity(),currentGroupFile);
		if (currentGroupFile == null) {
			cloudFileLinearLayout.setCloudFileText("我的蚁盘");
		}else {
			cloudFileLinearLayout.setCloudFileText(currentGroupFile.getName());
		}
		
		ll_actionbar.addView(cloudFileLinearLayout);
		CloudListFragment fragment = new CloudListFragment();
		// commitAllowingStateLoss lets the swap go through even if the activity state has already
		// been saved.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_cloudMove,fragment).commitAllowingStateLoss();
		cloudFileLinearLayout.setTag(fragment);
		cloudFileLinearLayout.setOnClickListener(this);
		// With one entry this hides its arrow and runs managerPermission, which sets canMove for
		// the root level.
		onBindHeadView();

		// For TYPE_SELF the folder action is hidden here, but initPermission at the end sees
		// canMove true and sets it visible again; TYPE_SAVE needs nothing here because
		// initPermission handles its button.
		if (type == TYPE_SELF) {
			tv_move.setBackgroundResource(R.drawable.bg_btn_move_normal);
			tv_move.setTextColor(Color.parseColor("#ffffff"));
			canMove = true;
			getRightText().setVisibility(View.GONE);
		}else if (type == TYPE_GROUP) {
			canMove = true;
		}else if (type == TYPE_SAVE) {
		
		}
		initPermission();
	}

	@Override
	public boolean back() {
		// Pops one breadcrumb level and returns true; with only the root entry it changes nothing
		// and returns false.
		int childCount = ll_actionbar.getChildCount();
		boolean canClose = false;
		if (childCount > 1) {
			canClose = true;
			// The entry before the last one is the parent level; its stored list fragment goes
			// back into the container.
			CloudFileLinearLayout previousLayout = (CloudFileLinearLayout)ll_actionbar.getChildAt(childCount - 2);
			Object tag = previousLayout.getTag();
			if (tag instanceof CloudListFragment) {
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_cloudMove,(CloudListFragment) tag).commitAllowingStateLoss();
				// Refreshes the restored list once a move has succeeded, so it is not showing
				// stale contents.
				if (hasMove) {
					((CloudListFragment)tag).autoRefreshData();
				}
			}
			// Steps currentFile up one level; a folder without a parent becomes an id -1
			// placeholder, the root id. Example: root, A, B shown with currentFile B; back leaves
			// root, A with currentFile A.
			if (currentFile != null) {
				if (currentFile.getParent() != null) {
					currentFile = currentFile.getParent();
				}else {
					currentFile = new CloudFile();
					currentFile.setId(-1L);
				}
			}
			// The last entry is removed only after its parent's list is restored; onBindHeadView
			// then redraws arrows and permissions for the new depth.
			ll_actionbar.removeViewAt(childCount - 1);
			onBindHeadView();
		}
		return canClose;
	}

	@Override
	public void onClick(View v) {
		if (v == tv_move) {
			// Save mode skips the canMove check and always sends the request.
			if (type == TYPE_SAVE) {
				save(choiceId);
			}else if (canMove) {
				// A null currentFile, as when started without a group folder, becomes the id -1
				// placeholder so the move targets the root.
				if (currentFile != null) {
					moveCloud(currentFile.getId() + "");
				}else {
					currentFile = new CloudFile();
					currentFile.setId(-1L);
					moveCloud(currentFile.getId() + "");
				}
			}
			else {
				EXToastUtils.getInstance(getActivity()).show("您没有权限操作");
			}
		}else if (v == tv_cancel) {
			finish();
		}else if (v == getRightText()) {
			onCreateFile();
		}
		else if (v instanceof CloudFileLinearLayout) {
			onHeadClick(v);
		}
	}

	/**
	 * Cuts the breadcrumb back to the tapped entry, restores that entry's list, and walks
	 * currentFile up to match.
	 */
	private void onHeadClick(View v){
		// 头部标题
		int childIndex = ll_actionbar.indexOfChild(v);
		int childCount = ll_actionbar.getChildCount();

		// Removes the last child once for each index past the tapped one. Example: 4 entries, tap
		// index 1: i=2 and i=3 each remove one, leaving 2.
		for (int i = 0; i <= childCount  - 1; i++) {
			if (i > childIndex) {
				ll_actionbar.removeViewAt(ll_actionbar.getChildCount() - 1);
			}
		}
		Object tag = v.getTag();
		if (tag instanceof CloudListFragment) {
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_cloudMove,(CloudListFragment)tag).commitAllowingStateLoss();
		}	
		onBindHeadView();
		// childCount still holds the count from before removal, so this steps up childCount - 1 -
		// childIndex times; with 4 entries and index 1 that is two steps, from the fourth level to
		// the second.
		for (int i = childIndex; i < childCount - 1 && currentFile != null; i++) {
			if (currentFile.getParent() != null) {
				currentFile = currentFile.getParent();
			}else {
				currentFile = new CloudFile();
				currentFile.setId(-1L);	
			}
		}
	}

	/**
	 * @方法说明：创建文件夹
	 */
	private void onCreateFile(){
		// In group mode currentFile is used as it is; the other modes swap in the id -1 root
		// placeholder when it is null before asking for a name.
		if (type == TYPE_GROUP) {
			showDialog(currentFile.getId() + "");
		}else if (type == TYPE_SELF || type == TYPE_SAVE) {
			if (currentFile != null) {
				showDialog(currentFile.getId() + "");
			}else {
				currentFile = new CloudFile();
				currentFile.setId(-1L);
				showDialog(currentFile.getId() + "");
			}
		}
	}

	/**
	 * Arrow rule: the last entry shows none, the one before it a right arrow, and all earlier ones
	 * a middle arrow; with 4 entries that is middle, middle, right, none. Every call ends in
	 * managerPermission.
	 */
	private void onBindHeadView(){
		int childCount = ll_actionbar.getChildCount();
		if (childCount == 1) {
			View childAt = ll_actionbar.getChildAt(0);
			if (childAt instanceof CloudFileLinearLayout) {
				((CloudFileLinearLayout)childAt).hideArrow();
			}
		}else if (childCount == 2) {
			CloudFileLinearLayout childAt1 = (CloudFileLinearLayout)ll_actionbar.getChildAt(0);
			CloudFileLinearLayout childAt2 = (CloudFileLinearLayout)ll_actionbar.getChildAt(1);
			childAt1.showArrowRight();
			childAt2.hideArrow();
		}else {
			for (int i = 0; i <= childCount - 1; i++) {
				View childAt = ll_actionbar.getChildAt(i);
				if (i == childCount - 1) {
					if (childAt instanceof CloudFileLinearLayout) {
						((CloudFileLinearLayout)childAt).hideArrow();
					}
				}else if (i < childCount - 2) {
					(( CloudFileLinearLayout) childAt).showArrowMiddle();
				}else  {
					(( CloudFileLinearLayout) childAt).showArrowRight();
				}
			}
		} 
		managerPermission();
	}


	/**
	 * @方法说明：权限控制
	 */
	private void managerPermission(){
		// At the root level only group and self modes may move, while any deeper folder always
		// allows it. TYPE_SAVE gets canMove false at the root, but initPermission still shows its
		// save button as active.
		int cureentChild = ll_actionbar.getChildCount();
		if (cureentChild == 1) {
			// 小组文件夹可移动
			if (type == TYPE_GROUP || type == TYPE_SELF) {
				canMove = true;
			}else {
				canMove = false;
			}
			initPermission();
		}else {
			canMove = true;
			initPermission();
		}
	}

	/**
	 * 检测是否是超级管理员
	 */
	private void isSuperManager(){
		// Asks the server whether the user is a cloud super manager; a true result sets the flag
		// and redraws headers and permissions, a false one changes nothing, and an error shows its
		// message.
		WebService.getInsance(getActivity()).isSchoolCloudFileSuperManager(new ObjectRequest<Boolean, QXResponse<Boolean>>(){

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}

			@Override
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				if (response.getResult()) {
					isSuperManager = true;
					CloudMoveFragment.this.onBindHeadView();
					initPermission();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		},users.getColUid() + "");
	}

	/**
	 * Three button states: canMove shows it active with the folder action; otherwise, outside save
	 * mode, it is greyed out and the folder action hidden unless isSuperManager; save mode always
	 * stays active.
	 */
	private void initPermission() {
		if (canMove) {
			tv_move.setBackgroundResource(R.drawable.bg_btn_move_normal);
			tv_move.setTextColor(Color.parseColor("#ffffff"));
			getRightText().setVisibility(View.VISIBLE);
		}else if (type != TYPE_SAVE){
			tv_move.setBackgroundResource(R.drawable.bg_btn_move_false);
			tv_move.setTextColor(Color.parseColor("#999999"));
			getRightText().setVisibility(View.GONE);
			if (isSuperManager) {
				getRightText().setVisibility(View.VISIBLE);
			}
		} else {
			tv_move.setBackgroundResource(R.drawable.bg_btn_move_normal);
			tv_move.setTextColor(Color.parseColor("#ffffff"));
			getRightText().setVisibility(View.VISIBLE);
		}
		if (type == TYPE_SAVE) {
			tv_move.setText(getString(R.string.save));
		}
		// Title depends on depth: the root level asks for a location, deeper levels show a folder
		// is chosen.
		if (ll_actionbar.getChildCount() > 1) {
			setTitle("已选文件夹");
		}else {
			setTitle("选择移动位置");
		}
	}

	/**
	 * @方法说明：移动文件夹
	 * @param toCloudId  目标文件夹id
	 */
	private void moveCloud(String toCloudId) {
		// Moves every id in choiceId into toCloudId. Only a result equal to Boolean.TRUE counts as
		// success, so a null or false result shows the failure toast; success sets hasMove and
		// closes.
		WebService.getInsance(getActivity()).moveCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}

			@Override
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				if (Boolean.TRUE.equals(response.getResult())) {
					hasMove = true;
					EXToastUtils.getInstance(getActivity()).show("移动成功");
					finish();
				}else {
					EXToastUtils.getInstance(getActivity()).show("移动失败");
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		}, users.getColUid() + "", choiceId, toCloudId);
	}

	/**
	 * 显示操作dialog
	 */
	public void showDialog(final String fileId){
		// Input dialog for the new folder's name; only the left button acts, passing the entered
		// text and the target folder id to createFile.
		ExDialogUtils dialog = new ExDialogUtils(getActivity());
		dialog.setEditDialogAndShow(true,1);
		dialog.setMessage("请输入创建的文件夹名称");
		dialog.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
			@Override
			public void onRightButtonClick(AlertDialog dialog) {
			}
			@Override
			public void onRightButtonClick(AlertDialog dialog,String editTextInfo) {
			}	
			@Override
			public void onLeftButtonClick(AlertDialog dialog) {
			}
			@Override
			public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
				createFile(fileId, editTextInfo);
			}
		});
	}

	/**
	 * 创建文件夹
	 */
	private void createFile(final String fileId,String textName){
		// Creates folder textName under fileId; on any response it refreshes the list tagged on
		// the last breadcrumb entry, the folder on screen, without checking the returned folder.
		WebService.getInsance(getActivity()).mkdir(new ObjectRequest<CloudFile, QXResponse<CloudFile>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}

			@Override
			public void onResponse(QXResponse<CloudFile> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				View childAt = ll_actionbar.getChildAt(ll_actionbar.getChildCount() - 1);
				Object tag = childAt.getTag();
				if (tag instanceof CloudListFragment) {
					// 在创建成功后刷新当前的列表
					((CloudListFragment)tag).autoRefreshData();
				}		
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();

				ToastUtils.getInstance(getActivity()).show(error.getMessage());
			}	
		},App.getInstance(getActivity()).getLoginUsers().getColUid() + "",fileId,textName);
	}

	private void createFile(){

	}

	/**
	 * 保存到蚁盘
	 */
	public void save(String saveId){
		// Copies the files in saveId from shareId into the current folder, using "-1" for the root
		// when currentFile is null; only a TRUE result closes the fragment.
		WebService.getInsance(getActivity()).copySharedCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}

			@Override
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				if (Boolean.TRUE.equals(response.getResult())) {
					EXToastUtils.getInstance(getActivity()).show(getString(R.string.success));
					finish();
				}else {
					EXToastUtils.getInstance(getActivity()).show("失败");
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		}, shareId , saveId , currentFile == null ? "-1" : currentFile.getId() + "");
	}

	public CloudFile getCurrentFile() {
		return currentFile;
	}

	/**
	 * Inner, non-static list of one folder level; it reads the outer type and currentGroupFile
	 * and, on item taps, edits the outer breadcrumb and currentFile. Nested levels override
	 * requestData.
	 */
	private class CloudListFragment extends RequestFragment<CloudFile>{
		private RefreshListView listView;
		private ExSwipeRefreshLayout refreshLayout;
		private MyAdapter myAdapter;

		@Override
		public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
			View root = inflater.inflate(R.layout.ex_ant_cloud_file_layout, null);
			listView = (RefreshListView)root.findViewById(R.id.list_view);
			refreshLayout = (ExSwipeRefreshLayout)root.findViewById(R.id.pull_to_refresh);
			return root;
		}

		@Override
		protected View onCreateAbsListView() {
			return listView;
		}

		@Override
		protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
			return refreshLayout;
		}
		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> requester, Pagination pagination) {	
			// Root-level request: group mode lists currentGroupFile's children, and self and save
			// modes list the user's root files, each by page number; any other type sends nothing.
			if (type == TYPE_GROUP) {	
				WebService.getInsance(getActivity()).listFiles(requester, App.getInstance(getActivity()).getLoginUsers().getColUid() + "",  currentGroupFile.getId()+ "","",pagination.getPageNo() + "");
			}else if (type == TYPE_SELF || type == TYPE_SAVE) {
				WebService.getInsance(getActivity()).getUserRootCloudFiles(requester,App.getInstance(getActivity()).getLoginUsers().getColUid() + "",pagination.getPageNo()+"");
			}
		}


		@Override
		public void onActivityPrepared(Bundle savedInstanceState) {
			super.onActivityPrepared(savedInstanceState);
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new MyItemclick());
			requestFirstData();
		}	

		@Override
		protected void responseData(QXResponse res) {
			super.responseData(res);
		}

		@Override
		public boolean back() {
			return false;
		}


		private class MyAdapter extends EXBaseAdapter<CloudFile>{

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Views are looked up once per new row and kept in a ViewHolder tag for reuse.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
					ViewHolder holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.image =(ImageView) convertView.findViewById(R.id.image);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
					holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
					holder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// The check area is hidden for every row, since this list is only for picking a
				// folder.
				holder.cloud_open_checkLayout.setVisibility(View.GONE);
				CloudFile item = getItem(position);
				holder.title.setText(item.getName());
				Timestamp createTime = item.getCreateTime();
				holder.date.setText(DateUtil.formatPretty(createTime, true));
				// fileType 1 gets the folder icon; otherwise the name checks run in order and the
				// first match wins, and images load their picture from the file path.
				if (item.getFileType() == 1) {
					holder.image.setImageResource(R.drawable.icon_cloud_folder);
				}else 
					if (AntCloudFileFragment.isMusic(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
					}else if (AntCloudFileFragment.isMovie(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
					}else if (AntCloudFileFragment.isApk(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
					}else if (AntCloudFileFragment.isPdf(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
					}else if (AntCloudFileFragment.isPPt(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);


					}else if (AntCloudFileFragment.isWps(item.getName())) {
						holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
					}else if (App.isImageType(item.getName())) {
						ExUploadImageUtils.getInstance(getActivity()).display(item.getPath(), holder.image);
					}else {
						holder.image.setImageResource(R.drawable.icon_other_cloud_file);
					}
				return convertView;
			}

			private class ViewHolder{
				private TextView title;
				private ImageView image;
				private TextView date;
				private CheckBox checkbox;
				private FrameLayout image_open_check;
				private LinearLayout cloud_open_checkLayout;
			}
		}


		private class MyItemclick implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts list header views, so they are subtracted to get the
				// adapter index.
				int headerViewsCount = listView.getHeaderViewsCount();
				final CloudFile item = myAdapter.getItem(position - headerViewsCount);		
				if (!item.isDirectory()) {
					EXToastUtils.getInstance(getActivity()).show("请选择文件夹");
				}else {
					// A folder that is itself among the chosen files cannot be entered, which
					// keeps a folder from being moved into itself.
					boolean result = parseChoiceId(item.getId() + "");		
					if (result) {
						EXToastUtils.getInstance(getActivity()).show("不能移动已选择的文件夹");
					}else {
						// This level lists the tapped folder's children instead of the root
						// request.
						CloudListFragment fragment = new CloudListFragment(){
							@Override
							protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> requester, Pagination pagination) {
								WebService.getInsance(getActivity()).listFiles(requester, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", item.getId() + "","",pagination.getPageNo() + "");
							}
						};
						CloudFileLinearLayout cloudFileLinearLayout = new CloudFileLinearLayout(getActivity(), item);
						// Order matters: the entry is added before onBindHeadView runs, so the new
						// depth makes canMove true and the title switch to the chosen-folder text.
						ll_actionbar.addView(cloudFileLinearLayout);
						cloudFileLinearLayout.setCloudFileText(item.getName());
						cloudFileLinearLayout.setOnClickListener(CloudMoveFragment.this);
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_cloudMove, fragment).commitAllowingStateLoss();
						cloudFileLinearLayout.setTag(fragment);
						currentFile = item;
						CloudMoveFragment.this.onBindHeadView();
						cloudFilePermission = item.getPermissions();
						initPermission();
					}
				}
			}

		}
	}

	/**
	 * Exact match of id against each comma-separated token, with no trimming. Example: choiceId
	 * "12,34" gives true for "34" and false for "3"; "12, 34" would not match "34" because of the
	 * space.
	 */
	private boolean parseChoiceId(String id) {
		String[] split = choiceId.split(",");
		boolean result = false;

		for (int i = 0; i < split.length; i++) {
			String string = split[i];
			if (string.equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
