/*
 * Lists a fixed set of materials in a grid with pull-to-refresh turned off, and opens each one in
 * a web view on tap. The list is passed to the constructor and handed to the adapter's addAll in
 * onActivityPrepared. That step depends on onCreateContentView having already found the refresh
 * layout and the grid. Each tap builds a material page URL on App.VALDAVIO_PC from the material
 * owner's id, the material id and the logged-in user's uid.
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
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class NotableTeacherPPTFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ExSwipeRefreshLayout mPullToRefreshView;
    protected GridView mGridView;
    private KnowledgePPTAdapter mAdapter;
    private List<Material> materials;

    public NotableTeacherPPTFragment(List<Material> materials) {
        this.materials = materials;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The materials come only from the constructor, so a pull has nothing to reload.
        mPullToRefreshView.setCanRefresh(false);
        mAdapter = new KnowledgePPTAdapter();
        mGridView.setAdapter(mAdapter);
        // Items are added after the adapter is attached to the grid.
        mAdapter.addAll(materials);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "资源列表";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup)LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material material = mAdapter.getItem(position);

        // Only TYPE_JIAOFU gets type=3. TYPE_ATTACHEMENT_WEIKE and every other type get type=2, so
        // the first and last branches build the same URL. For example, owner 7, material 42,
        // logged-in uid 5 and TYPE_JIAOFU give VALDAVIO_PC +
        // "/material/show/7/42/5?type=3&fid=42".
        if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
        } else if (material.getType() == Material.TYPE_JIAOFU) {
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "?type=3&fid=" + material.getId()));

        } else {
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
        }
    }

    /**
     * Binds Material items to grid cells with the same recycle-and-holder pattern as the live
     * class grid.
     */
    private class KnowledgePPTAdapter extends EXBaseAdapter<Material> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and subview lookups happen only for a new cell. The holder is then kept as
            // the view's tag for reuse.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_knowledge_ppt_item,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Material material = getItem(position);

            holder.title.setText(material.getName());
            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, material.getUser().getAvatar());
            holder.avatar_name.setText(material.getUser().getName());
            // A null or empty cover falls back to a bundled icon, so a recycled cell always gets
            // an image set.
            if(material.getCover() != null && !material.getCover().equals("")){
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, material.getCover());
            }else{
                holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
            }
            // The create time is shown through string concatenation of whatever getCreateTime
            // returns, with no date formatting.
            holder.date.setText("" + material.getCreateTime());
            return convertView;
        }
        /**
         * Holds the cell's subviews so that rebinding needs no lookups.
         */
        private class ViewHolder{
            private ImageView avatar_teacher,image;
            private TextView title,date,avatar_name;
        }
    }

}
