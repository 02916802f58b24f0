/*
 * Shows a list of Collect items, each with a title text and a cover image, and opens a clicked
 * item's address in a CollectWebViewFragment. The adapter is created and attached in
 * onActivityPrepared, and pull-to-refresh is switched off in onCreateContentView.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Collect;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

public class CollectListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private CollectAdapter mAdapter;

    private ExSwipeRefreshLayout mPullToRefreshView;

    /**
     * The clicked position is captured. When the web page calls deleteCollect, the adapter removes
     * whatever item sits at that index at that moment, not a saved reference to the clicked
     * object. An item with a null address opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        String link = mAdapter.getItem(position).getAddress();
        if (link != null) {
            startFragment(new CollectWebViewFragment(link) {
                @Override
                public void deleteCollect() {
                    mAdapter.remove(mAdapter.getItem(position));
                }
            });
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.pull_refresh_list_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setCanRefresh(false);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.my_collection);
    }

    @Override
    protected String onCreateEmptyMessage() {
        return getString(R.string.no_collection);
    }

    /**
     * Returns false, while the other collection screens in this package return true.
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle saveInstanceState) {
        mAdapter = new CollectAdapter();
        mListView.setAdapter(mAdapter);
    }

    private class CollectAdapter extends EXBaseAdapter<Collect> {

        /**
         * The row is inflated and its views looked up only when no recycled view is given. The
         * title and cover are set on every call, so a recycled row never keeps the previous item's
         * content. A null content shows as an empty title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Collect collect = getItem(position);
            holder.linkTitle.setText(collect.getContent() == null ? "" : collect.getContent());
            App.getInstance(getActivity()).getBitmapUtils().display(holder.cover, collect.getCover());
            return convertView;
        }

        private class ViewHolder {
            private ImageView cover;
            private TextView linkTitle;
        }
    }
}
