/*
 * Shows the same grid of materials as KnowledgeMaterialFragment, but requestData asks for one user
 * id's materials. That id is the login user unless the three-argument constructor supplies
 * another. The content view is inflated first so that setListViewAdapter can attach the adapter to
 * the grid it finds. getAdapter lets the enclosing pager read the checked items and delete entries
 * from the adapter's data.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valdavio.littleant.fragment.adapter.KnowledgeMaterialAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.List;

public class KnowledgeMaterialSelfFragment extends BaseRequestFragment<Material> {

    public static final String NOTE_ID = "note_id";
    public static final String POINT_NAME = "point_name";

    private ExSwipeRefreshLayout refreshLayout;
    private RefreshGridView gridView;
    private KnowledgeMaterialAdapter adapter;
    /**
     * Evaluated when the instance is built, so the login user must already be available. The
     * three-argument constructor then overwrites it.
     */
    private String uid = ""+App.getInstance(App.getContext()).getLoginUsers().getColUid();

    private String note_id;
    private String pointName;



    public KnowledgeMaterialSelfFragment(String note_id, String pointName) {
        this.note_id = note_id;
        this.pointName = pointName;
    }

    public KnowledgeMaterialSelfFragment(String note_id, String pointName, String uid) {
        this.note_id = note_id;
        this.pointName = pointName;
        this.uid = uid;
    }

    /**
     * The bundle carries both values, but requestData and getTitle read the fields that the
     * constructor sets.
     */
    public static KnowledgeMaterialSelfFragment newInstance(String note_id,String pointName){
        KnowledgeMaterialSelfFragment knowledgeMaterialFragment = new KnowledgeMaterialSelfFragment(note_id,pointName);
        Bundle bundle = new Bundle();
        bundle.putString(KnowledgeMaterialSelfFragment.NOTE_ID,note_id);
        bundle.putString(KnowledgeMaterialSelfFragment.POINT_NAME,pointName);
        knowledgeMaterialFragment.setArguments(bundle);
        return knowledgeMaterialFragment;
    }

    @Override
    protected boolean hasActionBar(){
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
        refreshLayout = (ExSwipeRefreshLayout)view.findViewById(R.id.pull_to_refresh);
        gridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
        return view;
    }

    @Override
    protected void setListViewAdapter() {
        adapter = new KnowledgeMaterialAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected View onCreateAbsListView() {
        return gridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
        // Unlike KnowledgeMaterialFragment, the uid is sent unchanged, so "42" stays "42".
        WebService.getInsance(getActivity()).getMaterialsByKnowledgePointId(request,uid,""+note_id,"-1",pagination);
    }

    @Override
    public String getTitle(Context context) {
        return pointName + " 知识点的材料";
    }


    /**
     * Returns null until setListViewAdapter has run, and the pager checks for that before it reads
     * checked items or names.
     */
    public KnowledgeMaterialAdapter getAdapter() {
        return adapter;
    }
}
