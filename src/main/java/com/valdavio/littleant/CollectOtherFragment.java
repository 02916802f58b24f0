/*
 * Shows a user's favorites of one type as a timeline-style list, grouping neighbouring rows that
 * fall in the same period. requestData sends the user's uid, the collectType from the constructor
 * and the pagination to WebService.getUserFavorite. onActivityPrepared attaches CollectItemAdapter
 * and calls requestFirstData. Tapping a row opens its address in a WebViewFragment, whose
 * onDestroy calls autoRefreshData on this fragment. In the adapter, each row is compared with the
 * one above it through DateUtil.formatPretty to decide whether it shows its own date or joins the
 * previous group.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Favorite;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class CollectOtherFragment extends RequestFragment<Favorite> implements AdapterView.OnItemClickListener {
    private RefreshListView mListView;
    public CollectItemAdapter mAdapter;
    /**
     * Sent to the server as a string; CollectFragment passes 0.
     */
    private int collectType;
    private Users user;
    private ExSwipeRefreshLayout refreshLayout;

    public CollectOtherFragment(Users user,int collectType){
        this.collectType = collectType;
        this.user = user;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<Favorite, QXResponse<List<Favorite>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getUserFavorite(request, ""+user.getColUid(),"" + collectType,pagination);
    }

    @Override
    public void onActivityPrepared(Bundle saveInstanceState) {
        super.onActivityPrepared(saveInstanceState);
        mAdapter = new CollectItemAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_refresh_listview, container, false);
        mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView.setOnItemClickListener(this);
        return rootView;  
    }
    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        startFragment(new WebViewFragment(mAdapter.getItem(i).getAddress()){
            @Override
            public void onDestroy() {
                super.onDestroy();
                autoRefreshData();
            }
        });
    }

    private class CollectItemAdapter extends EXBaseAdapter<Favorite>{

        /**
         * The date is shown as yyyy/MM/dd and the time as HH:mm, both from the favorite's
         * timestamp in the default time zone. Grouping compares formatPretty strings of this row
         * and the previous one, not raw timestamps. Take rows 0, 1 and 2, where row 1 differs from
         * row 0 and row 2 matches row 1. Row 0 shows the head and date, and row 1 shows its date.
         * Row 2 hides its date and icon and shows the connecting line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_other_list_item_layout, parent,false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.view_head = convertView.findViewById(R.id.view_head);
                holder.content_line = convertView.findViewById(R.id.content_line);
                holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Favorite collect = getItem(position);
            holder.title.setText(collect.getContent());
            Timestamp timeDate = collect.getTime() ;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String ts = dateFormat.format(timeDate);
            holder.date.setText(ts);

            SimpleDateFormat dateFormator = new SimpleDateFormat("HH:mm");
            holder.time.setText(dateFormator.format(collect.getTime()));
            // view_head is visible only for the first row. Both other branches hide it, because a
            // recycled view that was once the first row would otherwise keep it shown.
            if (position > 0) {
                Favorite proFavorite = getItem(position-1) ;
                Favorite afFavorite = getItem(position) ;
                String proTime = DateUtil.formatPretty(proFavorite.getTime(), false);
                String afTime = DateUtil.formatPretty(afFavorite.getTime(), false);
                if (afTime.equals(proTime)) {
                    holder.view_head.setVisibility(View.GONE);
                    hideToSame(holder);
                }else {
                    holder.view_head.setVisibility(View.GONE);
                    showToDiff(holder);
                }
            } else {
                holder.view_head.setVisibility(View.VISIBLE);
                showToDiff(holder);
            }
            return convertView;
        }

        /**
         * Joins the row to the group above: the date and icon are hidden, the connecting line is
         * shown, and the content's top margin is set to 0. The layout params are changed in place
         * and then set again so the view lays itself out anew.
         */
        private void hideToSame(ViewHolder holder) {//相同时
            holder.date.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.content_line.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.rl_content.getLayoutParams();
            lp.topMargin = 0;
            holder.rl_content.setLayoutParams(lp);

        }
        /**
         * Reverses hideToSame and sets every field that method touches, so a recycled row from
         * either branch renders correctly. The top margin comes from the dp_70_80 dimension
         * resource, converted to pixels.
         */
        private void showToDiff(ViewHolder holder) {//不同时
            holder.content_line.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.rl_content.getLayoutParams();
            lp.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
            holder.rl_content.setLayoutParams(lp);
        }
        private class ViewHolder {
            private TextView title;

            private ImageView image;

            private TextView date;

            private TextView time;

            private View view_head;

            private RelativeLayout rl_content;

            private View content_line;

        }
    }
}
