/*
 * A LinearLayout driven by a list adapter, without scrolling or recycling. The adapter receives
 * this view in its constructor. On every change it removes all children and adds one fresh row per
 * item from getView, with no convertView, so each change costs a full rebuild. setAdapter only
 * stores the reference and does not trigger drawing.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LinearAdapterView extends LinearLayout {
    private LinearAdapter mAdapter;

    public LinearAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LinearAdapter baseAdapter) {
        mAdapter = baseAdapter;
    }

    public static abstract class LinearAdapter<E> extends BaseAdapter {
        protected List<E> datas = new ArrayList<E>();
        private LinearAdapterView mAdapterView;

        public LinearAdapter(LinearAdapterView adapterView) {
            mAdapterView = adapterView;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public E getItem(int arg0) {
            return datas.get(arg0);
        }

        public List<E> getDatas() {
            return datas;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Null data skips the insert but still rebuilds; first set to true puts the item at index
         * 0, otherwise it goes at the end.
         */
        public void add(E data, boolean first) {
            if (data == null) {
                notifyDataSetChanged();
                return;
            }
            if (first)
                datas.add(0, data);
            else
                datas.add(data);
            notifyDataSetChanged();
        }

        public void addAll(List<E> datas) {
            addAll(datas, false);
        }

        /**
         * Appends in the set's iteration order; unlike the list variant, there is no option to
         * prepend.
         */
        public void addAll(Set<E> datas) {
            if (datas == null) {
                notifyDataSetChanged();
                return;
            }
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * Removes the first element equal to data by equals, then rebuilds.
         */
        public void remove(E data) {
            if (data == null) {
                notifyDataSetChanged();
                return;
            }
            datas.remove(data);
            notifyDataSetChanged();
        }

        public void add(E data) {
            add(data, false);
        }

        public void addAll(List<E> datas, boolean first) {
            if (datas == null) {
                notifyDataSetChanged();
                return;
            }
            if (first) {
                this.datas.addAll(0, datas);
            } else {
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            datas.clear();
            notifyDataSetChanged();
        }

        /**
         * Replaces the base notification, so registered observers are not told. Instead every row
         * is rebuilt, e.g. three items give three new child views after removeAllViews.
         */
        @Override
        public void notifyDataSetChanged() {
            mAdapterView.removeAllViews();
            for (int i = 0; i < getDatas().size(); i++) {
                mAdapterView.addView(getView(i, null, mAdapterView));
            }
        }
    }
}
