/*
 * Shows the gifts the logged-in user received in one virtual class, whose id is given at
 * construction, with one row per gift kind showing its icon, name and count. Tapping a row opens
 * LiWuTeacherGiftItemFragment for that gift. onCreateContentView inflates the layout and keeps the
 * refresh layout and list, which onCreateAbsListView and onCreatePullToRefreshView return.
 * onActivityPrepared then attaches the adapter and calls requestFirstData, and requestData fills
 * the request it is given. Each row is a raw map read by the keys "gid", "count", "name" and
 * "icon".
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
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;
import java.util.Map;

public class LiWuTeacherAllGiftFragment extends RequestFragment<Map<String,Object>> implements AdapterView.OnItemClickListener{

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private GiftListAdapter mAdapter;
    /**
     * Class id from the caller, sent as a string with each request and passed on to the detail
     * screen on a tap.
     */
    private long mVid;

    public LiWuTeacherAllGiftFragment(long vid){
        this.mVid = vid;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<Map<String,Object>, QXResponse<List<Map<String,Object>>>> request, Pagination pagination) {
        // Both ids become strings by concatenation, so a vid of 12 is sent as "12". The pagination
        // argument is not passed to this call.
        WebService.getInsance(getActivity()).getMyReceivedGift(request,""+App.getInstance(getActivity()).getLoginUsers().getColUid(),""+mVid);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Lets the user pull down to reload the list.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new GiftListAdapter();
        mListView.setAdapter(mAdapter);
        // This needs mPullToRefreshView and mListView, so it depends on onCreateContentView having
        // run first.
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the root is returned unattached and its caller adds it to the
        // container.
        View rootView = (LayoutInflater.from(container.getContext())
                .inflate(R.layout.ex_homowork_layout_teacher, container, false));
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String,Object> map=mAdapter.getItem(position);
        // The cast requires "gid" to hold an Integer. A missing key or another numeric type
        // throws. A gid of 5 is passed on as "5".
        int gid=(Integer)map.get("gid");
        startFragment(new LiWuTeacherGiftItemFragment(""+mVid,""+gid));
    }

    @Override
    protected String onCreateEmptyMessage() {
        return ResUtils.getString(R.string.no_gifts_received);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.gift_list);
    }

    /**
     * Binds each gift map to a row of icon, name and count.
     */
    private class GiftListAdapter extends EXBaseAdapter<Map<String,Object>> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated and their child views looked up only when no recycled view is
            // offered. A recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_teacher_video_class_gift_item,parent,false);
                holder = new ViewHolder();
                holder.gift_image = (ImageView) convertView.findViewById(R.id.gift_image);
                holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
                holder.gift_num = (TextView) convertView.findViewById(R.id.gift_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String,Object> gift = getItem(position);

            // Unboxing makes a missing "count" throw instead of showing a blank.
            int count=(Integer)gift.get("count");
            String name=(String)gift.get("name");
            String icon=(String)gift.get("icon");

            App.getInstance(getActivity()).getBitmapUtils().display(holder.gift_image, icon);

            // The label is the localized word followed by ": " and the value, for example the gift
            // label then ": Rose".
            holder.gift_name.setText(ResUtils.getString(R.string.gift)+": "+name);
            holder.gift_num.setText(ResUtils.getString(R.string.count)+": "+count);

            return convertView;
        }
        private class ViewHolder {
            private ImageView gift_image;
            private TextView gift_name;
            private TextView gift_num;
        }
    }
}
