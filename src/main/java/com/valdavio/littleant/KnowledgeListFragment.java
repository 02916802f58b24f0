/*
 * Shows a tree of KnowledgePoint items one level at a time in a RefreshListView. Tapping a point
 * that has children replaces the rows with those children. Tapping a point without children
 * reports it to the listener. The stack tempKnowledgePoint records each point entered, so back()
 * pops it and reloads either the root list or the children of the new top entry. The adapter is
 * created in onActivityPrepared, so back, addAllKnowledge and addKnowledge rely on that having run
 * first.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListFragment extends PagerItemFragment implements
		AdapterView.OnItemClickListener {

	private List<KnowledgePoint> knowledgePoints;
	private RefreshListView mListView;
	private KnowledgeAdapter mAdapter;
	// 后退时利用
	private ArrayList<KnowledgePoint> tempKnowledgePoint = new ArrayList<KnowledgePoint>();
	/**
	 * Callbacks fire after the adapter contents have already changed, so a listener sees the new
	 * level.
	 */
	interface onKnowledgeSelectListener {
		// 选中最后一个知识点时
		void onKnowledgeSelect(KnowledgePoint knowledgePoint);

		// 进行下一个知识点时
		void onKnowledgeNext(KnowledgePoint knowledgePoint);

		// 后退时
		void oKnowledgeBack();
	}

	// 监听器
	private onKnowledgeSelectListener knowledgeSelectListener;

	/**
	 * Keeps the given list as the root level that back() and addAllKnowledge return to.
	 */
	public KnowledgeListFragment(List<KnowledgePoint> knowledgePoints) {
		super();
		this.knowledgePoints = knowledgePoints;
	}

	/**
	 * Leaves the root null, so onActivityPrepared adds no rows and shows no empty view.
	 */
	public KnowledgeListFragment() {
		this(null);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				R.layout.knowledge_point_list_layout, container, false);
		mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new KnowledgeAdapter();
		mListView.setAdapter(mAdapter);
		// Only a non-null but empty root list triggers the empty view.
		if (knowledgePoints != null) {
			mAdapter.addAll(knowledgePoints);
			if (knowledgePoints.size() == 0) {
				showEmptyView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnowledgePoint item = mAdapter.getItem(position);
		// A point with a non-empty children list acts as a folder: its children replace the rows
		// and it is pushed on the stack. Any other point is a leaf and is only reported through
		// onKnowledgeSelect.
		if (item.getChildren() != null && item.getChildren().size() != 0) {
			// 先清空之后添加下一级目录
			mAdapter.clear();
			mAdapter.addAll(item.getChildren());
			tempKnowledgePoint.add(item);
			onNextPoint(item);
		} else {
			onSelect(item);
		}
	}

	@Override
	public boolean back() {// 当为二三级目录的时候才可以back，最上层不可以
		boolean isSuccess = false;
		// Example: with stack [A, B], B is removed and A's children are shown. With stack [A], A
		// is removed and the root list is shown. With an empty stack nothing changes, no callback
		// fires and false is returned.
		int size = tempKnowledgePoint.size();
		if (size > 0) {
			// 移除末尾元素
			tempKnowledgePoint.remove(size - 1);
			mAdapter.clear();
			if (tempKnowledgePoint.size() == 0) {
				mAdapter.addAll(knowledgePoints);
			} else {
				size = tempKnowledgePoint.size();
				mAdapter.addAll(tempKnowledgePoint.get(size -1)
						.getChildren());
			}
			isSuccess = true;
			onBack();
		} 
		return isSuccess;
	}

    /**
     * Returns the live stack, so callers that change it also change what back() rebuilds.
     */
    public List<KnowledgePoint> getTempKnowledgePoint() {
        return tempKnowledgePoint;
    }

    public KnowledgeAdapter getAdapter() {
        return mAdapter;
    }
    
    public RefreshListView getListView() {
		return mListView != null ? mListView : null;
	}
	
	

    // 全部的知识点
	public void addAllKnowledge(){
		// Clearing the stack as well makes a later back() return false instead of rebuilding an
		// older level.
		mAdapter.clear();
		tempKnowledgePoint.clear();
		mAdapter.addAll(knowledgePoints);
	}
	// 添加其他的知识点
	public void addKnowledge(List<KnowledgePoint> allknowledPoints){
		// Only the rows change and the stack is kept, so a later back() still rebuilds from the
		// stack.
		mAdapter.clear();
		mAdapter.addAll(allknowledPoints);
	}
	//移除指定位置的元素
	public void removeTemplast(int index){
		// Uses ArrayList.remove, which throws IndexOutOfBoundsException for an index outside the
		// stack.
		tempKnowledgePoint.remove(index);
	}


	public void setOnKnowledgeSelectListener(
			onKnowledgeSelectListener knowledgeSelectListener) {
		this.knowledgeSelectListener = knowledgeSelectListener;
	}

	private void onSelect(KnowledgePoint knowledgePoint) {
		if (knowledgeSelectListener != null)
			knowledgeSelectListener.onKnowledgeSelect(knowledgePoint);
	}

	private void onNextPoint(KnowledgePoint knowledgePoint) {
		if (knowledgeSelectListener != null)
			knowledgeSelectListener.onKnowledgeNext(knowledgePoint);
	}

	private void onBack() {
		if (knowledgeSelectListener != null)
			knowledgeSelectListener.oKnowledgeBack();
	}

	private class KnowledgeAdapter extends EXBaseAdapter<KnowledgePoint> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and builds its holder only when there is no view to reuse; reused
			// rows keep their holder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.homowork_tongji_list_item_layout, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.date = (TextView) convertView
						.findViewById(R.id.date);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			KnowledgePoint point = getItem(position);
			holder.title.setText(point.getDescription());
			holder.date.setText(point.getCreateTime() + "");
			// Uses the same children test as onItemClick, so the icon tells whether a tap drills
			// down or selects.
			if (point.getChildren() == null
					|| point.getChildren().size() == 0) {
				// 没下级目录了
				holder.image
						.setImageResource(R.drawable.icon_knowledge_nochild);
			} else {
				holder.image
						.setImageResource(R.drawable.icon_knowledge_haschild);
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private TextView date;
			private ImageView image;
		}

	}

}
