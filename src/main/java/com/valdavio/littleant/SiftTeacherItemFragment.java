/*
 * Shows a paged list of teacher spaces filtered by the city, school and subject strings given to
 * the constructor. The RequestFragment base receives this list view and refresh layout, and calls
 * requestData with a request and a Pagination. requestData forwards the three filters and the page
 * number to WebService.getTeacherSpaceList. onActivityPrepared sets the adapter, starts the first
 * request and then turns pull-to-refresh off. Tapping a row opens MySelfSpaceFragment for that
 * teacher's user.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.TeacherSpace;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.List;

public class SiftTeacherItemFragment extends RequestFragment<TeacherSpace>
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SiftTeacherFragment";
    private ExSwipeRefreshLayout mPullToRefresh;
    private ListView mLv;
    private MyAdapter mAdapter;
    private String school;
    private String subject;
    private String city;

    /**
     * Parameter order is city, school, subject. The values are stored unchanged, so "" reaches the
     * web request as an empty filter.
     */
    public SiftTeacherItemFragment(String city, String school, String subject) {
        this.school = school;
        this.subject = subject;
        this.city = city;

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.ex_homowork_layout_teacher, null);
        initView(view);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initView(View v) {
        mPullToRefresh = (ExSwipeRefreshLayout) v
                .findViewById(R.id.pull_to_refresh);
        mLv = (ListView) v.findViewById(R.id.list_view);
        mLv.setOnItemClickListener(this);
    }

    @Override
    protected View onCreateAbsListView() {
        return mLv;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefresh;
    }

    @Override
    protected void requestData(
            ObjectRequest<TeacherSpace, QXResponse<List<TeacherSpace>>> request,
            Pagination pagination) {
        // The arguments go in the order city, school, subject, followed by the page number from
        // the pagination object.
        WebService
                .getInsance(getActivity())
                .getTeacherSpaceList(request,city,school, subject,
                        pagination.getPageNo());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The adapter is attached before requestFirstData, so it exists when the first results
        // arrive.
        mAdapter = new MyAdapter();
        mLv.setAdapter(mAdapter);
        System.out.println("school:" + school + "subject:" + subject + "city"
                + city);
        requestFirstData();
        // Refreshing is turned off after the first load has been started, so the list loads only
        // through this screen's requests.
        mPullToRefresh.setCanRefresh(false);
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "暂无数据";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The ListView has no header rows, so position indexes the adapter directly.
        startFragment(new MySelfSpaceFragment(mAdapter.getItem(position).getUser()));
    }

    class MyAdapter extends EXBaseAdapter<TeacherSpace> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hot_teacher_space, parent, false);
                h.im_icon = (ImageView) convertView
                        .findViewById(R.id.image_teacher_icon);
                h.tv_teacher_name = (TextView) convertView
                        .findViewById(R.id.tv_teacher_name);
                h.tv_subject = (TextView) convertView
                        .findViewById(R.id.tv_subject);
                h.tv_line = convertView.findViewById(R.id.tv_line);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            TeacherSpace info = getItem(position);
            ExUploadImageUtils
                    .getInstance(getActivity())
                    .display(info.getUser()
                            .getAvatar(), h.im_icon,
                            R.drawable.icon_avatar_new);
            h.tv_teacher_name.setText(info.getUser().getName());
            // The divider is hidden only on the last row. With 5 items, position 4 hides it. Both
            // branches set visibility because recycled rows may carry the other state.
            if (position == getCount() - 1) {
                h.tv_line.setVisibility(View.GONE);
            } else {
                h.tv_line.setVisibility(View.VISIBLE);
            }
            h.tv_subject.setText(info.getCourse().getColCourse());
            return convertView;
        }
    }

    static class Holder {
        ImageView im_icon;
        TextView tv_teacher_name;
        TextView tv_subject;
        View tv_line;
    }

}
