package com.valdavio.littleant.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView that can carry footer views, each one a full-width row under the items, like
 * ListView.addFooterView. RequestFragment puts its "load more" footer here. With footers,
 * getAdapter() returns a WrapperListAdapter around the adapter that was set.
 */
public class RefreshGridView extends GridView {
    private final ArrayList<FooterInfo> mFooterInfos = new ArrayList<FooterInfo>();
    private ListAdapter mOriginalAdapter;

    private static class FooterInfo {
        View view;
        ViewGroup container;
        Object data;
        boolean isSelectable;
    }

    public RefreshGridView(Context context) {
        super(context);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        FooterInfo info = new FooterInfo();
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        info.view = v;
        info.container = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mFooterInfos.add(info);
        // A footer added after the adapter wraps it now.
        if (mOriginalAdapter != null) {
            setAdapter(mOriginalAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        if (adapter != null && mFooterInfos.size() > 0) {
            FooterAdapter footerAdapter = new FooterAdapter(adapter);
            footerAdapter.setNumColumns(getNumColumns());
            super.setAdapter(footerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; the footer rows depend on it.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterAdapter) {
            ((FooterAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a footer and measures it as wide as the grid's content, across all columns.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int targetWidth = RefreshGridView.this.getMeasuredWidth()
                    - RefreshGridView.this.getPaddingLeft() - RefreshGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fills the other cells of a footer row, as tall as the footer beside it.
     */
    private static class RowFiller extends View {
        private final View mSibling;

        RowFiller(Context context, View sibling) {
            super(context);
            this.mSibling = sibling;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = mSibling == null ? 0 : mSibling.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Item cells first, then empty cells to finish the last item row, then one row per footer
     * (the footer in its first cell, fillers in the rest).
     */
    private class FooterAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private int mNumColumns = 1;

        FooterAdapter(ListAdapter adapter) {
            this.mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                numColumns = 1;
            }
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                mDataSetObservable.notifyChanged();
            }
        }

        private int getAdapterAndPaddingCount() {
            int count = mAdapter.getCount();
            int rest = count % mNumColumns;
            return rest == 0 ? count : count + mNumColumns - rest;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return getAdapterAndPaddingCount() + mFooterInfos.size() * mNumColumns;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int adapterCount = mAdapter.getCount();
            if (position < adapterCount) {
                return mAdapter.isEnabled(position);
            }
            int footerPosition = position - getAdapterAndPaddingCount();
            if (footerPosition >= 0 && footerPosition % mNumColumns == 0) {
                return mFooterInfos.get(footerPosition / mNumColumns).isSelectable;
            }
            return false;
        }

        @Override
        public Object getItem(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItem(position);
            }
            int footerPosition = position - getAdapterAndPaddingCount();
            if (footerPosition >= 0 && footerPosition % mNumColumns == 0) {
                return mFooterInfos.get(footerPosition / mNumColumns).data;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemId(position);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int adapterCount = mAdapter.getCount();
            if (position < adapterCount) {
                return mAdapter.getView(position, convertView, parent);
            }
            int footerPosition = position - getAdapterAndPaddingCount();
            if (footerPosition < 0) {
                // Empty cell after the last item.
                View empty = new View(parent.getContext());
                empty.setVisibility(INVISIBLE);
                return empty;
            }
            ViewGroup container = mFooterInfos.get(footerPosition / mNumColumns).container;
            if (footerPosition % mNumColumns == 0) {
                return container;
            }
            return new RowFiller(parent.getContext(), container);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
