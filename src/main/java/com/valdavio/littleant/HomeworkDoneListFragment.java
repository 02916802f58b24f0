/*
 * Lists a student's completed homework as a paged pull-to-refresh list and opens a web statistics
 * page for a tapped entry. onCreateContentView builds the views that the RequestFragment base
 * receives through onCreatePullToRefreshView and onCreateAbsListView. onActivityPrepared sets up
 * the adapter and first request only once, and requestData supplies each page.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.adapter.HomeworkListAdapter;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class HomeworkDoneListFragment extends RequestFragment<Course> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private HomeworkListAdapter mAdapter;
    private View mRootView;
    /**
     * Null or 0 means the logged-in user; the no-argument constructor leaves it null.
     */
    private Long studentId;

    public HomeworkDoneListFragment() {

    }

    public HomeworkDoneListFragment(Long studentId) {
        this.studentId = studentId;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Course course = mAdapter.getItem(position);
        // Query built from the course fields: leader uid 5, cid 7 and class id 9 give
        // "...?uid=5&cid=7&clazzId=9&date=" followed by the use date's string form. Values are
        // concatenated without encoding.
        String url = App.ANT_SERVICE_ROOT + "/edu/homework_history_web?uid="
                + course.getColLeaderUid() + "&cid="
                + course.getColCid() + "&clazzId="
                + course.getColClazzId() + "&date="
                + course.getUseDate();
        // The web page gets an action bar and a fixed title, and its right logo is hidden after
        // base preparation.
        startFragment(new WebViewFragment(url) {
            @Override
            public String getTitle(Context context) {
                return context.getString(R.string.homework_tongji);
            }

            @Override
            protected void onActivityPrepared(Bundle savedInstanceState) {
                super.onActivityPrepared(savedInstanceState);
                getRightLogo().setVisibility(View.GONE);
            }

            @Override
            protected boolean hasActionBar() {
                return true;
            }
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.parent.R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) mRootView.findViewById(com.valdavio.littleant.parent.R.id.pull_to_refresh);
        mListView = (ListView) mRootView.findViewById(com.valdavio.littleant.parent.R.id.list_view);
        mListView.setOnItemClickListener(this);

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The existing root layout is re-measured after a configuration change such as rotation,
        // instead of being rebuilt.
        mRootView.requestLayout();
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Course, QXResponse<List<Course>>> request, Pagination pagination) {
        // Falls back to the logged-in user's id; the resolved id is kept for later pages.
        if (studentId == null || studentId == 0) {
            studentId = App.getInstance(getActivity()).getLoginUsers().getColUid();
        }
        WebService.getInsance(getActivity()).getDoneHomeworkList(request, studentId + "", pagination);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.parent.R.string.done_homework);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // A missing adapter marks the first preparation: only then is refresh enabled, the adapter
        // attached and the first page requested. Later preparations keep the loaded data and only
        // notify the adapter.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new HomeworkListAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

}
