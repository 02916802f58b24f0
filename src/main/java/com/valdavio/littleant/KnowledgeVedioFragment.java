/*
 * Shows a paged, pull-to-refresh grid of materials that belong to one knowledge point, built on
 * RequestFragment's request and pagination flow. The isWeike flag picks which material type is
 * asked for. Both values are stored in the fragment arguments as well as in fields, and onCreate
 * reads them back, so a copy made through the empty constructor gets them again. The grid and
 * refresh views are created in onCreateContentView and handed to the base class through
 * onCreateAbsListView and onCreatePullToRefreshView. Tapping a cell opens a web page for that
 * material.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class KnowledgeVedioFragment extends RequestFragment<Material> implements AdapterView.OnItemClickListener {

    protected GridView mGridView;
    private KnowledgePPTAdapter mAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private long pointId;
    private boolean isWeike;

    public KnowledgeVedioFragment() {
    }

    /**
     * Stores the values in both fields and arguments. The arguments are what survive when the
     * fragment is rebuilt.
     */
    public KnowledgeVedioFragment(long pointId, boolean isWeike) {
        this.pointId = pointId;
        this.isWeike = isWeike;
        Bundle args = new Bundle();
        args.putLong("pointId", pointId);
        args.putBoolean("isWeike", isWeike);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments (the empty constructor), pointId stays 0 and isWeike stays false.
        if (getArguments() != null) {
            pointId = getArguments().getLong("pointId");
            isWeike = getArguments().getBoolean("isWeike");
        }
    }

    @Override
    protected View onCreateAbsListView() {
        // Returns the field set in onCreateContentView; it is null if this is called before that
        // method runs.
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new KnowledgePPTAdapter();
        mGridView.setAdapter(mAdapter);
        // Starts the first page; the base class then calls requestData with its own pagination.
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
        // material type "3" for micro lessons, "1" otherwise
        if (isWeike)
            WebService.getInsance(getActivity()).getMaterialsByKnowledgePointId(request, pointId + "", "3", pagination);
        else
            WebService.getInsance(getActivity()).getMaterialsByKnowledgePointId(request, pointId + "", "1", pagination);

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflates with container.getContext(), so this method needs a non-null container.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(
                R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Binds each Material to a cell: name, collect count, author avatar and name, cover and
     * creation time.
     */
    private class KnowledgePPTAdapter extends EXBaseAdapter<Material> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_knowledge_ppt_item, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                holder.collect = (TextView) convertView.findViewById(R.id.tv_collect);
                // ViewUtils.inject also runs on the holder, after the fields are looked up by
                // hand.
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Material material = getItem(position);
            holder.title.setText(material.getName());
            holder.collect.setText(material.getCollectCount() + "");

            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher,
                    material.getUser().getAvatar());

            holder.avatar_name.setText(material.getUser().getName());
            // A null or empty cover shows the built-in icon instead of loading a remote image.
            if (material.getCover() == null || material.getCover().equals("")) {
                holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
            } else {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, material.getCover());

            }
            // Concatenating with "" writes the creation time as a string, whatever its type.
            holder.date.setText(material.getCreateTime() + "");
            return convertView;
        }

        private class ViewHolder {
            private ImageView avatar_teacher;
            private ImageView image;
            private TextView title, date, avatar_name, collect;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the adapter because this grid has no header view.
        Material material = mAdapter.getItem(position);
        if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {
            // URL shape: VALDAVIO_PC/material/show/{author id}/{material id}/{viewer
            // uid}?type=2&fid={material id}. For example, author 5, material 42 and viewer 7 give
            // .../material/show/5/42/7?type=2&fid=42.
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/"
                    + material.getId() + "/"
                    + App.getInstance(getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
        } else {
            // Builds the same show-page URL as the branch above.
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/"
                    + material.getId() + "/"
                    + App.getInstance(getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
        }
    }
}
