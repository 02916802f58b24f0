/*
 * A base adapter for ListView-style widgets that keeps items in one list, so subclasses only
 * supply getView. Every add, remove and clear calls notifyDataSetChanged, even when given null, in
 * which case the list is unchanged. Item ids equal positions, so an id refers to whatever item is
 * at that row after an insert.
 */
package com.valdavio.littleant.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

//定义最基本的适配器

public abstract class EXBaseAdapter<E> extends BaseAdapter{
	protected List<E> datas = new ArrayList<E>();
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public E getItem(int position) {
		return datas.get(position);
	}
	public List<E> getDatas() {
		return datas;
	}

	@Override
	public long getItemId(int position) {
		// Ids are not stable: inserting at the front shifts every row's id by one.
		return position;
	}
	//默认是从集合的最后面底部开始添加
	public void add(E data,boolean first){
		if(data==null){
			notifyDataSetChanged();
		}else{
			if(first)
				datas.add(0,data);
			else
				datas.add(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Items are appended in the set's own iteration order.
	 */
	public void addAll(Set<E> datas){
		if(datas==null){
			notifyDataSetChanged();
		}else{
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}
	public void remove(E data){
		if(data==null){
			notifyDataSetChanged();
		}else{
			// Removes the first element equal to data, if any.
			datas.remove(data);
			notifyDataSetChanged();
		}
	}

	public void add(E data) {
		add(data,false);
	}
	public void addAll(List<E> datas){
		addAll(datas,false);
	}
	public void addAll(List<E> datas,boolean first){
		if(datas==null){
			notifyDataSetChanged();
		}else{
			if(first)
				this.datas.addAll(0,datas);
			else
				this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}
	public void clear(){
		datas.clear();
		notifyDataSetChanged();
	}
	/**
	 * A null list leaves the current items untouched rather than clearing them.
	 */
	public void clearAndAddAll(List<E> datas , boolean first){
		if(datas==null){
			notifyDataSetChanged();
		}else{
			this.datas.clear();
			if(first)
				this.datas.addAll(0,datas);
			else
				this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}
	public void clearAndAddAll(List<E> datas){
		clearAndAddAll(datas, false);
	}

	/**
	 * Replaces the whole list with one item; null keeps the old contents.
	 */
	public void clearAndAdd(E data, boolean first){
		if(data==null){
			notifyDataSetChanged();
		}else{
			datas.clear();
			if(first)
				datas.add(0,data);
			else
				datas.add(data);
			notifyDataSetChanged();
		}
	}
	public void clearAndAdd(E data){
		clearAndAdd(data,false);
	}
}
