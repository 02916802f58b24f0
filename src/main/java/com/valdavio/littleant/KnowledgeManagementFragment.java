/*
 * Lets the user check knowledge points to bind (TYPE_ADD) or unbind (TYPE_REMOVE) and sends the
 * checked IDs to WebService as one comma-joined string. In add mode the full tree is fetched, and
 * the user browses the top level and taps once into a point's children. At that level check boxes
 * appear, and points whose IDs are already bound are refused with a toast. In remove mode the
 * bound list from the constructor is shown with check boxes at once, and a popup menu offers
 * select all, cancel and delete. checkedKnowled, keyed by ID, is shared by the tap handler, the
 * adapter's select methods and parseKnowledId. A successful request closes the fragment.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 知识点设置fragment
 */
public class KnowledgeManagementFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	protected ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private KnowledgeAdapter mAdapter;
	/**
	 * Stays -1 unless set by the constructor. With -1 the title is empty and onActivityPrepared
	 * wires neither the right text nor the right logo.
	 */
	private int type = -1;
	//标记fragment点击多少次
	private int  clickTemp = 0;
	/**
	 * Holds the points entered in add mode. back() only looks at its size and always restores the
	 * full top-level list allKnowledges.
	 */
	private List<KnowledgePoint>  tempKnowledgs = new ArrayList<KnowledgePoint>();

	// 选择的知识点集合
	private LinkedHashMap<Long, KnowledgePoint> checkedKnowled = new LinkedHashMap<Long, KnowledgePoint>();
	// 已经有的知识点ID
	private List<Long> kownLedgeIds = new ArrayList<Long>();
	/**
	 * In remove mode these rows are shown directly. In both modes their IDs are copied into
	 * kownLedgeIds in onActivityPrepared.
	 */
	private List<KnowledgePoint> boindedKnowldge;
	/**
	 * Set only when the fetch returns a non-empty list; otherwise it stays null.
	 */
	private List<KnowledgePoint> allKnowledges;

	public KnowledgeManagementFragment(int type,
			List<KnowledgePoint> boindedKnowldge) {
		super();
		this.type = type;
		this.boindedKnowldge = boindedKnowldge;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				R.layout.knowledge_point_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return type == NewKnowledgePointFragment.TYPE_ADD ? ResUtils
				.getString(R.string.add_knowledge_points) : (type == NewKnowledgePointFragment.TYPE_REMOVE ? ResUtils
				.getString(R.string.remove_knowledge_points) : "");
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		// Pull to refresh is turned off; data comes only from the constructor or the single fetch.
		mPullToRefreshView.setCanRefresh(false);
		mAdapter = new KnowledgeAdapter();
		mListView.setAdapter(mAdapter);
		if (boindedKnowldge != null) {
			if (boindedKnowldge.size() != 0) {
				for (int i = 0; i < boindedKnowldge.size(); i++) {
					kownLedgeIds.add(boindedKnowldge.get(i).getId());
				}
			}
		}
		// Both modes share MyClickListener, which tells the right text (add) from the right logo
		// (remove) by comparing the clicked view.
		if (type == NewKnowledgePointFragment.TYPE_ADD) {
			setRightText(getString(R.string.add));
			getRightText().setOnClickListener(new MyClickListener());
			// 得到所有的知识点
			getAllKnowledgePoints();
		} else if (type == NewKnowledgePointFragment.TYPE_REMOVE) {
			// menu
			setRightLogo(R.drawable.icon_more);
			getRightLogo().setOnClickListener(new MyClickListener());
			mAdapter.addAll(boindedKnowldge);
			mAdapter.setShowCheck(true);
		}
	}

	@Override
	public boolean back() {
		// Always returns true so the fragment handles back itself. In add mode below the top level
		// it restores the top list, hides check boxes and decrements clickTemp; otherwise it
		// closes.
		if (type == NewKnowledgePointFragment.TYPE_ADD) {
			if (tempKnowledgs.size() > 0) {
				mAdapter.clear();
				mAdapter.addAll(allKnowledges);
				tempKnowledgs.remove(tempKnowledgs.size() - 1);
				mAdapter.setShowCheck(false);
				clickTemp--;
			} else {
				finish();
			}
			
		} else if(type == NewKnowledgePointFragment.TYPE_REMOVE){
			finish();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (type == NewKnowledgePointFragment.TYPE_ADD) {
			// clickTemp only ever holds 0 or 1. It rises from 0 to 1 when the user drills in, and
			// back() lowers it again. At 1, taps toggle selection instead of drilling down.
			if (clickTemp == 1) {
				//判断是否已经加入，加入的话再次点击，提示已经加入
				boolean hasBoinded = mAdapter.getItem(position).getHasBoinded();
				if (!hasBoinded) {
					checkKnowledge(mAdapter.getItem(position));
				}else {
					EXToastUtils.getInstance(getActivity()).show(getString(R.string.has_been_added));
				}
			} else {
				// Reached only at the top level.
				KnowledgePoint item = mAdapter.getItem(position);
				filterOldKnowledge(item);
				if (item.getChildren() != null
						&& item.getChildren().size() != 0) {
					// 先清空之后添加下一级目录
					mAdapter.clear();
					// 过滤集合
					filterOldKnowledge(item);
					mAdapter.addAll(item.getChildren());
				
					tempKnowledgs.add(item);
					clickTemp++;
					// Check boxes are switched on on the first drill, which is also the only drill
					// because taps at level 1 toggle selection instead.
					if (clickTemp == 1) {
						mAdapter.setShowCheck(true);
					}
				} else {
					// A top-level point without children has nothing to choose, so a toast is
					// shown.
					if (clickTemp == 0) {
						EXToastUtils.getInstance(App.getContext()).show(getString(R.string.no_upload_knowledge_points));
					}
				}
			}
		} else if (type == NewKnowledgePointFragment.TYPE_REMOVE) {
			checkKnowledge(mAdapter.getItem(position));
		}
	}

	/**
	 * 在最上层时过滤下级知识点
	 * @param item
	 */
	private void filterOldKnowledge(KnowledgePoint item){
		//只在最上层过滤
		if (clickTemp == 0) {
			// Removes matches from the item's own children list in place, so the filtered children
			// also stay gone from allKnowledges. Matches are gathered first and removed afterwards
			// because removing during the for-each would throw ConcurrentModificationException.
			List<KnowledgePoint> childPoint = item.getChildren();
			if (childPoint != null && childPoint.size() != 0) {
				List<KnowledgePoint> deletePoint = new ArrayList<KnowledgePoint>();
				//过滤描述长度为2的点
				for (KnowledgePoint child : childPoint) {
					if (child.getDescription().length() == 2) {
						deletePoint.add(child);
					}
				}
				for (KnowledgePoint point : deletePoint) {
					item.getChildren().remove(point);
				}
			}
		}
	}
	
	/**
	 * 点击多选框，修改选择的集合
	 * 
	 * @param knowledgePoint
	 */
	private void checkKnowledge(KnowledgePoint knowledgePoint) {
		// Toggles by ID. Tapping a point with ID 5 twice puts it in the map and sets its flag,
		// then removes it and clears the flag.
		if (checkedKnowled.containsKey(knowledgePoint.getId())) {
			checkedKnowled.remove(knowledgePoint.getId());
			knowledgePoint.setCheck(false);
		} else {
			checkedKnowled.put(knowledgePoint.getId(), knowledgePoint);
			knowledgePoint.setCheck(true);
		}
		// Redraws so the check boxes reflect the new flags.
		mAdapter.notifyDataSetChanged();
	}

	private class KnowledgeAdapter extends EXBaseAdapter<KnowledgePoint> {
		/**
		 * True when rows show check boxes with the textbook icon; false when rows show the child
		 * or no-child icons.
		 */
		private boolean isShowCheck;

		public void setShowCheck(boolean isShowCheck) {
			this.isShowCheck = isShowCheck;
			notifyDataSetChanged();
		}

		public boolean isShowCheck() {
			return isShowCheck;
		}

		public void selectAll() {
			// Clears the map first, so only the rows now shown end up selected; checks made at
			// other levels are dropped.
			checkedKnowled.clear();
			List<KnowledgePoint> data = getDatas();
			if (data != null && data.size() > 0) {
				for (int i = 0, size = data.size(); i < size; i++) {
					data.get(i).setCheck(true);
					// 将所有的数据加入集合
					checkedKnowled.put(data.get(i).getId(), data.get(i));
				}
				notifyDataSetChanged();
			}
		}

		public void cancelSelect() {
			// Empties the map, but only resets the check flag on the rows now shown.
			checkedKnowled.clear();
			List<KnowledgePoint> data = getDatas();
			if (data != null && data.size() > 0) {
				for (int i = 0, size = data.size(); i < size; i++) {
					data.get(i).setCheck(false);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.knowldge_management_list_item_layout, parent,
						false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KnowledgePoint item = getItem(position);
			if (isShowCheck) {
				holder.check.setChecked(item.isChecked());
				holder.check.setVisibility(View.VISIBLE);
				holder.image
						.setImageResource(R.drawable.icon_knowledge_jiaocai);
				// 如果type是Add 代表选择加入知识点
				if (type == NewKnowledgePointFragment.TYPE_ADD) {
					// Marks already-bound points with a distinct background and sets the
					// hasBoinded flag that onItemClick reads to refuse them.
					if (kownLedgeIds != null && kownLedgeIds.size() != 0) {
						if (kownLedgeIds.contains(item.getId())) {
							// 如果已经绑定，显示已选图标
							holder.check
									.setBackgroundResource(R.drawable.icon_has_checked);
							// 已绑定的不让点击
							item.setHasBoinded(true);
						} else {
							holder.check
									.setBackgroundResource(R.drawable.new_checkbox_selector);
						}
					}
				}
			} else {
				holder.check.setVisibility(View.GONE);
				if (item.getChildren() == null || item.getChildren().size() == 0) {
					holder.image
							.setImageResource(R.drawable.icon_knowledge_nochild);
				} else {
					holder.image
							.setImageResource(R.drawable.icon_knowledge_haschild);
				}
			}
			holder.title.setText(item.getDescription());
			// Shows the create time through string concatenation.
			holder.date.setText(item.getCreateTime() + "");

			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private TextView date;
			private ImageView image;
			private CheckBox check;
		}

	}

	private String parseKnowledId() {
		// Keys come out in insertion order (LinkedHashMap). Example: IDs 3 then 7 give "3,7,", and
		// the trailing comma is cut to give "3,7". Both callers only call this when the map is
		// non-empty.
		StringBuffer stringBuffer = new StringBuffer();
		Set<Long> longs = checkedKnowled.keySet();
		for (Long id : longs) {
			stringBuffer.append(id + ",");
		}
		//去掉最后一位逗号 
		if (',' == stringBuffer.charAt(stringBuffer.length() - 1)) {
			stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		return stringBuffer.toString();
	}

	/**
	 * 显示全选的菜单
	 */
	private void showRemoveMenu() {
		// Anchors the menu at the right logo, which only remove mode sets up.
		PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(),
				getRightLogo());
		menu1.inflate(R.menu.menu_knowldge_delete_quanxuan);
		menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_select_all) {
					if (null != mAdapter) {
						mAdapter.selectAll();
					}
				} else if (item.getItemId() == R.id.menu_cancel_select_all) {
					if (null != mAdapter) {
						mAdapter.cancelSelect();
					}
				} else if (item.getItemId() == R.id.menu_delete) {
					// 点击删除(元素个数是否大于0)
					if (checkedKnowled.size() != 0) {
						String s = parseKnowledId();
						// Sends the delete request only when the ID string is non-empty.
						if (!"".equals(s)) {
							batchDeleteBindedPoints(s);
						}
					} else {
						EXToastUtils
								.getInstance(getActivity())
								.show(getString(R.string.please_select_knowledge));
					}

				}
				return true;
			}
		});
		menu1.show();
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == getRightLogo()) {
				showRemoveMenu();
			} else if (v == getRightText()) {
				// 点击完成(元素个数是否大于0)
				if (checkedKnowled.size() != 0) {
					String s = parseKnowledId();
					if (!"".equals(s)) {
						batchBindPointForTeacher(s);
					}
				} else {
					EXToastUtils
							.getInstance(getActivity())
							.show(getString(R.string.please_select_knowledge));
				}

			}
		}
	}

	/**
	 * 获得所有知识点(以树状结构)
	 */
	private void getAllKnowledgePoints() {
		// Shows a loading dialog while fetching. The result becomes both the top-level rows and
		// allKnowledges. A null or empty result leaves the list empty.
		WebService.getInsance(getActivity()).getAllKnowledgePoints(
				new ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(
							QXResponse<List<KnowledgePoint>> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						List<KnowledgePoint> result = response.getResult();
						if (result != null && result.size() != 0) {
							mAdapter.addAll(result);
							allKnowledges = result;
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
					}
				});
	}

	// 老师频道使用，批量绑定知识点
	private void batchBindPointForTeacher(String knowldgeId) {
		// Sends the logged-in user's getColUid as a string together with the comma-joined IDs. The
		// fragment closes only when the result is true.
		WebService.getInsance(App.getContext()).batchBindPointForTeacher(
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
						if (response.getResult()) {
							EXToastUtils.getInstance(App.getContext()).show(
									getString(R.string.binding_success));
							finish();
						} else {
							EXToastUtils.getInstance(App.getContext()).show(
									getString(R.string.bind_failed));
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(App.getContext()).show(
								getString(R.string.connection_failed));
						Log.d("kk", "error" + error.toString());
					}
				}, App.getInstance(getActivity()).getLoginUsers().getColUid()
						+ "", knowldgeId);

	}

	/**
	 * 老师频道，批量删除指定点
	 */
	private void batchDeleteBindedPoints(String knowldgeId) {
		// Uses the same arguments as the bind request. A true result closes the fragment; false or
		// a network error leaves it open with a toast.
		WebService.getInsance(getActivity()).batchDeleteBindedPoints(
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
						if (response.getResult()) {
							EXToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.remove_success));
							finish();
						} else {
							EXToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.remove_failed));
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(App.getContext()).show(
								getString(R.string.connection_failed));
						Log.d("wtf", "error:" + error.getMessage());
					}
				}, App.getInstance(getActivity()).getLoginUsers().getColUid()
						+ "", knowldgeId);
	}
}
