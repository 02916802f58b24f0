/*
 * Shows a pull-to-refresh list of the files used by the class whose id is passed to the
 * constructor, and opens a tapped file in a web view. onCreateContentView inflates the layout and
 * keeps the refresh layout and list view, which the two onCreate…View overrides then hand to the
 * base class. onActivityPrepared wires the adapter and calls requestFirstData(), so it must run
 * after onCreateContentView or those fields are still null. requestData is called with the request
 * and the current Pagination, and sends the class id and page number as strings to
 * getVclassUsedAllFile.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Resouce;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapContentListView;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ResouceReviewFragment extends RequestFragment<Resouce> implements AdapterView.OnItemClickListener {

    private KnowledgePPTAdapter mAdapter;
    protected WrapContentListView mGridView;
    /**
     * Class id sent with every page request; it is only set by the constructor.
     */
    private long vid;
    private ExSwipeRefreshLayout mPullToRefreshView;

    public ResouceReviewFragment(long id) {
        this.vid = id;
    }

    @Override
    protected View onCreateAbsListView() {
        return this.mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return this.mPullToRefreshView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        this.mPullToRefreshView.setCanRefresh(true);
        this.mAdapter = new KnowledgePPTAdapter();
        this.mGridView.setAdapter(this.mAdapter);

        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<Resouce, QXResponse<List<Resouce>>> request,
                               Pagination pagination) {

        // Both the class id and the page number are passed as decimal strings, for example vid 17
        // and page 2 become "17" and "2".
        WebService.getInsance(getActivity()).getVclassUsedAllFile(request,vid+"",pagination.getPageNo()+"");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(
                R.layout.knowledge_resouce_review_layout, container, false);

        this.mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        this.mGridView = (WrapContentListView) rootView.findViewById(R.id.grid_view);
        this.mGridView.setOnItemClickListener(this);
        return rootView;
    }


    /**
     * Binds one row per Resouce: the cover image or a default icon, the title, the uploader's name
     * and a formatted creation time.
     */
    private class KnowledgePPTAdapter extends EXBaseAdapter<Resouce> {

        private SimpleDateFormat formatNoYEAR = new SimpleDateFormat("MM/dd HH:mm");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only when a new row is inflated and are then cached in the
            // ViewHolder stored as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.resouce_review_item_layout, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                // The date view is made visible once when the row is created; recycled rows keep
                // that state.
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Resouce item = getItem(position);
            holder.title.setText(item.getTitle());
            // item.getUser() is dereferenced directly, so each item reaches this line with a
            // non-null user.
            holder.avatar_name.setText(item.getUser().getName());
            // A null or empty cover URL falls back to the bundled icon; any other value is loaded
            // asynchronously into the row's ImageView.
            if (item.getCover() != null && !item.getCover().equals("")) {

                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, item.getCover());

            } else {
                holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
            }
            // createTime is read as epoch milliseconds, which is what the Date constructor
            // expects.
            long createTime = item.getCreateTime();
            String s1 = DateUtil.formatPretty(new Date(createTime), true);
            holder.date.setText(s1);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
            private TextView avatar_name;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header or footer views added here, so the clicked position indexes the
        // adapter directly.
        Resouce resouce = mAdapter.getItem(position);
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
                App.getInstance(getActivity()).finishApplication();
        }
        // When the item has no id, its source id is used instead, e.g. id null, sourceId 42 and
        // sourceType 3 give "?fileId=42&fileType=3"; if both are null the Long concatenates as
        // "null".
        Long fileId = resouce.getId();
         fileId = fileId == null ? resouce.getSourceId() : fileId;
        int fileType = resouce.getSourceType();

        String url = App.REVIEW_OPEN_MATERIAL + "" + "?fileId=" + fileId+"&fileType="+fileType;
        // The anonymous subclass keeps an action bar on the opened page and returns false from
        // onContextItemSelected.
        WebViewFragment fragment = new WebViewFragment(url) {
            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };
        startFragment(fragment);
    }
}
