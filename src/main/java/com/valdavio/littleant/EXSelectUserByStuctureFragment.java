/*
 * Lets the user walk down and back up an organisation structure tree and pick members from it,
 * keeping every pick in mCheckMaps keyed by user id. Showing a structure first loads its members
 * through requestData; responseData then chains a second request for its sub-structures, fills the
 * header list and reveals the layout. Tapping a sub-structure or pressing back replaces
 * `structure` and reloads both lists, but never clears mCheckMaps, so picks made on different
 * levels add up. The horizontal RecyclerView mirrors the map, and confirming returns the picked
 * users in a "users" bundle.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Member rows come from the base class's paged request; sub-structure rows live in headerAdapter
 * above them inside the same ScrollView.
 */
public class EXSelectUserByStuctureFragment extends RequestFragment<StructureMember> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefresh;
    /**
     * Keyed by getColUid, so one user can be picked only once; LinkedHashMap keeps the order of
     * picking, which is the order of the returned list and of the strip filled at startup. The
     * second constructor and setmCheckMaps replace the object itself.
     */
    public Map<Long, Users> mCheckMaps = new LinkedHashMap<Long, Users>();
    private ListView mListView;
    public SchoolFrameWorkAdapter mAdapter;
    private HeaderAdapter headerAdapter;
    private Structure structure;
    private Structure adminStructure;
    private TextView memberText;
    private TextView recyclerViewText;
    private TextView schoolName;
    private TextView setting;
    private ListView headerListView;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private LinearLayout memberLayout;
    private LinearLayout schoolLayout;
    private LinearLayout allLayout;
    private LinearLayout recyclerViewLayout;
    //是否可修改当前组织机构 选中用户和查看成员时都用到该类
    private boolean isCanModify;
    /**
     * Saved when a sub-structure row is tapped and restored only after back(). E.g. the user
     * scrolls the parent to 300px and opens a child, so scrollY becomes 300; going back restores
     * 300px once the parent's structures arrive.
     */
    private float scrollY;//滚动条滚动距离
    /**
     * Set by back() just before reloading the parent, read once in the structures response, then
     * reset there.
     */
    private boolean isBack;
    /**
     * Parent id read from the current structure in back(); a value of 0 or less means there is no
     * parent to go up to.
     */
    private long structureId;
    /**
     * `structure` must not be null: its id and name are read at startup. adminStructure may be
     * null, which only hides the school row.
     */
    public EXSelectUserByStuctureFragment(Structure adminStructure,Structure structure,boolean isCanModify){
        this.structure = structure;
        this.adminStructure  = adminStructure;
        this.isCanModify =  isCanModify;
    }


    /**
     * Keeps the caller's map object, so picks made here change that same map.
     */
    public EXSelectUserByStuctureFragment(Structure adminStructure,Structure structure,boolean isCanModify,Map<Long, Users> checkMaps){
        this.structure = structure;
        this.adminStructure  = adminStructure;
        this.isCanModify =  isCanModify;
        this.mCheckMaps = checkMaps;
    }


    /**
     * Hands the base class the views bound in onCreateContentView; they are null until that method
     * has run.
     */
    @Override
    protected View onCreateAbsListView() {
            return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
             return mPullToRefresh;
    }

    @Override
    protected void requestData(ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request, Pagination nextPagination) {
        // Asks for the members of the current structure, passing the login user id and structure
        // id as strings built by concatenation, and "-1" as the third argument.
        WebService.getInsance(getActivity()).getStrcutureMembers(request, App.getInstance(getActivity()).getLoginUsers().getColUid()+"",structure.getId()+"","-1");
    }


    /**
     * Wires both adapters, fills the strip from any picks passed in, sets up the header, starts
     * the member request and finally hooks sub-structure navigation. It reads views bound in
     * onCreateContentView.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
            mAdapter = new SchoolFrameWorkAdapter();
            mListView.setAdapter(mAdapter);
            /**横向滑动列表*/
            horizotalAdapter = new SelectUserByStuctureAdapter(getActivity());
            int spanDor = getResources().getDimensionPixelSize(R.dimen.dp_3);
            recyclerView.addItemDecoration(new MySpaceItemSpan(spanDor,spanDor));
            LinearLayoutManager mManager = new LinearLayoutManager(getActivity());
            mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(mManager);
            recyclerView.setAdapter(horizotalAdapter);
            // Copies existing picks into the strip so users chosen before this fragment opened
            // appear as chips.
            for(Users user : mCheckMaps.values()){
                horizotalAdapter.add(user);
            }
            if(mCheckMaps.size()!=0){
                setRecyclerViewLayoutShow();
            }
            // Tapping a chip drops that user from both the map and the strip; the member list is
            // refreshed too, so its checkbox unticks.
            horizotalAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {
                @Override
                public void onHolderItemClick(int position) {
                    if(mCheckMaps.containsKey(horizotalAdapter.getItem(position).getColUid())){
                        mCheckMaps.remove(horizotalAdapter.getItem(position).getColUid());
                        horizotalAdapter.remove(horizotalAdapter.getItem(position));
                    }
                    horizotalAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    onItemCheck();
                }
            });
        // The school row shows only when the structure can be modified and adminStructure is
        // present; the setting label is hidden only in the read-only case.
        if(isCanModify){
            if(adminStructure!=null){
                schoolLayout.setVisibility(View.VISIBLE);
                schoolName.setText(adminStructure.getName());
            }else{
                schoolLayout.setVisibility(View.GONE);
            }
        }else{
            schoolLayout.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
        }
        memberText.setText(structure.getName() + "的成员");
        //查询该结构下的成员
        requestFirstData();
        //查询结构下的子结构
        headerAdapter = new HeaderAdapter();
        headerListView.setAdapter(headerAdapter);
        // hasActionBar always returns true here, so the confirm button is always set up.
        boolean hasbar = hasActionBar();
        if(hasbar) {
            showEdit();
        }

        // The whole content stays hidden until the structures response makes it visible;
        // pull-to-refresh is turned off because reloads are started by navigation only.
        allLayout.setVisibility(View.GONE);
        mPullToRefresh.setCanRefresh(false);
        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the offset before navigating, then empties both adapters so rows from the
                // previous structure don't stay on screen while the new ones load.
                scrollY =  scrollView.getScrollY();
                structure=headerAdapter.getItem(position);
                headerAdapter.clear();
                mAdapter.clear();
                requestFirstData();
                setTitle(structure.getName());
                allLayout.setVisibility(View.GONE);
                memberLayout.setVisibility(View.GONE);
                memberText.setText(structure.getName()+"的成员");
            }
        });
    }

    /**
     * Replaces the selection and redraws the member checkboxes; the strip adapter is left as it
     * is.
     */
    public void setmCheckMaps(Map<Long, Users> checkMaps) {
        this.mCheckMaps = checkMaps;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs with the member response, after the base class has handled it. It then fetches the
     * sub-structures of the same structure, so the layout is revealed only when both lists are in.
     */
    @Override
    protected void responseData(QXResponse qxResponse) {
        super.responseData(qxResponse);
        WebService.getInsance(getActivity()).listStructures(new ObjectRequest<Structure,QXResponse<List<Structure>>>(){
            @Override
            public void onResponse(QXResponse<List<Structure>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The empty view appears only when there are no sub-structures and no loaded
                // members; e.g. 0 sub-structures but 4 members keeps it dismissed.
                if(response.getResult()!=null && response.getResult().size()!=0){
                    headerAdapter.clear();
                    headerAdapter.addAll(response.getResult());
                    dismissEmptyView();
                }else{
                    headerAdapter.clear();
                    //没有子结构 也没有成员的时候
                    if(mAdapter.getDatas().size() == 0){
                        showEmptyView();
                    }else{
                        dismissEmptyView();
                    }
                }
                // The raw response is cast back to members to decide if the member section header
                // shows; an empty result hides it.
                List<StructureMember> temp = (List<StructureMember>)qxResponse.getResult();
                if(temp!=null && temp.size()!=0){
                    memberLayout.setVisibility(View.VISIBLE);
                }else{
                    memberLayout.setVisibility(View.GONE);
                }
                allLayout.setVisibility(View.VISIBLE);
              final   int   y=mAdapter.getDatas().size();
                Log.d("xgw2","");
                Log.d("xgw2", "scrollY:"+scrollY);
                // The scroll is posted rather than run at once so the new rows can lay out first;
                // ScrollView clamps scrollTo to its current content height.
                if(isBack){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0,(int)scrollY);
                        }
                    });

                }
                // Cleared in every case so a later forward navigation doesn't restore an old
                // offset.
                isBack = false;
            }

            // On failure only a toast is shown; allLayout stays hidden, since it becomes visible
            // only in onResponse.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",structure.getId()+"");
    }

    /**
     * The right title text confirms the picks: the map values go into an ArrayList of Contact
     * (Users must be a Contact subtype for addAll to compile) and the fragment finishes with that
     * bundle. Any other view goes to the base handler.
     */
    @Override
    public void onClick(View v) {
        if(v==getRightText()){
            if(mCheckMaps.size()==0){
                ToastUtils.getInstance(getActivity()).show("您没有选择");
            }else{
                Bundle bundle = new Bundle();
                ArrayList<com.valdavio.littleant.modle.Contact> transfers = new ArrayList<com.valdavio.littleant.modle.Contact>();
                transfers.addAll(mCheckMaps.values());
                bundle.putSerializable("users", transfers);
                finishForResult(bundle);
            }

        }else{
            super.onClick(v);
        }
    }

    /**
     * Turns the title bar's right text into the confirm button, handled by onClick.
     */
    private void showEdit() {
        setRightText("确定");
        getRightText().setOnClickListener(this);
    }

    /**
     * Popup with three actions. Select all adds only current-level members not yet picked, so the
     * strip gets no duplicate chips. Cancel removes only current-level members and keeps picks
     * from other levels. Sure returns the selection the same way as onClick.
     */
    private void showDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),getRightLogo());
        menu.inflate(R.menu.menu_select_user_by_stucture);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_all){
                    for(int i=0;i<mAdapter.getDatas().size();i++){
                        //当前组中的已选中的元素不添加
                        if(!mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())){
                            mCheckMaps.put(mAdapter.getDatas().get(i).getUser().getColUid(),mAdapter.getDatas().get(i).getUser());
                            horizotalAdapter.add(mAdapter.getDatas().get(i).getUser());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    horizotalAdapter.notifyDataSetChanged();
                    setRecyclerViewLayoutShow();
                }else if(item.getItemId() == R.id.menu_cancel){
                    for(int i=0;i<mAdapter.getDatas().size();i++){
                        //当前组中的已选中的元素  删除
                        if(mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())){
                            mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid());
                            horizotalAdapter.remove(mAdapter.getDatas().get(i).getUser());
                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    setRecyclerViewLayoutShow();
                }else if(item.getItemId()==R.id.menu_sure){
                    if(mCheckMaps.size()==0){
                        ToastUtils.getInstance(getActivity()).show("您没有选择");
                    }else{
                        Bundle bundle = new Bundle();
                        ArrayList<com.valdavio.littleant.modle.Contact> transfers = new ArrayList<com.valdavio.littleant.modle.Contact>();
                        transfers.addAll(mCheckMaps.values());
                        bundle.putSerializable("users", transfers);
                        finishForResult(bundle);
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * 显示 最上面的列表数据
     */
    public void setRecyclerViewLayoutShow(){
        if(mCheckMaps.size()!=0){
            if(recyclerViewLayout.getVisibility()==View.GONE){
                /**开启动画显示出列表显示*/
                Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_down);
                recyclerViewLayout.startAnimation(popContentAnimation);
                recyclerViewLayout.setVisibility(View.VISIBLE);
            }
            recyclerViewText.setText("已选择"+" ("+mCheckMaps.size()+" 人)");
        }else{
            Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_up);
            recyclerViewLayout.startAnimation(popContentAnimation);
            popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    /**收缩完成后隐藏掉*/
                    recyclerViewLayout.setVisibility(View.GONE);
                    recyclerViewText.setText("");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Returning false keeps the loading dialog after the member response; both structures
     * callbacks dismiss it themselves.
     */
    @Override
    public boolean isDismissLoading() {
        return false;
    }



    /**
     * Adapter of the horizontal strip of picked users; created in onActivityPrepared, so it is
     * null before that.
     */
    private SelectUserByStuctureAdapter horizotalAdapter;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout and binds every view field; onActivityPrepared and the base class's
        // list callbacks rely on these fields.
        View layout = inflater.inflate(R.layout.ex_new_select_school_frame_word_layout,container,false);
        mPullToRefresh = (ExSwipeRefreshLayout)layout.findViewById(R.id.pull_to_refresh);
        mListView = (ListView)layout.findViewById(R.id.list_view_selectUser);
        memberText = (TextView)layout.findViewById(R.id.memberText);
        recyclerViewText = (TextView)layout.findViewById(R.id.recyclerViewText_select);
        schoolName = (TextView)layout.findViewById(R.id.schoolName);
        setting = (TextView)layout.findViewById(R.id.setting);
        scrollView = (ScrollView)layout.findViewById(R.id.scrollView_select);
        recyclerView = (RecyclerView)layout.findViewById(R.id.recyclerView_select);
        memberLayout = (LinearLayout)layout.findViewById(R.id.memberLayout_select);
        allLayout = (LinearLayout)layout.findViewById(R.id.layout_structure);
        schoolLayout = (LinearLayout)layout.findViewById(R.id.schoolLayout);
        recyclerViewLayout = (LinearLayout)layout.findViewById(R.id.recyclerViewLayout_select);
        headerListView = (ListView) layout.findViewById(R.id.headerListView_select);
        mPullToRefresh.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return layout;
    }

    /**
     * Toggles the tapped member. E.g. if user 42 is already in the map, it is removed from map and
     * strip; otherwise it is added to both. Then both lists redraw, the strip is shown or hidden,
     * and the hook fires.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        StructureMember structureMember = mAdapter.getItem(position);
                if(mCheckMaps.containsKey(structureMember.getUser().getColUid())){
                    mCheckMaps.remove(structureMember.getUser().getColUid());
                    horizotalAdapter.remove(structureMember.getUser());
                }else{
                    mCheckMaps.put(structureMember.getUser().getColUid(),structureMember.getUser());
                    horizotalAdapter.add(structureMember.getUser());
                }
                horizotalAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                setRecyclerViewLayoutShow();
            onItemCheck();
    }

    /**
     * Empty hook called after toggles, chip removal, checkAll and cancelCheck; subclasses can
     * react to selection changes here.
     */
    public void onItemCheck(){

    }

    /**
     * Removes an id from the map and redraws the checkboxes; the strip and its count are not
     * touched.
     */
    public void onCheckedClick(Long id) {
        if(mCheckMaps.containsKey(id)){
            mCheckMaps.remove(id);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every loaded member not yet picked. Only the map and list checkboxes change; the strip
     * is not updated here.
     */
    public void checkAll() {
        List<StructureMember> dataList = mAdapter.getDatas();
        for(int i=0;i<dataList.size();i++){
            if(!mCheckMaps.containsKey(dataList.get(i).getUser().getColUid())){
                mCheckMaps.put(dataList.get(i).getUser().getColUid(),dataList.get(i).getUser());
            }
        }
        mAdapter.notifyDataSetChanged();
        onItemCheck();
    }

    /**
     * Removes only the members loaded for the current structure, so picks from other levels
     * survive.
     */
    public void cancelCheck() {
        for(int i=0;i<mAdapter.getDatas().size();i++){
            if(mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())){
                mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid());
            }
        }
        mAdapter.notifyDataSetChanged();
        onItemCheck();
    }

    /**
     * Goes up one level when the parent id is above 0: it fetches the parent, makes it current and
     * reloads both lists with isBack set so the scroll offset returns. With no parent it finishes,
     * and a null parent result also finishes.
     */
    @Override
    public boolean back() {
        structureId= structure.getParentId();
        boolean bl = false;
            if(structureId>0L){
                WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
                    @Override
                    public void onResponse(QXResponse<Structure> response) {
                        super.onResponse(response);
                        if(response.getResult()!=null){
                            structure = response.getResult();
                            setTitle(structure.getName());
                            memberText.setText(structure.getName()+"的成员");
                            mAdapter.clear();
                            isBack = true;
                            requestFirstData();
                            allLayout.setVisibility(View.GONE);
                            headerAdapter.clear();
                            memberLayout.setVisibility(View.GONE);
                        }else{
                            finishByCheckMap();
                        }
                    }
                },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",structureId+"");
                // Returns true at once, before the parent arrives, so the back press is consumed
                // while the request runs.
                bl = true;
            }else{
                finishByCheckMap();
                return super.back();
            }
            return bl;
    }

    /**
     * Closes the fragment without a result bundle; only confirming returns the picks.
     */
    public void finishByCheckMap() {
        finish();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Title follows the current structure, which changes on navigation.
     */
    @Override
    public String getTitle(Context context) {
        return structure.getName();
    }

    /**
     * Re-reads the current structure and shows the empty view unless the result says it has
     * sub-structures; a null result also shows it.
     */
    @Override
    public void isShowEmptyDialog() {
        //查询该结构下的子结构
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>(){
            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                if(response.getResult()!=null && response.getResult().isHasSubStructure()){

                }else{
                    showEmptyView();
                }
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",structure.getId()+"");
    }

    /**
     * Member rows with a view holder. Each bind hides the lead, edit and open-check widgets and
     * shows only the checkbox, since this screen is only for picking.
     */
    public class SchoolFrameWorkAdapter extends EXBaseAdapter<StructureMember> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.school_member_item_layout, parent, false);
                SchoolViewHolder holder = new SchoolViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.zhuguan = (TextView)convertView.findViewById(R.id.zhuguan);
                holder.bianji = (FrameLayout)convertView.findViewById(R.id.bianji);
                holder.image_open_check = (FrameLayout)convertView.findViewById(R.id.image_open_check);
                holder.bianjiLayout = (LinearLayout)convertView.findViewById(R.id.bianjiLayout);
                convertView.setTag(holder);
            }
            SchoolViewHolder holder = (SchoolViewHolder) convertView.getTag();
            StructureMember structureMember = getItem(position);
            if (structureMember != null) {
                holder.title.setText(structureMember.getUser().getName());
                ExUploadImageUtils.getInstance(parent.getContext()).display(structureMember.getUser().getAvatar(),
                        holder.image, R.drawable.header_default);
                holder.zhuguan.setVisibility(View.GONE);
                holder.bianjiLayout.setVisibility(View.GONE);
                holder.image_open_check.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.VISIBLE);
                // The checkbox is set from mCheckMaps on every bind, so reused rows always show
                // the current pick state.
                holder.checkbox.setChecked(mCheckMaps.containsKey(structureMember.getUser().getColUid()));
            }
            return convertView;
        }

        public class SchoolViewHolder {
            public TextView title, date,zhuguan;
            public ImageView image;
            public CheckBox checkbox;
            public FrameLayout bianji,image_open_check;
            public LinearLayout bianjiLayout;

        }
    }

    /**
     * Sub-structure rows showing the name and member count, e.g. 12 members displays "12人".
     */
    public class HeaderAdapter extends EXBaseAdapter<Structure> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.structure_item_layout, parent, false);
                HeaderAdapter.ViewHolder holder = new HeaderAdapter.ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                convertView.setTag(holder);
            }
            HeaderAdapter.ViewHolder holder = (HeaderAdapter.ViewHolder) convertView.getTag();
            Structure structure = getItem(position);
            if (structure != null) {
                holder.title.setText(structure.getName());
                holder.numText.setText(structure.getMemberCount()+"人");
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title, date, numText;
        }
    }


    /**
     * 横向滑动的Recyclerview ItemDecoration
     */
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        /**
         * Equal padding on all four sides of each strip item; with dp_3 for both, two neighbouring
         * chips end up 2 × dp_3 apart.
         */
        private int landscape, longitudinal;

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = longitudinal;
            outRect.bottom = longitudinal;
            outRect.left = landscape;
            outRect.right = landscape;
        }
    }
}
