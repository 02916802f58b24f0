/*
 * Lists role groups page by page in an expandable list, each group row expanding into its child
 * roles, and opens screens to add groups, add roles, edit a group or view a role. initRoleGroups
 * is the one paged loader: a refresh starts a new Pagination and replaces the adapter's data,
 * while the scroll listener advances the page number and appends the next page. The pagination,
 * mIsReqeusting flag and roleGroup list are shared by the loader callbacks, the scroll listener
 * and the click handlers. Screens opened from here are anonymous subclasses whose completion
 * callbacks reload the first page.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AdminRoleGroupFragment extends BaseFragment implements View.OnClickListener ,ExpandableListView.OnChildClickListener{

    private ExSwipeRefreshLayout pull_to_refresh;
    private ExpandableListView listView;
    /**
     * Page state for the list. A refresh first replaces it with a new instance and then with the
     * pager from the response, so it can be whatever the server returned, including null, which
     * the scroll listener checks for.
     */
    private Pagination pagination = new Pagination();
    private LinearLayout ll_add_group;
    private LinearLayout ll_add_jiaose;
    private MyAdapter myAdapter;
    /**
     * Result of the most recent successful load, so after paging it holds only the last page
     * received, not every loaded group. It is null until a response arrives or when the result was
     * null, and it gates the add-role button and expandListView.
     */
    private ArrayList<StructureRole> roleGroup;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.admin_role_group_layout, container, false);
        pull_to_refresh = (ExSwipeRefreshLayout)rootView.findViewById(R.id.pull_to_refresh);
        listView = (ExpandableListView)rootView.findViewById(R.id.list_view);
        ll_add_group = (LinearLayout) rootView.findViewById(R.id.ll_add_group);
        ll_add_jiaose = (LinearLayout) rootView.findViewById(R.id.ll_add_jiaose);
        listView.setOnChildClickListener(this);
        ll_add_group.setOnClickListener(this);
        ll_add_jiaose.setOnClickListener(this);
        listView.setGroupIndicator(null);
        listView.setDividerHeight(1);
        // The footer is a plain TextView added below the list. It starts hidden, and the scroll
        // listener switches its text between load-more and no-more-content.
        mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer,listView,false);
        mFooter.setVisibility(View.GONE);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        mFooter.setPadding(0,padding,0,padding);
        mFooter.setText(R.string.click_load_more);
        listView.addFooterView(mFooter);
        // Pull-to-refresh reloads page one; the spinner is stopped right after the call, and the
        // loader's own dialog covers the wait.
        pull_to_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initRoleGroups(true);
                pull_to_refresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    /**
     * Footer row built in onCreateContentView and read by the scroll listener and the load
     * callback.
     */
    protected TextView mFooter;
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightText().setOnClickListener(this);
        getRightLogo().setVisibility(View.GONE);
        setTitle(getString(R.string.structure_role_group));
        // The adapter must be attached before the first load, because the response callback writes
        // into myAdapter.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        initRoleGroups(true);
        listView.setOnScrollListener(new MyScrollListener());
    }

    /**
     * Drives paging. When scrolling stops with the last row of the list's flat adapter in view
     * (that adapter includes the footer), it decides whether to request the next page.
     */
    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getAdapter().getCount() == 0) {
                    return;
                }
                if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                    // The mIsReqeusting check keeps a second page request from starting while one
                    // is still in flight.
                    if (pagination != null && !mIsReqeusting) {
                        // Page 1 with a page count of 0 is treated as nothing more to load: only
                        // the text is reset and no request is sent.
                        if (pagination.getPageNo()==1&&pagination.getPageCount()==0){
                            mFooter.setText(R.string.click_load_more);
                            pagination.setPageNo(1);
                        }else if (pagination.getPageNo()<pagination.getPageCount()) {
                            mFooter.setVisibility(View.VISIBLE);
                            mFooter.setText(R.string.click_load_more);
                            pagination.setPageNo(pagination.getPageNo() + 1);
                            initRoleGroups(false);
                        }else {
                            mFooter.setText(R.string.no_more_content);
                        }
                    }
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Adding a group opens the editor with no group, and its completion callback reloads page
        // one through notifyListView.
        if (v ==ll_add_group){
            startFragment(new EditRoleGroupFragment(null){
                @Override
                public void onEditToFinish() {
                    super.onEditToFinish();
                    notifyListView();
                }
            });
        }else if (v == ll_add_jiaose){
            // roleGroup is null before any successful load or after a null result, which shows the
            // data-exception toast. An empty last page shows the add-a-role-group prompt;
            // otherwise the full group list is fetched before the next screen is chosen.
            if (roleGroup!=null){
                if (roleGroup.size()==0){
                    EXToastUtils.getInstance(getActivity()).show("请添加角色组");
                }else {
                    getAllRoleGroup();
                }
            }else {
                EXToastUtils.getInstance(getActivity()).show(getString(R.string.data_exception));
            }

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child rows exist only for groups with a non-empty child list, so getChild returns a role
        // here.
        final StructureRole item = myAdapter.getChild(groupPosition,childPosition);
        startFragment(new StructrureRoleListFragment(item){
            @Override
            public void onDeleteFinish() {
                super.onDeleteFinish();
                notifyListView();
            }
        });
        return false;
    }

    /**
     * True from onRequestStart until either callback of the paged loader runs; only the scroll
     * listener reads it.
     */
    private boolean mIsReqeusting;

    /**
     * Loads one page of role groups for the logged-in user. With isRefresh the page state is reset
     * first, and the page argument is read after that reset, so a refresh requests the new
     * Pagination's page. Refresh responses replace the adapter content and adopt the server pager,
     * while later pages are appended and keep the locally incremented page number.
     */
    private void  initRoleGroups(final boolean isRefresh){
        if (isRefresh) {
            pagination = new Pagination();
        }
        WebService.getInsance(getActivity()).getStructureRoleGroups(new ObjectRequest<StructureRole, QXResponse<List<StructureRole>>>(){
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
                mIsReqeusting = true;
            }

            @Override
            public void onResponse(QXResponse<List<StructureRole>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                mIsReqeusting = false;
                pull_to_refresh.setRefreshing(false);
                List<StructureRole> result = response.getResult();
                // Stored even when null or when this is a later page, so roleGroup reflects only
                // this response.
                roleGroup = (ArrayList<StructureRole>) result;
                if (result != null){
                    if (isRefresh){
                        pagination = response.getPager();
                        myAdapter.clear();
                        myAdapter.addAll(result);
                    }else {
                        myAdapter.addAll(result);
                    }
                }
                // Expands every group, including those from earlier pages, so each group's roles
                // show without a tap.
                expandListView();
                // The footer is only made visible here, when the pager reports more pages than the
                // current one.
                if (response.getPager()!=null&&response.getPager().getPageCount()>response.getPager().getPageNo()){
                    mFooter.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                mIsReqeusting = false;
                pull_to_refresh.setRefreshing(false);
                // Undoes the increment made by the scroll listener so the next scroll retries the
                // same page. For example, a failed page 3 sets the page back to 2; refresh
                // failures leave the new Pagination as it is.
                if (!isRefresh && pagination != null) {
                    pagination.setPageNo(pagination.getPageNo() - 1);
                }
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        },""+App.getInstance(getActivity()).getLoginUsers().getColUid(),""+pagination.getPageNo());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void expandListView(){
        // Expands every group held by the adapter.
        if (roleGroup!=null){
            int size = myAdapter.getGroupCount();
            for (int i = 0; i < size; i++) {
                listView.expandGroup(i);
            }
        }

    }

    /**
     * Fetches the groups again with a fixed page argument of "-1" instead of the pagination's
     * page. It leaves pagination, mIsReqeusting and the adapter untouched, and the result decides
     * whether the add-role screen opens.
     */
    private void getAllRoleGroup(){
        WebService.getInsance(getActivity()).getStructureRoleGroups(new ObjectRequest<StructureRole, QXResponse<List<StructureRole>>>(){

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<StructureRole>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                List<StructureRole> result = response.getResult();
                if (result!=null){
                    // Roles can be added only when at least one group has a createType of 0 or
                    // less; if every group is above 0, a toast says default groups cannot take
                    // roles.
                    boolean onlyDefault = isOnlyDefault(result);
                    if (!onlyDefault){
                        addRole(result);
                    }else {
                        EXToastUtils.getInstance(getActivity()).show(getString(R.string.default_role_group_cannot_add_roles));
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());

            }
        },""+App.getInstance(getActivity()).getLoginUsers().getColUid(),"-1");
    }

    /**
     * The parameter shadows the roleGroup field: the add-role screen gets the list fetched by
     * getAllRoleGroup, not the paged field.
     */
    private void addRole(List<StructureRole> roleGroup) {
        startFragment(new AddRoleUserFragment(roleGroup){
            @Override
            public void onEditToFinish() {
                super.onEditToFinish();
                notifyListView();
            }
        });
    }

    /**
     * Counts groups with a createType above 0 and returns true when that count equals the list
     * size. For example, createTypes 1, 1, 0 give 2 of 3, so false; an empty list gives 0 of 0, so
     * true.
     */
    private boolean isOnlyDefault(List<StructureRole> result) {

        int defaultSize = 0;
        int size = result.size();
        for (int i=0;i<size;i++){
            StructureRole structureRole = result.get(i);
            int createType = structureRole.getCreateType();
            if (createType>0){
                defaultSize++;
            }
        }

        if (defaultSize==size){
            return true;
        }else {
            return false;
        }

    }

    /**
     * Holds the loaded groups in one list, and each group's children come from its own
     * getChildren(), with null treated as no children. Every mutator calls notifyDataSetChanged so
     * the list redraws at once.
     */
    public class MyAdapter extends BaseExpandableListAdapter{
        private ArrayList<StructureRole> data = new ArrayList<>();

        public void add(StructureRole object) {
            this.data.add(object);
            notifyDataSetChanged();
        }

        public void remove(StructureRole object) {
            this.data.remove(object);
            notifyDataSetChanged();
        }

        public void addAll(List<StructureRole> objectArrayList) {
            this.data.addAll(objectArrayList);
            notifyDataSetChanged();
        }

        public void clear() {
            this.data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<StructureRole> children = data.get(groupPosition).getChildren();
            if (children==null||children.size()==0){
                return 0;
            }else {
                return children.size();
            }
        }

        @Override
        public StructureRole getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public StructureRole getChild(int groupPosition, int childPosition) {
            List<StructureRole> children = data.get(groupPosition).getChildren();
            if (children==null||children.size()==0){
                return null;
            }else {
                return children.get(childPosition);
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Views are inflated and cached in a GroupHolder tag only for new rows; recycled rows
            // reuse their holder.
            if (convertView==null){
                GroupHolder obj = new GroupHolder();
                convertView =   LayoutInflater.from(getActivity()).inflate(R.layout.role_group_item_layout, parent, false);
                obj.titile = (TextView)convertView.findViewById(R.id.title);
                obj.arrow= (ImageView) convertView.findViewById(R.id.im_arrow);
                obj.edit= (ImageView) convertView.findViewById(R.id.im_edit);
                convertView.setTag(obj);
            }
            final GroupHolder holder = (GroupHolder)convertView.getTag();
            final StructureRole group = getGroup(groupPosition);
            holder.titile.setText(group.getName());
            List<StructureRole> children = group.getChildren();
            // Groups without children always show the down arrow; the up arrow appears only for an
            // expanded group that has children.
            if (children==null||children.size()==0){
                holder.arrow.setImageResource(R.drawable.icon_role_down);
            }else {
                if (isExpanded){
                    holder.arrow.setImageResource(R.drawable.icon_role_up);
                }else
                    holder.arrow.setImageResource(R.drawable.icon_role_down);
            }
            final int createType = group.getCreateType();
            // Groups with a createType above 0 hide the edit icon. Others get a fresh listener on
            // each bind, because a recycled view may still hold another group's listener, and
            // editing ends by reloading page one.
            if (createType>0){
                holder.edit.setVisibility(View.GONE);
            }else {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(new EditRoleGroupFragment(group){
                            @Override
                            public void onEditToFinish() {
                                super.onEditToFinish();
                                initRoleGroups(true);
                            }
                        });
                    }
                });
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView==null){
                ItemHolder obj = new ItemHolder();
                convertView =   LayoutInflater.from(getActivity()).inflate(R.layout.role_child_item_layout, parent, false);
                obj.title = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(obj);
            }
            final ItemHolder holder = (ItemHolder)convertView.getTag();
            final StructureRole item = getChild(groupPosition,childPosition);
            holder.title.setText(item.getName());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * View holder kept in a group row's tag so getGroupView skips repeated findViewById calls.
     */
    private static   class GroupHolder {
        TextView  titile;
        ImageView arrow;
        ImageView edit;
    }

    private static class ItemHolder {
        public TextView title;
    }

    /**
     * Reloads from page one, then selects the position equal to the last index of the groups the
     * adapter holds when this runs.
     */
    private void notifyListView(){
        initRoleGroups(true);
        listView.setSelection(myAdapter.getGroupCount()-1);
    }
}
