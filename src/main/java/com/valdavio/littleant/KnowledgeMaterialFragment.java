/*
 * Shows a pull-to-refresh grid of the materials for one knowledge point, using the hooks
 * BaseRequestFragment calls: onCreateContentView, setListViewAdapter and requestData.
 * onCreateContentView has to run before setListViewAdapter, because the adapter is attached to the
 * grid view that the inflate step finds. The note id and point name come from the constructor or,
 * after onCreate, from the argument bundle. requestData queries by that note id with the negated
 * login user id. getAdapter exposes the adapter so that an enclosing pager can read and change the
 * checked items.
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

public class KnowledgeMaterialFragment extends BaseRequestFragment<Material> {

    public static final String NOTE_ID = "note_id";
    public static final String POINT_NAME = "point_name";

    private ExSwipeRefreshLayout refreshLayout;
    private RefreshGridView gridView;
    private KnowledgeMaterialAdapter adapter;

    private String note_id;
    private String pointName;



    /**
     * Stores both values in the argument bundle under NOTE_ID and POINT_NAME. requestData and
     * getTitle read the fields set by the constructor, which onCreate restores from the bundle.
     */
    public static KnowledgeMaterialFragment newInstance(String note_id,String pointName){
        KnowledgeMaterialFragment knowledgeMaterialFragment = new KnowledgeMaterialFragment(note_id,pointName);
        Bundle bundle = new Bundle();
        bundle.putString(KnowledgeMaterialFragment.NOTE_ID,note_id);
        bundle.putString(KnowledgeMaterialFragment.POINT_NAME,pointName);
        knowledgeMaterialFragment.setArguments(bundle);
        return knowledgeMaterialFragment;
    }

    @Override
    protected boolean hasActionBar(){
        return false;
    }

    /**
     * Android needs this no-argument constructor to recreate the fragment, and in that case the
     * fields are filled only from the arguments in onCreate.
     */
    public KnowledgeMaterialFragment() {
    }

    public KnowledgeMaterialFragment(String note_id,String pointName) {
        this.note_id = note_id;
        this.pointName = pointName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field value serves as the default, so a bundle that lacks a key keeps
            // what the constructor set.
            note_id = args.getString(NOTE_ID, note_id);
            pointName = args.getString(POINT_NAME, pointName);
        }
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
        // The login user id is negated before it is sent, so uid 42 goes out as "-42". The note id
        // is concatenated into a string, so a null id is sent as "null".
        long num = App.getInstance(App.getContext()).getLoginUsers().getColUid()*-1;
        WebService.getInsance(getActivity()).getMaterialsByKnowledgePointId(request,num+"",""+note_id,"-1",pagination);
    }


    @Override
    public String getTitle(Context context) {
        return pointName + " 知识点的材料";
    }


    /**
     * Returns null until setListViewAdapter has run, and the pager checks for that before it reads
     * checked items.
     */
    public KnowledgeMaterialAdapter getAdapter() {
        return adapter;
    }
}
