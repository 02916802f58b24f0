/*
 * Lists one teacher's materials for a category in a pull-to-refresh grid, and is subclassed to
 * learn when the screen stops through hasDeleted. If the viewer is that teacher, a popup menu
 * offers select all, clear, use and delete. Otherwise a single "use" text button is shown. Use
 * passes the checked ids, joined by commas, to a save screen. Delete first asks for confirmation,
 * then sends the ids joined by commas in a batch request, and on success clears the selection and
 * reloads the list. All selection state lives in the adapter's checked list, which deledeId and
 * useMaterial read.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.fragment.adapter.KnowledgeMaterialAdapter;
import com.valdavio.littleant.fragment.myspase.SaveSubjectsTeacherFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class TeacherMaterialPersonSpaceFragment extends RequestFragment<Material> {

	private RefreshGridView gridView;
	private ExSwipeRefreshLayout refreshLayout;
	private List<Material> materials;
	private List<Material> deleteMaterials;
	private String teacherId;
	private KnowledgeMaterialAdapter adapter;
	/**
	 * Holds the adapter's item count read in onActivityPrepared right after the first request is
	 * issued.
	 */
	private int DEFUALT = 0;
	private int TYPE;
	private final static int WEIKE = 1;
	private final static int JY = 2;
	/**
	 * Kept as a Boolean object, so a null value shows the same "use" button as false.
	 */
	private Boolean IS_SELF_TEACHER;

	public TeacherMaterialPersonSpaceFragment(String teacherId,
	                                          Boolean IS_SELF_TEACHER, int TYPE) {
		this.materials = materials;
		this.IS_SELF_TEACHER = IS_SELF_TEACHER;
		this.TYPE = TYPE;
		this.teacherId = teacherId;
	}

	public TeacherMaterialPersonSpaceFragment(List<Material> materials) {
		this.materials = materials;
	}

	/**
	 * Passes straight through to the base class and returns a raw List.
	 */
	@Override
	public List getData() {
		return super.getData();
	}

	@Override
	protected View onCreateAbsListView() {
		return gridView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}

	@Override
	protected void requestData(
			ObjectRequest<Material, QXResponse<List<Material>>> request,
			Pagination pagination) {
		// Same category mapping as in the other material grid: 1 sends "weike", 2 sends "jiangyi",
		// -1 sends "-1", and any other value sends nothing.
		if (TYPE == WEIKE) {
			WebService.getInsance(App.getContext()).getMaterialsByUid(request,
					teacherId, "weike", "" + pagination.getPageNo());
		} else if (TYPE == JY) {
			WebService.getInsance(App.getContext()).getMaterialsByUid(request,
					teacherId, "jiangyi", "" + pagination.getPageNo());
		} else if (TYPE == -1) {
			WebService.getInsance(App.getContext()).getMaterialsByUid(request,
					teacherId, "-1", "" + pagination.getPageNo());
		}

	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	protected void setListViewAdapter() {
		// Every viewer gets the check controls, with only the collect control hidden.
		adapter = new KnowledgeMaterialAdapter(this) {
			@Override
			public boolean isshowCollect() {
				return false;
			}
		};
		gridView.setAdapter(adapter);

	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
		refreshLayout = (ExSwipeRefreshLayout) view
				.findViewById(R.id.pull_to_refresh);
		gridView = (RefreshGridView) view
				.findViewById(R.id.refresh_grid_view);
		// Refresh is off while the view is built and is turned on in onActivityPrepared after the
		// first request starts.
		refreshLayout.setCanRefresh(false);
		return view;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		setListViewAdapter();
		requestFirstData();
		refreshLayout.setCanRefresh(true);
		DEFUALT = adapter.getDatas().size();
		// Boolean.TRUE.equals lets a null flag fall through to the else branch without unboxing.
		if (Boolean.TRUE.equals(IS_SELF_TEACHER)){
			setRightLogo(R.drawable.icon_more);
			getRightLogo().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog();
						}
					}
			);
		} else {
			initActionBar();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "我的资源";
	}

	protected void initActionBar() {
		// Non-owners can only reuse materials, so they see a single text action in place of the
		// full menu.
		setRightText("使用");
		getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useMaterial();
			}
		});
	}

	private void showDialog() {
		PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
		menu1.inflate(R.menu.menu_copy_person_space);
		menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_select_all) {
					checkAll();
				} else if (item.getItemId() == R.id.menu_cancel_select_all) {
					cancelCheck();
				} else if (item.getItemId() == R.id.menu_use) {
					useMaterial();
				} else if (item.getItemId() == R.id.menu_delete) {
					showMakeSureDialog();
				}
				return true;
			}
		});
		menu1.show();

	}

	private void showMakeSureDialog() {
		// deledeId returns an empty string when nothing is checked, so the confirmation dialog
		// appears only when there is a selection.
		if (deledeId().equals("")) {
			ToastUtils.getInstance(App.getContext()).show("请选择资源");
		} else {
			ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
			exDialogUtils.setDialogAndShow(true, getView());
			exDialogUtils.setMessage("是否删除选中的资源 ? ");
			exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
				@Override
				public void onLeftButtonClick(AlertDialog dialog) {
					// The request is sent before the dialog is closed; its result is reported
					// later by toast in the request callbacks.
					delete();
					dialog.dismiss();
				}

				@Override
				public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

				}

				@Override
				public void onRightButtonClick(AlertDialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

				}
			});
		}
	}


	private void checkAll() {
		for (Material m : adapter.getDatas()) {
			if (!m.isCheck()) {
				adapter.notifyChecked(m);
			}
		}
	}

	private void cancelCheck() {
		for (Material m : adapter.getDatas()) {
			m.setCheck(true);
			adapter.notifyChecked(m);
		}
	}

	/**
	 * The logged-in user's id is sent as a string along with the comma-joined ids of the checked
	 * materials, and a loading dialog covers the request from start to response or error.
	 */
	private void delete() {
		WebService.getInsance(App.getContext()).batchDeleteMaterial(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						TeacherMaterialPersonSpaceFragment.this.showLoadingDialog();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						TeacherMaterialPersonSpaceFragment.this.dismissLoadingDialog();
						ToastUtils.getInstance(App.getContext()).show("连接失败");
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						TeacherMaterialPersonSpaceFragment.this.dismissLoadingDialog();
						System.out.println("我的资源:" + response.getResult());
						// A true result clears the selection and reloads the list, while a false
						// result only shows a failure toast and keeps the selection.
						if (response.getResult()) {
							ToastUtils.getInstance(App.getContext()).show("删除成功");
							refeshPage();
						} else {
							ToastUtils.getInstance(App.getContext()).show("删除失败");
						}
					}
				}, App.getInstance(getActivity())
						.getLoginUsers().getColUid() + "", deledeId());
	}

	/**
	 * Joins the checked ids with commas and no trailing comma, for example "a", "b", "c" gives
	 * "a,b,c". A single id is returned as it is, and an empty selection gives "".
	 */
	private String deledeId() {
		String ID = "";
		List<String> checked = adapter.getChecked();
		if (checked.size() == 1) {
			ID = checked.get(0).toString();
		} else {
			deleteMaterials = new ArrayList<Material>();
			for (int i = 0; i < checked.size(); i++) {
				if (i == 0) {
					ID = ID + checked.get(i);
				} else {
					ID = ID + "," + checked.get(i);
				}
			}
		}
		return ID;
	}

	/**
	 * The checks are cleared before reloading, so ids of deleted items are not left selected.
	 */
	private void refeshPage() {
		adapter.noChecked();
		autoRefreshData();
	}

	private void useMaterial() {
		List<String> checked = adapter.getChecked();
		// Unlike deledeId, this adds a comma after every id, so "a" and "b" give "a,b,".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < checked.size(); i++) {
			buffer.append(checked.get(i) + ",");
		}
		SaveSubjectsTeacherFragment fragment = new SaveSubjectsTeacherFragment(UiUtils.getContext().getLoginUsers().getColUid()) {
			@Override
			public void finish() {
				super.finish();
				if (TeacherMaterialPersonSpaceFragment.this.adapter != null) {
					TeacherMaterialPersonSpaceFragment.this.adapter.noChecked();
				}
			}
		};
		if (TextUtils.isEmpty(buffer.toString())) {
			ToastUtils.getInstance(getActivity()).show("请选择材料");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("material_id", buffer.toString());
			fragment.setArguments(bundle);
			startFragment(fragment);
		}
	}

	/**
	 * Lets the subclass react when this screen stops.
	 */
	public abstract void hasDeleted(Boolean flag);

	@Override
	public void onStop() {
		super.onStop();
		// Called with true on every stop, whether or not a delete took place.
		hasDeleted(true);
	}
}
