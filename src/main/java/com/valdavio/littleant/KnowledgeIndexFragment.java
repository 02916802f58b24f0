/*
 * Searches live sessions by keyword for the logged-in user and shows them in a list that pages
 * through the base IndexesFragment. The base class supplies the search text and the isSearch flag
 * and calls back into requestData with its request and pagination. Each row highlights the search
 * text in any of its four text fields that contains it.
 */
package com.valdavio.littleant;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.SearchLiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

public class KnowledgeIndexFragment extends IndexesFragment<SearchLiveInfo> {

    private ListView lv;
    private MyAdapter mAdapter;
    private ExSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lived_searche_layout, container, false);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        return view;
    }

    /**
     * Creates the adapter here and attaches it to lv, so onCreateContentView must already have
     * run.
     */
    @Override
    protected View onCreateAbsListView() {
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
        return lv;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest request, Pagination pagination) {
        // A new search restarts at page 1; clearing the flag lets later calls keep the page the
        // pagination holds.
        if (isSearch) {
            pagination.setPageNo(1);
            isSearch = false;
        }
        // The logged-in user's uid is sent as a decimal string, together with the current search
        // text.
        WebService.getInsance(App.getContext()).searchLiveInfosByKeywords(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), getSearchContent(), pagination);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchLiveInfo info = mAdapter.getDatas().get(position);
        EXToastUtils.getInstance(getActivity()).show("fuck." + position);
    }

    private class MyAdapter extends EXBaseAdapter<SearchLiveInfo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates only for a new row and reuses the tagged holder for recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.school = (TextView) convertView.findViewById(R.id.school);
                holder.subject = (TextView) convertView.findViewById(R.id.subject);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            SearchLiveInfo info = getItem(position);
            String name = info.getTeacherName();
            String school = info.getSchoolName();
            String subject = info.getCourseName();
            String title = info.getLiveInfoTitle();
            String search = getSearchContent();
            // Each field is checked on its own with a case-sensitive contains. For example,
            // searching "Alg" colours that part of a title "Algebra Live" while a school field
            // without it is set as plain text. The plain setText branches also clear colouring
            // left over from a recycled row.
            if (!TextUtils.isEmpty(search)) {
                if (name.contains(search)) {
                    TextViewUtils.ChangeColor(holder.name, search, name, "#9cc232");
                } else {
                    holder.name.setText(name);
                }
                if (school.contains(search)) {
                    TextViewUtils.ChangeColor(holder.school, search, school, "#9cc232");
                } else {
                    holder.school.setText(school);
                }
                if (subject.contains(search)) {
                    TextViewUtils.ChangeColor(holder.subject, search, subject, "#9cc232");
                } else {
                    holder.subject.setText(subject);
                }
                if (title.contains(search)) {
                    TextViewUtils.ChangeColor(holder.title, search, title, "#9cc232");
                } else {
                    holder.title.setText(title);
                }
            } else {
                holder.name.setText(name);
                holder.school.setText(school);
                holder.subject.setText(subject);
                holder.title.setText(title);
            }
            // Loads the avatar through the application's bitmap utility into the row's circular
            // image view.
            App.getContext().getBitmapUtils().display(holder.image, info.getUser().getAvatar());
            Log.d("wtf", "name**" + info.getTeacherName() + "school**" + info.getSchoolName() + "subject**" + info.getCourseName() + "title**" + info.getLiveInfoTitle() + "LiveInfoId**" + info.getLiveInfoId());
            return convertView;
        }
    }

}
