/*
 * Shows one category of a user's favorites as a grid, fetched through RequestFragment's hooks.
 * requestData forwards the request and pagination to WebService.getUserFavorite, with the user's
 * uid and the collectType given to the constructor both sent as strings. onActivityPrepared
 * attaches KnowledgePPTAdapter and calls requestFirstData. Clicking a cell opens its address in a
 * WebViewFragment, and when that page is destroyed, autoRefreshData is called. CollectFragment
 * subclasses this fragment to replace the title and to re-read its counts when this fragment is
 * destroyed.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Favorite;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CollectMaterialFragment extends RequestFragment<Favorite> implements
        AdapterView.OnItemClickListener {
    protected GridView mGridView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private KnowledgePPTAdapter mAdapter;
    private Users users;
    /**
     * Type code sent to the server as a string; CollectFragment passes 3 or 2.
     */
    private int collectType;

    public CollectMaterialFragment(Users users,int collectType){
        this.users = users;
        this.collectType = collectType;
    }


    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<Favorite, QXResponse<List<Favorite>>> request,
                               Pagination pagination) {
        WebService.getInsance(getActivity()).getUserFavorite(request, ""+users.getColUid(),"" + collectType,pagination);
    }

    /**
     * super runs first. Refresh is then enabled and the adapter attached before requestFirstData,
     * so mAdapter exists by the time onItemClick or getView use it. mGridView and
     * mPullToRefreshView come from onCreateContentView, which must have run before.
     */
    @Override
    public void onActivityPrepared(Bundle saveInstanceState) {
        super.onActivityPrepared(saveInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new KnowledgePPTAdapter();
        mGridView.setAdapter(mAdapter);
        requestFirstData();
    }
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Fallback title; the subclasses created in CollectFragment override it with a string
     * resource.
     */
    @Override
    public String getTitle(Context context) {
        return "资源列表";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Favorite favorite = mAdapter.getItem(i);
        startFragment(new WebViewFragment(favorite.getAddress()){
            @Override
            public void onDestroy() {
                super.onDestroy();
                autoRefreshData();
            }
        });
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    private class KnowledgePPTAdapter extends EXBaseAdapter<Favorite> {

        /**
         * The holder is built once per inflated cell, and the date label is made visible only at
         * that point. Because cells are recycled, both paths below set the title, name, date,
         * avatar and image, so no value from an earlier favorite is left behind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_knowledge_ppt_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Favorite favorite = getItem(position);
            Material material = favorite.getMaterial();
            // A favorite without a Material shows a blank cell with the default icon and returns
            // early.
            if(material == null){
                holder.title.setText("");
                holder.avatar_name.setText("");
                holder.date.setText("");
                holder.avatar_teacher.setImageDrawable(null);
                holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
                return convertView;
            }
            holder.title.setText(material.getName());
            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher,material.getUser().getAvatar());
            holder.avatar_name.setText(material.getUser().getName());
            // A null or empty cover falls back to the default icon; otherwise the cover is loaded
            // through the app's bitmap utils.
            if (material.getCover() == null || material.getCover().equals("")){
                holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
            }else {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, material.getCover());
            }
            holder.date.setText(""+material.getCreateTime());
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView date;
            private TextView avatar_name;
            private ImageView avatar_teacher;
        }
    }
}
