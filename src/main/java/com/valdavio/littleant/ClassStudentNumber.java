/*
 * Lists the members of one virtual class page by page and shows how many have joined. It supplies
 * its list view and pull-to-refresh layout to the RequestFragment base through the two onCreate
 * hooks. requestData asks WebService for the page number held in the pagination, and onGetRsCount
 * writes the reported total into the count label. Each row shows the member's avatar, name and
 * school name through a recycled holder.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

/**
 * The lint check is silenced because the fragment takes its class id through a constructor
 * argument.
 */
@SuppressLint("ValidFragment")
public class ClassStudentNumber extends RequestFragment<Users> {
    private ListView listView;
    private ExSwipeRefreshLayout refreshLayout;
    private String vClassId;
    private MyAdapter mAdapter;
    private TextView tv_count;
    public ClassStudentNumber(String vClassId) {
        this.vClassId = vClassId;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.class_student_count_layout, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) v.findViewById(R.id.pull_to_refresh);
        tv_count = (TextView) v.findViewById(R.id.tv_count);
        return v;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected View onCreateAbsListView() {
        return listView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.participating_students);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh is switched on for this list.
        refreshLayout.setCanRefresh(true);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        // The adapter is attached before the first request so that loaded rows have somewhere to
        // go.
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest request, Pagination pagination) {
        // The page number is passed to the service as a string, built by concatenating it onto an
        // empty string.
        WebService.getInsance(getActivity()).getVclassMembers(request, vClassId, "" + pagination.getPageNo());
    }
    @Override
    protected void onGetRsCount(int count) {
        // The label is joined from three parts; a count of 12 gives the "joined" text, then 12,
        // then the "people" text.
        tv_count.setText(ResUtils.getString(R.string.joined) + count + ResUtils.getString(R.string.people));
    }
    /**
     * Caches a row's three child views so they are looked up only once per inflated row.
     */
    private static class Holder {
        CircleImageView image;
        TextView tv_name;
        TextView tv_class;
    }
    private class MyAdapter extends EXBaseAdapter<Users> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes back from the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.class_number_item_layout, null);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Users member = getItem(position);
            // The avatar is loaded into the circular image by the shared image loader.
            ExUploadImageUtils.getInstance(getActivity()).display(member.getAvatar(), holder.image);
            holder.tv_name.setText(member.getName());
            holder.tv_class.setText(member.getSchoolName());
            return convertView;
        }
    }
}
