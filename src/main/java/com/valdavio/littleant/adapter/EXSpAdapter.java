/*
 * Adds view holders to EXBaseAdapter. getView is final: it creates a holder through onCreateHolder
 * only when no recycled view exists, stores it as the view's tag, and calls initData on every
 * bind.
 */
package com.valdavio.littleant.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.EXViewHolder;

public abstract class EXSpAdapter<E,T extends EXViewHolder<E>> extends EXBaseAdapter<E>{
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if(convertView == null){
			// The holder is created with the view type of the first position that needed a new
			// view and stays with that view when it is recycled.
			T t = onCreateHolder(position, viewType,parent);
			convertView = t.onCreateView(parent.getContext());
			convertView.setTag(t);
		}
		@SuppressWarnings("unchecked")
		T t = (T) convertView.getTag();
		E item = getItem(position);
		t.initData(position, item);
		return convertView;
	}

	public abstract T onCreateHolder(int position,int viewType,ViewGroup parent);
}
