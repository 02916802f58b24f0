/*
 * Hosts a topic list under a title bar whose text and arrow open a drop-down grid of three
 * filters, each tied to its own list fragment. initData fills the title list and the
 * title-to-fragment map, and onActivityPrepared then puts the first list into the fl_contaner
 * container. Picking a grid cell swaps the container to that title's fragment, asks it to refresh
 * and records the title as current. Showing and dismissing the popup both resync the arrow, the
 * v_bg view and the title text, and the grid highlights the current title.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 话题首页
 */
public class TopicFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_switch;
	private ImageView iv_swich;
	private LinearLayout ll_title;
	private FragmentManager fm;
	private TopicListFragment topicListFragment;
	private TopicOnlySelfFragment onlySelfFragment;
	private TopicOnlyTeacherListFragment onlyTeacherListFragment;
	/**
	 * Keys are the same strings added to titles, so a grid cell's text looks up its fragment
	 * directly.
	 */
	private HashMap<String, TopicListFragment> map = new HashMap<String, TopicListFragment>();
	private PopupWindow popupWindow;
	private View v_bg;
	private GridView gridView;
	private GridAdapter mAdapter;
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Read by both the title text and GridAdapter's highlight, so it must equal one of the titles
	 * exactly.
	 */
	private String currenTitle;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.topic_fragment_layout, container,
				false);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tv_switch = (TextView) view.findViewById(R.id.tv_switch);
		iv_swich = (ImageView) view.findViewById(R.id.iv_swich);
		v_bg = view.findViewById(R.id.v_bg);
		iv_swich.setOnClickListener(this);
		tv_switch.setOnClickListener(this);
		return view;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		initData();
		// initData must run first, because the replace below needs topicListFragment to exist; the
		// activity's manager is used, not a child manager.
		fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction()
				.replace(R.id.fl_contaner, topicListFragment)
				.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {
		if (v == tv_switch || v == iv_swich) {
			showIndictor();
		}
	}

	private void initData() {
		topicListFragment = new TopicListFragment();
		onlySelfFragment = new TopicOnlySelfFragment();
		onlyTeacherListFragment = new TopicOnlyTeacherListFragment();
		map.put("全部", topicListFragment);
		map.put("只看自己", onlySelfFragment);
		map.put("只看老师", onlyTeacherListFragment);
		titles.add("全部");
		titles.add("只看自己");
		titles.add("只看老师");
		currenTitle = "全部";

	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showIndictor() {
		// The popup, grid and adapter are built on the first tap and then reused, so titles added
		// later would not appear in the grid.
		if (popupWindow == null) {
			View view = View.inflate(getActivity(),
					R.layout.topic_title_popwindow_layout, null);
			gridView = (GridView) view.findViewById(R.id.grid);
			if (mAdapter == null) {
				mAdapter = new GridAdapter();
				mAdapter.addAll(titles);
				gridView.setAdapter(mAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String item = mAdapter.getItem(position);
						TopicListFragment topicListFragment = map.get(item);
						replaceContent(topicListFragment);
						// This call still sees the old title; currenTitle is set next, and dismiss
						// then fires the listener, which refreshes the text with the new title.
						notifyArrowandText();
						currenTitle = item;
						popupWindow.dismiss();
					}
				});
			}
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// An empty background together with setFocusable lets taps outside the window or Back
			// close it, which fires the dismiss listener below.
			BitmapDrawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					notifyArrowandText();
				}
			});
		}
		popupWindow.showAsDropDown(ll_title);
		// Called after showing, so isShowing() is true and the arrow and v_bg switch to the open
		// state.
		notifyArrowandText();
	}

	private void replaceContent(
			final TopicListFragment fragment) {
		fm.beginTransaction().replace(R.id.fl_contaner, fragment)
				.commitAllowingStateLoss();
		// The refresh is posted rather than called directly because commitAllowingStateLoss only
		// schedules the replace, so the fragment may not be attached yet.
		post(new Runnable() {
			@Override
			public void run() {
				fragment.autoRefreshData();
			}
		});
	}

	/**
	 * Does nothing until the popup exists; while it shows, the down icon and a visible v_bg are
	 * used, otherwise the up icon and GONE.
	 */
	private void notifyArrowandText() {
		if (popupWindow != null) {
			iv_swich.setImageResource(popupWindow.isShowing() ? R.drawable.icon_topic_indictor_down
					: R.drawable.icon_topic_indictor_up);
			v_bg.setVisibility(popupWindow.isShowing() ? View.VISIBLE : View.GONE);
			tv_switch.setText(currenTitle);
		}
	}
	
	/**
	 * Rows are recycled through the Holder tag, so both color branches must be set: a reused view
	 * may still carry the highlight from another title.
	 */
	private class GridAdapter extends EXBaseAdapter<String>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 Holder holder = null;
			if(convertView == null){
				holder = new Holder();
				convertView = View.inflate(getActivity(), R.layout.topic_layout_indictor_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			String item = getItem(position);
			holder.tv_name.setText(item);
			if(currenTitle.equals(item)){
				holder.tv_name.setTextColor(Color.parseColor("#F56A55"));
			}else{
				holder.tv_name.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}
	}
	
	private static class Holder{
		TextView tv_name;
	}
}
