/*
 * Lists the logged-in user's virtual classes page by page, grouped visually by day, and opens
 * LiWuTeacherAllGiftFragment for the class that is tapped. Each row shows the class name and
 * either its start-to-finish time or, when a time is missing, a highlighted text from a string
 * resource. The adapter compares each row's day label with the previous row's label. The first row
 * of a day gets the date and image header with a top margin, while later rows of that day collapse
 * to a connecting line. Setup follows the same order as the gift screens: views are captured in
 * onCreateContentView, then onActivityPrepared sets the adapter and requests the first page.
 */
package com.valdavio.littleant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiWuVideoClassListFragment extends RequestFragment<VirtualClass> implements AdapterView.OnItemClickListener {


    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private TeachingTeacherListAdapter mAdapter;

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<VirtualClass, QXResponse<List<VirtualClass>>> request, Pagination pagination) {
        // Unlike the gift screens, this passes the pagination on, so later pages can be requested.
        // The literal "-1" goes through unchanged.
        WebService.getInsance(getActivity()).getVclassList(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "-1", pagination);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh reloads the class list.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new TeachingTeacherListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = (LayoutInflater.from(container.getContext())
                .inflate(R.layout.ex_homowork_layout_teacher, container, false));
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VirtualClass virtualClass = mAdapter.getItem(position);
        // The gift screen is keyed by the tapped class's id, which it sends with its own request.
        LiWuTeacherAllGiftFragment fragment = new LiWuTeacherAllGiftFragment(virtualClass.getColVid());
        startFragment(fragment);
    }


    /**
     * Binds each VirtualClass to a row and sets the day header from the row before it.
     */
    public class TeachingTeacherListAdapter extends EXBaseAdapter<VirtualClass> {
        /**
         * Sets the row up as a same-day follow-on. It hides the date and image, shows the
         * connecting line and sets the top margin to zero.
         */
        private void hideToSame(ViewHolder holder) {
            holder.date.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.content_line.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin = 0;
            holder.rl_content.setLayoutParams(lp);
        }

        /**
         * Sets the row up as the first of a day. It undoes every change made by hideToSame and
         * pushes the content down by a dimension resource to make room for the date header.
         * Because rows are recycled, both methods set every property they touch, so a row never
         * keeps the previous row's layout.
         */
        private void showToDiff(ViewHolder holder) {
            holder.content_line.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
            holder.rl_content.setLayoutParams(lp);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Child views are looked up once per inflated row and kept in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liwu_video_list_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.view_head = convertView.findViewById(R.id.view_head);
                holder.content_line = convertView.findViewById(R.id.content_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VirtualClass item = getItem(position);
            // 课堂名称
            holder.title.setText("课堂: " + item.getClazzName() + item.getCname());

            Date startTime = item.getColStartTime();
            Date endTime = item.getColFinishTime();
            // The time range is shown as hours and minutes on a 24-hour clock, for example
            // 09:00-09:45.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            // When both times are present, the row shows the range in grey. Otherwise it shows the
            // having_class string in a highlight colour.
            if (startTime != null && endTime != null) {
                holder.time.setText(f.format(startTime) + "-" + f.format(endTime));
                holder.date.setText(DateUtil.formatPretty(startTime,false));
                holder.time.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.time.setText(ResUtils.getString(R.string.having_class));
                holder.date.setText(DateUtil.formatPretty(startTime, false));
                holder.time.setTextColor(Color.parseColor("#F56A55"));
            }

            // 时间
            if (position > 0) {
                VirtualClass proItem = getItem(position - 1);
                VirtualClass afItem = getItem(position);
                String proTime = DateUtil.formatPretty(proItem.getColStartTime(),false);
                String afTime = DateUtil.formatPretty(afItem.getColStartTime(),false);
                if (afTime.equals(proTime)) {
                    hideToSame(holder);
                    holder.view_head.setVisibility(View.GONE);
                } else {
                    showToDiff(holder);
                    holder.view_head.setVisibility(View.GONE);
                }
            } else {
                // The first row always shows the head view and the full date header, since it has
                // no earlier row to compare with.
                holder.view_head.setVisibility(View.VISIBLE);
                showToDiff(holder);
            }
            return convertView;
        }

        /**
         * Holds the row's child views. The header parts (date, image, margin) and content_line are
         * toggled together by hideToSame and showToDiff.
         */
        private class ViewHolder {
            private RelativeLayout rl_content;
            private TextView date;
            private TextView time;
            private TextView title;
            private ImageView image;
            private View view_head;
            private View content_line;
        }
    }

}
