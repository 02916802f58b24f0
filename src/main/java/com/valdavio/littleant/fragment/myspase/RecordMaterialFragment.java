/*
 * Shows a pull-to-refresh, paged list of materials for one schedule. The base request fragment
 * drives loading: it receives the list and refresh views from the overrides here. requestData then
 * asks the web service for the page number the base class supplies, together with the schedule id
 * taken from the arguments.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.adapter.RecordMaterialAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.List;

/**
 * 我的课件
 */
public class RecordMaterialFragment extends BaseRequestFragment<Material> {
    private RefreshListView list_view;
    private ExSwipeRefreshLayout pull_to_refresh;

    private static final String SCHEDULEID = "scheduleId";

    private String scheduleId;

    /**
     * The schedule id is stored in the fragment arguments, and onAttach reads it back into
     * scheduleId.
     */
    public static RecordMaterialFragment newInstance(String scheduleId) {
        Bundle args = new Bundle();
        RecordMaterialFragment fragment = new RecordMaterialFragment();
        args.putString(SCHEDULEID, scheduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        scheduleId = args.getString(SCHEDULEID);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.pull_refresh_list_layout, null);
        pull_to_refresh = (ExSwipeRefreshLayout) contentView.findViewById(R.id.pull_to_refresh);
        list_view = (RefreshListView) contentView.findViewById(R.id.list_view);
        return contentView;
    }

    @Override
    protected void setListViewAdapter() {
        // The adapter is given both this fragment and the list view it fills.
        list_view.setAdapter(new RecordMaterialAdapter(this, list_view));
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
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request,
                               Pagination pagination) {
        // The page number is converted to a string for the service call.
        WebService.getInsance(getActivity()).getMaterialsBySheduleId(request, scheduleId, "" + pagination.getPageNo());
    }

    @Override
    public String getTitle(Context context) {
        return "我的课件";
    }

}
