/*
 * Lets the user pick departments from a department tree, either several for a member (TYPE_ALL) or
 * a single parent department (TYPE_SUPER). When the activity is ready, it loads the root
 * department asynchronously and marks any departments set through setExistStructure as already
 * chosen. Tapping a row toggles that department in mCheckMaps and adds or removes a matching chip
 * in the scrolling header. Tapping a row's child area opens that department's sub-departments, and
 * back() steps up again through the tempStructure stack. The complete button joins the chosen ids
 * and either sends them to the server or passes them, with the names, to onSetFinish.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.SelectStructureView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置／修改部门
 */
public class SelectStuctureAllFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * TYPE_ALL allows any number of selections, sent as comma-separated ids; TYPE_SUPER keeps at
	 * most one selection.
	 */
	public static final int TYPE_ALL = 1;// 设置部门
	public static final int TYPE_SUPER = 2;// 设置上级部门
	private SchoolFrameWorkAdapter mAdapter;
	private Structure structure;
	/**
	 * Used as a navigation stack: index 0 holds the root from initFirstData, each drill-down
	 * pushes the opened department, and back() pops it.
	 */
	private ArrayList<Structure> tempStructure = new ArrayList<Structure>();// structure
																			// temporary
																			// storage
	private ExSwipeRefreshLayout mPullToRefresh;
	private ListView mListView;
	/**
	 * Only read for TYPE_ALL: true sends the ids to the server for memberId, false hands them
	 * straight to onSetFinish.
	 */
	private boolean isEdit;// 是否编辑
	/**
	 * Must be set before onActivityPrepared runs showHasPart; otherwise no department starts out
	 * selected.
	 */
	private ArrayList<Structure> existStructure;// 已经设置的部门
	private int type;
	/**
	 * Compared as a string against structure.getId() + "", so it must hold the decimal form of the
	 * id.
	 */
	private String structureId;// 本部门id
	private String memberId;// 需要设置部门成员的id

	/**
	 * @param type
	 *            all或super
	 * @param structureId
	 *            本部门id
	 */
	public SelectStuctureAllFragment(int type, String structureId) {
		this.type = type;
		this.structureId = structureId;
	}

	public SelectStuctureAllFragment(int type, boolean isEdit,
			String structureId, String memberId) {
		// Unlike the two-argument constructor, this one sets isEdit and memberId; with the other,
		// isEdit stays false, so TYPE_ALL completion goes to onSetFinish.
		this.type = type;
		this.structureId = structureId;
		this.memberId = memberId;
		this.isEdit = isEdit;
	}

	/**
	 * Holds the single selection state: the adapter reads it for check marks, the header chips
	 * mirror it, and its insertion order keeps the ids from parseId and the names from parseName
	 * in the same order.
	 */
	private Map<Long, Structure> mCheckMaps = new LinkedHashMap<Long, Structure>();// 存储用户结构id（key）和结构对象（value）
	private LinearLayout ll_choiced;// 头部已选部门
	private HorizontalScrollView scrollView;
	private Users users = App.getInstance(getActivity()).getLoginUsers();

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.select_structure_all_layout,
				container, false);
		mPullToRefresh = (ExSwipeRefreshLayout) root
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) root.findViewById(R.id.list_view);
		ll_choiced = (LinearLayout) root.findViewById(R.id.ll_head);
		scrollView=(HorizontalScrollView)root.findViewById(R.id.scrollView);
		mListView.setOnItemClickListener(this);
		return root;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		if (type==TYPE_ALL) {
			setTitle(getString(R.string.setup_department));
		}else if (type==TYPE_SUPER) {
			setTitle(getString(R.string.set_the_parent_department));
		}
		setRightText(getString(R.string.complete));
		getRightText().setOnClickListener(this);
		// Pull-to-refresh is off; rows change only through drill-down, back() and the initial
		// load.
		mPullToRefresh.setCanRefresh(false);
		mAdapter = new SchoolFrameWorkAdapter();
		mListView.setAdapter(mAdapter);
		// The load is asynchronous, so showHasPart runs first and the preselected chips show
		// before the root row arrives.
		initFirstData();
		showHasPart();
		isShowHeadView();
	}

	@Override
	public void onClick(View v) {
		// Header chips share this listener, so tapping a chip deselects its department and removes
		// the chip.
		if (v instanceof SelectStructureView) {
			Structure structure = ((SelectStructureView) v).getStructure();
			ll_choiced.removeView(v);
			mCheckMaps.remove(structure.getId());
			mAdapter.notifyDataSetChanged();
			isShowHeadView();
		} else if (v == getRightText()) {// 点击完成
			// An empty selection only shows a toast; this also keeps parseId and parseName from
			// working on an empty buffer.
			if (mCheckMaps.size() != 0) {
				String structureIds = parseId();
				if (type==TYPE_SUPER) {
					changeSuperStructure(structureIds);
				}else if (type==TYPE_ALL) {
					//是编辑
					if (isEdit) {
						setMultiStructure(structureIds);
					}else {
						// The fragment is finished first; onSetFinish then receives the names in
						// the same order as the ids.
						finish();	
						String structureNames = parseName();
						onSetFinish(structureIds, structureNames);
					}
				}
			} else {
				EXToastUtils.getInstance(getActivity()).show("请选择部门");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Structure structure = mAdapter.getItem(position);
		this.structure = structure;
		if (type==TYPE_SUPER) {
			// In TYPE_SUPER, the department being edited cannot be chosen as its own parent.
			if (structureId.equals(structure.getId() + "")) {
				EXToastUtils.getInstance(getActivity()).show("不能设置本部门");
				return;
			} else {
				// Tapping the chosen department clears the selection; tapping another replaces it,
				// so the map never holds more than one entry.
				if (mCheckMaps.containsKey(structure.getId())) {
					mCheckMaps.clear();
					ll_choiced.removeAllViews();
				} else {
					mCheckMaps.clear();
					mCheckMaps.put(structure.getId(), structure);
					onChecked(structure);
				}
			}
		}else if (type==TYPE_ALL) {
			if (mCheckMaps.containsKey(structure.getId())) {
				mCheckMaps.remove(structure.getId());
				// Scans the header chips for the one whose department matches the deselected row.
				int size=ll_choiced.getChildCount();
				for (int i = 0; i < size; i++) {
					View view2=ll_choiced.getChildAt(i);
					if (view2 != null && view2 instanceof SelectStructureView) {
						Structure structure2 = ((SelectStructureView) view2).getStructure();
						if (structure2.getId()==structure.getId()) {
							ll_choiced.removeViewAt(i);
						}
					}
				}
			}else {
				mCheckMaps.put(structure.getId(), structure);
				onChecked(structure);
			}
		}
		// Header visibility and check marks are refreshed after every toggle, including the
		// toast-free cases above.
		isShowHeadView();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean back() {
		// Example: with a stack of [root, A, B], size 3 drops B, makes A current and reloads A's
		// children. With [root, A], the root is shown alone and A is popped. With one entry or
		// none, the fragment closes. Always returns true.
		int size=tempStructure.size();
		if (size>2) {
			tempStructure.remove(size-1);
			this.structure=tempStructure.get(tempStructure.size()-1);
			listStructure();
		}else if (size==2) {
			// At the second level no request is needed: the root row is shown by itself, as after
			// initFirstData.
			mAdapter.clear();
			mAdapter.add(tempStructure.get(0));
			tempStructure.remove(size-1);
		}else {
			finish();	
		}
		return true;
	}
	public void setExistStructure(ArrayList<Structure> existStructure) {
		this.existStructure = existStructure;
	}
	// 选择完成时的回调，供子类重载
	public void onSetFinish(String structureIds, String structureNames) {

	}

	// 展示已经跟随成员的部门
	private void showHasPart() {
		// A null or empty list leaves the header empty and nothing selected.
		if (existStructure == null || existStructure.size() == 0) {
			return;
		} else {
			int size=existStructure.size();
			for (int i = 0; i < size; i++) {
				Structure structure=existStructure.get(i);
				SelectStructureView structureView = new SelectStructureView(getActivity(), structure);
				structureView.setOnClickListener(this);
				ll_choiced.addView(structureView);
				// Existing departments enter mCheckMaps too, so completing without changes sends
				// them again.
				mCheckMaps.put(structure.getId(), structure);
			}
		}
	}
	// 有部门被选择时，显示头部
	private void isShowHeadView() {
		Log.d("kk", "size:" + mCheckMaps.size());
		if (mCheckMaps.size() != 0) {
			scrollView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.GONE);
		}
	}

	private void initFirstData() {
		// Asks for the department tree's top entry for the logged-in user's col uid; the result
		// becomes both the single list row and the bottom of the stack.
		WebService.getInsance(getActivity()).getStructureById(
				new ObjectRequest<Structure, QXResponse<Structure>>() {

					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Structure> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Structure structure = response.getResult();
						// A null result leaves both the list and the stack empty, so back() then
						// closes the fragment.
						if (structure != null) {
							mAdapter.add(structure);
							tempStructure.add(structure);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					}

				}, users.getColUid() + "", "-1");
	}

	private void listStructure() {
		// Lists the children of this.structure, so callers must set that field first; a null
		// result keeps the current rows.
		WebService
				.getInsance(getActivity())
				.listStructures(
						new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
							@Override
							public void onResponse(
									QXResponse<List<Structure>> response) {
								super.onResponse(response);
								List<Structure> results=response.getResult();
								if (results==null) {
									return;
								}
								mAdapter.clear();
								mAdapter.addAll(response.getResult());
							}
						},
						App.getInstance(getActivity()).getLoginUsers().getColUid()
								+ "",
						structure.getId() + "");
	}

	/**
	 * 设置上级部门
	 */
	private void changeSuperStructure(String structureIds) {
		// The logged-in user's col uid is sent as the operator; structureId is the department
		// whose parent changes.
		String operator = App.getInstance(getActivity()).getLoginUsers().getColUid() + "";
		WebService.getInsance(getActivity()).updateStructureParent(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();

					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result = response.getResult();
						// On success, the chosen parent's name and isSuccess=true go back to the
						// caller through finishForResult.
						if (result) {
							EXToastUtils.getInstance(getActivity()).show("更改成功");
							Bundle bundle = new Bundle();
							String structureNames = parseName();
							bundle.putString("name", structureNames);
							bundle.putBoolean("isSuccess", true);
							finishForResult(bundle);
						} else {
							EXToastUtils.getInstance(getActivity())
									.show("更改失败");
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show(
								error.getMessage());

					}
				}, operator, structureId, structureIds);
	}
	/**
	 * 设置多部门
	 */
	private void setMultiStructure(final String ids) {
		// ids is final because the response callback passes it to onSetFinish.
		String operator = App.getInstance(getActivity()).getLoginUsers().getColUid() + "";
		WebService.getInsance(getActivity()).updateMemberStructures(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {

					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result = response.getResult();
						if (result) {
							EXToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.set_successfully));
							finish();
							String structureNames = parseName();
							onSetFinish(ids, structureNames);
						} else {
							EXToastUtils.getInstance(getActivity()).show(getString(R.string.set_to_fail));
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					}
				},operator, ids, memberId);

	}

	// 解析选择部门对象属性id
	private String parseId() {
		StringBuffer stringBuffer = new StringBuffer();
		String structureIds = "";
		// TYPE_SUPER has one entry, so no separator is needed: {12} gives "12".
		if (type==TYPE_SUPER) {
			for (Map.Entry<Long, Structure> entry : mCheckMaps.entrySet()) {
				Long id = entry.getKey();
				stringBuffer.append(id);
			}
			structureIds = stringBuffer.toString();
		} else if (type==TYPE_ALL) {
			// Example: keys 3 and 7 build "3,7,", and the trailing comma is removed to give "3,7".
			for (Map.Entry<Long, Structure> entry : mCheckMaps.entrySet()) {
				Long id = entry.getKey();
				stringBuffer.append(id + ",");
			}
			char c = ',';
			// Reads the last character, so it relies on the non-empty selection checked in
			// onClick.
			if (c == stringBuffer.charAt(stringBuffer.length() - 1)) {
				stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			}
			structureIds = stringBuffer.toString();
		}
		return structureIds;
	}

	// 解析选择部门对象属性name
	private String parseName() {
		StringBuffer stringBuffer = new StringBuffer();
		// Names are joined by single spaces: {3:"Art", 7:"Math"} gives "Art Math".
		for (Map.Entry<Long, Structure> entry : mCheckMaps.entrySet()) {
			String name = entry.getValue().getName();
			stringBuffer.append(name + " ");
		}
		char c = ' ';
		if (c == stringBuffer.charAt(stringBuffer.length() - 1)) {
			stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		return stringBuffer.toString();
	}
	private class SchoolFrameWorkAdapter extends EXBaseAdapter<Structure> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the tag; only new rows inflate and look up
			// their views.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.select_structure_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_class);
				viewHolder.checkBox=(ImageView)convertView.findViewById(R.id.checkbox);
				viewHolder.ll_enter_child=(LinearLayout)convertView.findViewById(R.id.ll_child);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			}
			
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final Structure structure = getItem(position);
			viewHolder.tv_name.setText(structure.getName());
			// Check state is read from mCheckMaps on each bind, so notifyDataSetChanged after any
			// map change redraws it.
			if (mCheckMaps.containsKey(structure.getId())) {
				viewHolder.checkBox.setImageResource(R.drawable.new_checked_press);
			}else {
				viewHolder.checkBox.setImageResource(R.drawable.new_checked_normal);
			}
			/** 当部门内有子部门时，显示,且不为本部门,本部门not be visible***/
			if (structure.isHasSubStructure()) {
				// The department being edited gets no drill-down, so its sub-departments cannot be
				// browsed from here.
				if ((structure.getId()+"").equals(structureId)) {
					viewHolder.ll_enter_child.setVisibility(View.GONE);
				}else {
					viewHolder.ll_enter_child.setVisibility(View.VISIBLE);
					// Drill-down only changes the rows and the stack; the selection is untouched.
					viewHolder.ll_enter_child.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SelectStuctureAllFragment.this.structure = structure;
									tempStructure.add(structure);
									listStructure();
								}
							});
				}
			} else {
				viewHolder.ll_enter_child.setVisibility(View.GONE);
			}
			// 如果只有一个部门，line不可见
			if (position == 0 && getDatas().size()==1) {
				viewHolder.line.setVisibility(View.GONE);
			}else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		private class ViewHolder {
			TextView tv_name;
			ImageView checkBox;
			LinearLayout ll_enter_child;// 进入子列表
			View line;
			
		}
	}

	// 当一个部门被选择
	private void onChecked(Structure structure) {
		SelectStructureView structureView = new SelectStructureView(
				getActivity(), structure);
		// In TYPE_SUPER, the previous chip is removed so the header shows only the current choice.
		if (type == TYPE_SUPER) {
			ll_choiced.removeAllViews();
		}
		ll_choiced.addView(structureView);
		structureView.setOnClickListener(this);
	}
}
