/*
 * Lists each separate gifting event for one gift kind in one class: the sender's avatar, a line
 * naming the sender and the gift, the quantity and the time it was sent. The class and gift ids
 * arrive as strings from LiWuTeacherAllGiftFragment. It follows the same setup order as that
 * screen. onCreateContentView captures the views, onActivityPrepared sets the adapter and calls
 * requestFirstData, and requestData fills the request with the user, class and gift ids. The rows
 * are for display only, because the adapter disables every position.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.GiftGiven;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class LiWuTeacherGiftItemFragment extends RequestFragment<GiftGiven> {

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private GiftListAdapter mAdapter;
    /**
     * Both ids are kept as the strings the caller passed and are sent as they are with each
     * request.
     */
    private String mVid;
    private String mGid;

    public LiWuTeacherGiftItemFragment(String vid, String gid) {
        this.mVid = vid;
        this.mGid = gid;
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
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = (LayoutInflater.from(container.getContext())
                .inflate(R.layout.ex_homowork_layout_teacher, container, false));
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected void requestData(ObjectRequest<GiftGiven, QXResponse<List<GiftGiven>>> request, Pagination pagination) {
        // Concatenating "" with a String leaves it unchanged, except that a null id would be sent
        // as "null". Pagination is not forwarded.
        WebService.getInsance(getActivity()).getMyReceivedGiftByGid(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + mVid, "" + mGid);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh reloads the same list of events.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new GiftListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public String getTitle(Context context) {
        // The title is a fixed literal instead of a string resource, so it does not change with
        // the locale.
        return "礼物详情列表";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    private class GiftListAdapter extends EXBaseAdapter<GiftGiven> {

        /**
         * Returning false for every position makes no row respond to taps. No item click listener
         * is registered either.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder is built only for newly inflated rows, and recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_teacher_gift_list_item, parent, false);
                holder = new ViewHolder();
                holder.gift_image = (ImageView) convertView.findViewById(R.id.gift_image);
                holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
                holder.gift_num = (TextView) convertView.findViewById(R.id.gift_num);
                holder.gift_date = (TextView) convertView.findViewById(R.id.gift_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GiftGiven gift = getItem(position);

            // Joins the sender's name, a fixed phrase and the gift name into one line. getUser
            // must return a non-null user.
            String str = gift.getUser().getName() + "送给您" + gift.getGiftName();

            // The row image is the sender's avatar, not the gift icon.
            App.getInstance(getActivity()).getBitmapUtils().display(holder.gift_image, gift.getUser().getAvatar());

            holder.gift_name.setText(str);
            holder.gift_num.setText("数量: " + gift.getCounts());

            Timestamp ts = gift.getCreateTime();
            // A new formatter is made for each row. It uses the device's default time zone and a
            // 24-hour clock, so 2:05:09 pm shows as 14:05:09. A Timestamp is a Date, so format
            // accepts it directly.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = sdf.format(ts);
            holder.gift_date.setText("" + time);

            return convertView;
        }

        private class ViewHolder {
            private ImageView gift_image;
            private TextView gift_name;
            private TextView gift_num;
            private TextView gift_date;
        }
    }
}
