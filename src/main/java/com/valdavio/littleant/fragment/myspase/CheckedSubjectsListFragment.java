/*
 * Loads, page by page, the user's topics under one knowledge point and lists them through a
 * CheckedSubjectsListAdapter seeded with the topics already checked. The base request fragment is
 * given the list view, the swipe-refresh view and requestData, which fetches one page from the web
 * service. A scroll listener tells the adapter whether the list is moving. Taps on items are
 * forwarded to an OnCheckedListener.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.adapter.CheckedSubjectsListAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点下的话题列表
 */

public class CheckedSubjectsListFragment extends BaseRequestFragment<PushSubject> implements CheckedSubjectsListAdapter.OnItemClickListener {
    /**
     * Argument keys shared by newInstance and onAttach.
     */
    private final static String KNOWLEDGE_ID = "knowledge_id";
    private final static String CHECKED_DATA = "checked_data";
    private String knowledge_id;
    private CheckedSubjectsListAdapter adapter;

    private ListView list_view;
    private ExSwipeRefreshLayout pull_to_refresh;
    private OnCheckedListener checkedlistener;
    private List<PushSubject> lists;

    public CheckedSubjectsListFragment() {
    }

    public CheckedSubjectsListFragment(String knowledge_id, List<PushSubject> lists) {
        this.knowledge_id = knowledge_id;
        this.lists = lists;
    }

    /**
     * 创建CheckedSubjectsListFragment对象
     *
     * @param knowledge_id 知识点ID
     * @return CheckedSubjectsListFragment对象
     */
    public static CheckedSubjectsListFragment newInstance(String knowledge_id, List<PushSubject> lists) {
        CheckedSubjectsListFragment fragment = new CheckedSubjectsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KNOWLEDGE_ID, knowledge_id);
        // The cast requires the list to be Serializable, such as an ArrayList; any other List type
        // throws ClassCastException here.
        bundle.putSerializable(CHECKED_DATA, (Serializable) lists);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // 通过构造方法创建时没有arguments，保留构造时传入的值
        if (bundle != null) {
            knowledge_id = bundle.getString(KNOWLEDGE_ID);
            // Unchecked cast back to the list type stored by newInstance.
            lists = (List<PushSubject>) bundle.getSerializable(CHECKED_DATA);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pull_refresh_list_layout, null);
        pull_to_refresh = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        list_view = (ListView) view.findViewById(R.id.list_view);
        list_view.setOnScrollListener(new MyScorllListener());
        return view;
    }

    @Override
    protected void setListViewAdapter() {
        // The list restored in onAttach, or set by the constructor, is handed to the adapter when
        // it is created.
        adapter = new CheckedSubjectsListAdapter(this, lists);
        adapter.setOnItemClickListener(this);
        list_view.setAdapter(adapter);
    }

    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination page) {
        // Fetches one page for knowledge_id with the context's ident; the results come back
        // through the request supplied by the base class.
        WebService.getInsance(getActivity()).getUserSubjectsByKnowledgePoint(request, UiUtils.getContext().getIdent(),
                knowledge_id, "", page);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 滑动监听
     */
    private class MyScorllListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Scroll events that arrive before the adapter exists are ignored.
            if (adapter != null) {
                // Both flinging and dragging with a finger count as moving; only IDLE clears the
                // flag, so the adapter learns when scrolling has stopped.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {

                    adapter.setFlying(true);

                } else if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.setFlying(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    public void setOnCheckedListener(OnCheckedListener l) {
        this.checkedlistener = l;
    }

    public interface OnCheckedListener {
        public void OnChecked(PushSubject pushSubject);
    }

    @Override
    public void onItemClick(PushSubject pushSubject) {
        // Taps are forwarded only when a listener is registered.
        if (checkedlistener != null)
            checkedlistener.OnChecked(pushSubject);
    }

    public CheckedSubjectsListAdapter getAdapter() {
        // Null until setListViewAdapter runs.
        return adapter;
    }
}
