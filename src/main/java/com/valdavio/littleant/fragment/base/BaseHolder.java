package com.valdavio.littleant.fragment.base;

import android.view.View;

/**
 * 列表行的 Holder：initView 建出行布局，refreshView 把当前数据填进去。
 * 行布局的 tag 就是 Holder 自己，复用的行用 getTag 取回。
 */
public abstract class BaseHolder<T> {

    private View rootView;
    private T data;

    /**
     * Builds the row view and looks up its children.
     */
    public abstract View initView();

    /**
     * Shows getData() in the views found by initView.
     */
    public abstract void refreshView();

    /**
     * The row view, built on first use (after the subclass constructor has run) and tagged with
     * this holder.
     */
    public View getRootView() {
        if (rootView == null) {
            rootView = initView();
            rootView.setTag(this);
        }
        return rootView;
    }

    public void setData(T data) {
        this.data = data;
        getRootView();
        refreshView();
    }

    public T getData() {
        return data;
    }
}
