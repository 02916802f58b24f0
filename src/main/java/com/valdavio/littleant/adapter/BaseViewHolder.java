package com.valdavio.littleant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 的通用 ViewHolder，按 id 缓存查找过的子 View。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<View>();
    private View convertView;

    private BaseViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
    }

    /**
     * Wraps an item view that the caller inflated for parent (not attached to it).
     */
    public static BaseViewHolder get(Context context, ViewGroup parent, View itemView) {
        return new BaseViewHolder(itemView);
    }

    /**
     * The child with this id, or null when the item has none.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
