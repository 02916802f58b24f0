/*
 * Shows a teacher's learning materials in a grid, fetched page by page for one category, and lets
 * a teacher select some and pass their ids on to a save screen. The grid and the pull-to-refresh
 * layout are found in onCreateContentView and then handed to the base class. In onActivityPrepared
 * the adapter is chosen by the logged-in user's type, the first page is requested, and teachers
 * get a menu icon. Select all, clear and save all act on the adapter's check state, and save turns
 * the checked ids into one comma-separated argument.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.fragment.adapter.KnowledgeMaterialAdapter;
import com.valdavio.littleant.fragment.myspase.SaveSubjectsTeacherFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.List;

public class TeacherMaterialFragment extends RequestFragment<Material> {

	private RefreshGridView gridView;
	private ExSwipeRefreshLayout refreshLayout;
	private List<Material> materials;
	private String teacherId;
	private KnowledgeMaterialAdapter adapter;
	/**
	 * Picks the category string that requestData sends: WEIKE (1) sends "weike", JY (2) sends
	 * "jiangyi", -1 sends "-1", and any other value sends no request.
	 */
	private int TYPE;
	private final static int WEIKE = 1;
	private final static int JY = 2;

	/**
	 * Leaves teacherId null, so requestData passes null as the teacher id.
	 */
	public TeacherMaterialFragment(List<Material> materials, int TYPE) {
		this.materials = materials;
		this.TYPE = TYPE;
	}

	public TeacherMaterialFragment(List<Material> materials, int TYPE, String teacherId) {
		this.materials = materials;
		this.TYPE = TYPE;
		this.teacherId = teacherId;
	}

	public TeacherMaterialFragment(int TYPE, String teacherId) {
		this.TYPE = TYPE;
		this.teacherId = teacherId;
	}

	/**
	 * Students get an adapter with both the collect and check controls hidden, and teachers get
	 * one with only collect hidden. For any other user type no adapter is created and the grid
	 * gets none.
	 */
	protected void setListViewAdapter() {
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
			adapter = new KnowledgeMaterialAdapter(this) {
				@Override
				public boolean isshowCollect() {
					return false;
				}

				@Override
				public boolean isShowCheck() {
					return false;
				}
			};
			gridView.setAdapter(adapter);
		} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
			adapter = new KnowledgeMaterialAdapter(this) {
				@Override
				public boolean isshowCollect() {
					return false;
				}

			};
			gridView.setAdapter(adapter);
		}

	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		// Inflated without a parent; the returned view is attached by the caller of
		// onCreateContentView.
		View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
		refreshLayout=(ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
		gridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
		return view;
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
		// The page number is sent as a string, for example page 3 becomes "3".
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
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Uses gridView, so it must run after onCreateContentView has found the views.
		setListViewAdapter();
		// Pull-to-refresh stays off in this screen, so only requestFirstData loads data here.
		refreshLayout.setCanRefresh(false);
		requestFirstData();
		// Only teachers get the menu icon, because only they can select and save materials.
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
			initActionBar();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return ResUtils.getString(R.string.my_resources);
	}

	protected void initActionBar() {
		setRightLogo(R.drawable.icon_more);
		getRightLogo().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog();
					}
				}
		);
	}

	private void showDialog(){
		PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
		menu1.inflate(R.menu.menu_copy_subjects);
		menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each menu item maps to one of three actions; unknown ids are ignored, and the
				// menu still reports the click as handled.
				if (item.getItemId() == R.id.menu_select_all) {
					checkAll();
				} else if(item.getItemId() == R.id.menu_cancel_select_all){
					cancelCheck();
				} else if (item.getItemId() == R.id.menu_save){
					useIt();
				}
				return true;
			}
		});
		menu1.show();
	}

	/**
	 * Each unchecked item is passed to notifyChecked, which toggles it, so the adapter lists each
	 * checked item once.
	 */
	private void checkAll(){
		for (Material m : adapter.getDatas()) {
			if (!m.isCheck()) {
				adapter.notifyChecked(m);
			}
		}
	}

	/**
	 * Setting every item to checked first gives notifyChecked the same starting state for each
	 * item, whether it was checked before or not.
	 */
	private void cancelCheck(){
		for (Material m : adapter.getDatas()) {
			m.setCheck(true);
			adapter.notifyChecked(m);
		}
	}

	/**
	 * The save screen gets its fragment arguments only when at least one material is checked;
	 * otherwise a toast asks the user to select one.
	 */
	private void useIt() {
		List<String> checked = adapter.getChecked();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < checked.size(); i++) {
			// Every id is followed by a comma, so checked ids "a" and "b" give "a,b," with a
			// trailing comma.
			buffer.append(checked.get(i) + ",");
		}
		SaveSubjectsTeacherFragment fragment = new SaveSubjectsTeacherFragment(UiUtils.getContext().getLoginUsers().getColUid()) {
			@Override
			public void finish() {
				super.finish();
				if (TeacherMaterialFragment.this.adapter != null) {
					TeacherMaterialFragment.this.adapter.noChecked();
				}
			}
		};
		if (TextUtils.isEmpty(buffer.toString())) {
			ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.please_select_material));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("material_id", buffer.toString());
			fragment.setArguments(bundle);
			startFragment(fragment);
		}
	}
}
