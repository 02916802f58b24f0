package com.valdavio.littleant.fragment.base;

import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.adapter.EXBaseAdapter;

import java.util.List;

/**
 * 用 BaseHolder 建行的适配器：子类只需给出 getHolder。
 */
public abstract class MBaseAdapter<E> extends EXBaseAdapter<E> {

    public MBaseAdapter() {
    }

    /**
     * Shows the given list itself (not a copy); null keeps the empty list.
     */
    public MBaseAdapter(List<E> datas) {
        if (datas != null) {
            this.datas = datas;
        }
    }

    /**
     * A new holder for one row.
     */
    public abstract BaseHolder getHolder();

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<E> holder;
        if (convertView == null) {
            holder = getHolder();
        } else {
            holder = (BaseHolder<E>) convertView.getTag();
        }
        holder.setData(getItem(position));
        return holder.getRootView();
    }
}
