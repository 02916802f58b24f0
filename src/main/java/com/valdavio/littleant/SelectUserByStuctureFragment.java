/*
 * Lets the user pick people from an organisation tree and hand the picked list back to the caller.
 * Each load runs two requests in sequence: requestData fetches the current structure's members for
 * the lower list, then responseData fetches its sub-structures for the header list and reveals the
 * layout. Picks are held in mCheckMaps keyed by colUid and mirrored into a horizontal RecyclerView
 * strip. Row clicks, chip clicks and the popup menu all edit the map, refresh both adapters and
 * call setRecyclerViewLayoutShow in that order. Tapping a header row drills into a sub-structure,
 * back() climbs to the parent, and the menu's confirm item returns the picks.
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
 * Both ListViews and the chip strip read the same mCheckMaps, so every change to it is followed by
 * notifyDataSetChanged on both adapters.
 */
public class SelectUserByStuctureFragment extends RequestFragment<StructureMember> implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefresh;
    private SchoolFrameWorkAdapter mAdapter;
    /**
     * Insertion-ordered, so chips rebuilt from it in onActivityPrepared appear in the order people
     * were picked; keying by colUid means a person is held at most once.
     */
    private Map<Long, Users> mCheckMaps = new LinkedHashMap<Long, Users>();
    private TextView setting;
    private TextView memberText;
    private LinearLayout allLayout;
    private LinearLayout schoolLayout;
    private TextView schoolName;
    private ScrollView scrollView;
    private ListView headerListView;
    private Structure structure;
    private long structureId;
    private HeaderAdapter headerAdapter;
    /**
     * Scroll offset taken when drilling into a sub-structure; it is reapplied only when a later
     * load was started by back().
     */
    private float scrollY;
    /**
     * Set by back() before it reloads and cleared at the end of the structure-list callback, so
     * the scroll restore happens once per back step.
     */
    private boolean isBack;
    private LinearLayout memberLayout;
    private Structure adminStructure;
    private boolean isCanModify;
    private RecyclerView recyclerView;
    private LinearLayout recyclerViewLayout;
    private TextView recyclerViewText;
    private SelectUserByStuctureAdapter horizotalAdapter;

    /**
     * Starts with an empty selection; adminStructure may be null, which hides the school row in
     * onActivityPrepared.
     */
    public SelectUserByStuctureFragment(Structure adminStructure, Structure structure, boolean isCanModify) {
        super();
        this.structure = structure;
        this.adminStructure = adminStructure;
        this.isCanModify = isCanModify;
    }

    /**
     * The given map becomes mCheckMaps itself, so picks made or removed here change the caller's
     * map too; earlier picks are turned into chips in onActivityPrepared.
     */
    public SelectUserByStuctureFragment(Structure adminStructure, Structure structure, boolean isCanModify, Map<Long, Users> mCheckMaps) {
        super();
        this.structure = structure;
        this.adminStructure = adminStructure;
        this.isCanModify = isCanModify;
        this.mCheckMaps = mCheckMaps;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefresh;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    /**
     * Only the current structure's id is sent with the login user's uid; the pagination argument
     * is not used, so each call asks for the whole member list.
     */
    @Override
    protected void requestData(ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request, Pagination pagination) {

        WebService.getInsance(getActivity()).getStrcutureMembers(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), structure.getId() + "", "-1");

    }

    /**
     * Adapters are created before requestFirstData, so the response callbacks always have a list
     * to fill.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new SchoolFrameWorkAdapter();
        mListView.setAdapter(mAdapter);


        //初始化 RecycleView
        horizotalAdapter = new SelectUserByStuctureAdapter(getActivity());
        // The same pixel size is used for both the horizontal and vertical margin of each chip.
        int space = getResources().getDimensionPixelSize(R.dimen.dp_3);
        //设置分割线
        recyclerView.addItemDecoration(new MySpaceItemSpan(space, space));
        //设置水平滚动条
        LinearLayoutManager ms = new LinearLayoutManager(getActivity());
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(ms);
        //设置Adapter
        recyclerView.setAdapter(horizotalAdapter);
        //设置删除接口监听器
        horizotalAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {
            @Override
            public void onHolderItemClick(int position) {
                //移除数据
                if(mCheckMaps.containsKey(horizotalAdapter.getItem(position).getColUid())){
                    mCheckMaps.remove(horizotalAdapter.getItem(position).getColUid());
                    horizotalAdapter.remove(horizotalAdapter.getItem(position));
                }


                horizotalAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                setRecyclerViewLayoutShow();
            }
        });


        // The school row is shown only when editing is allowed and an admin structure exists; when
        // editing is not allowed, the settings text is hidden as well.
        if (isCanModify) {
            if (adminStructure != null) {
                schoolLayout.setVisibility(View.VISIBLE);
                schoolName.setText(adminStructure.getName());
            } else {
                schoolLayout.setVisibility(View.GONE);
            }
        } else {
            schoolLayout.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
        }
        memberText.setText(structure.getName() + "的成员");
        // The header adapter is created right after the request is started; the network reply
        // arrives asynchronously, by which time headerAdapter has been set.
        requestFirstData();
        headerAdapter = new HeaderAdapter();
        headerListView.setAdapter(headerAdapter);
        showEdit();
        allLayout.setVisibility(View.GONE);
        // Pull-to-refresh is turned off; reloads happen only through header clicks and back().
        mPullToRefresh.setCanRefresh(false);

        // Drilling down swaps structure to the tapped sub-structure, empties both lists and hides
        // the content until responseData shows it again. The scroll position is saved first so
        // back() can return to it.
        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scrollY = scrollView.getScrollY();
                structure = headerAdapter.getItem(position);
                headerAdapter.clear();
                mAdapter.clear();
                requestFirstData();

                setTitle(structure.getName());
                allLayout.setVisibility(View.GONE);
                memberLayout.setVisibility(View.GONE);
                memberText.setText(structure.getName() + "的成员");
            }
        });


        // Picks passed in through the second constructor become chips at start-up, and the strip
        // is expanded if there is at least one.
        if(mCheckMaps.size()!=0){
            for (Map.Entry<Long , Users> entries :mCheckMaps.entrySet()){
                horizotalAdapter.add(entries.getValue());
            }
            horizotalAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            //初始化时显示RecycleView
            setRecyclerViewLayoutShow();
        }
    }

    /**
     * Runs after the member list has been filled by the parent class, then chains the
     * sub-structure request for the same structure. The layout is revealed only in that second
     * callback, so members and sub-structures appear together.
     */
    @Override
    protected void responseData(QXResponse qxResponse) {
        super.responseData(qxResponse);
        WebService.getInsance(getActivity()).listStructures(new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
            @Override
            public void onResponse(QXResponse<List<Structure>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // An empty structure list triggers the empty view only when the member list is
                // also empty. For example, 0 sub-structures with 4 members keeps the content
                // visible.
                if (response.getResult() != null && response.getResult().size() != 0) {
                    headerAdapter.clear();
                    headerAdapter.addAll(response.getResult());
                    dismissEmptyView();
                } else {
                    headerAdapter.clear();
                    if (mAdapter.getDatas().size() == 0) {
                        showEmptyView();
                    } else {
                        dismissEmptyView();
                    }
                }
                List<StructureMember> result = (List<StructureMember>) qxResponse.getResult();

                // The members heading is shown only when the first response returned at least one
                // member.
                if (result != null && result.size() != 0) {
                    memberLayout.setVisibility(View.VISIBLE);
                } else {
                    memberLayout.setVisibility(View.GONE);
                }
                allLayout.setVisibility(View.VISIBLE);
                Log.d("xgw2", "scrollY:" + scrollY);
                // The scroll is posted rather than applied directly, so it runs after the refilled
                // lists have been laid out and the content is tall enough to scroll to scrollY.
                if (isBack) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, (int) scrollY);
                        }
                    });
                }
                // Cleared on every successful structure reply, so a later drill-down does not
                // reuse the saved offset.
                isBack = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), structure.getId() + "");

    }

    /**
     * The right action-bar icon opens the same popup that showEdit's listener opens; every other
     * view falls through to the parent handler.
     */
    @Override
    public void onClick(View v) {
        if (v == getRightLogo()) {
            showDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Replaces the right action-bar icon with the more icon and makes a tap on it open the
     * selection popup.
     */
    private void showEdit() {
        setRightLogo(R.drawable.icon_more);
        getRightLogo().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * All three menu items act only on the members currently loaded in mAdapter, plus the whole
     * map for confirm. Selections made in other structures survive select-all and cancel.
     */
    private void showDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
        menu.inflate(R.menu.menu_select_user_by_stucture);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Select-all skips people already in the map, so no duplicate chips are added.
                // With 5 loaded members, 2 of them already picked, 3 chips are added.
                if (item.getItemId() == R.id.menu_all) {
                    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                        if (!mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())) {
                            //保存到checkMaps中
                            mCheckMaps.put(mAdapter.getDatas().get(i).getUser().getColUid(), mAdapter.getDatas().get(i).getUser());
                            //保存到RecycleView中
                            horizotalAdapter.add(mAdapter.getDatas().get(i).getUser());

                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    horizotalAdapter.notifyDataSetChanged();
                    setRecyclerViewLayoutShow();

                } else if (item.getItemId() == R.id.menu_cancel) {
                    // Cancel removes only this structure's members from both the map and the
                    // strip; picks from other structures stay.
                    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                        if (mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())) {
                            //将中心list中的所有人都过滤掉
                            mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid());
                            //将RecycleView中的所有人都过滤掉
                            horizotalAdapter.remove(mAdapter.getDatas().get(i).getUser());

                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    setRecyclerViewLayoutShow();

                } else if (item.getItemId() == R.id.menu_sure) {
                    // Confirm with nothing picked shows a toast and stays open; otherwise it
                    // finishes with the picks.
                    if (mCheckMaps.size() == 0) {
                        ToastUtils.getInstance(getActivity()).show("您没有选择");
                    } else {
                        Bundle bundle = new Bundle();
                        ArrayList<Contact> userses = new ArrayList<Contact>();
                        // Values are copied out in pick order into a serializable list under the
                        // key "users".
                        userses.addAll(mCheckMaps.values());
                        bundle.putSerializable("users", userses);
                        finishForResult(bundle);
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Item decoration that gives each chip the same margin on both sides. With a 3 px margin,
     * neighbouring chips end up 6 px apart.
     */
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        private int landscape;
        private int longitudinal;

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = longitudinal;
            outRect.bottom = longitudinal;

            outRect.left = landscape;
            outRect.right = landscape;
        }
    }

    //根据checkMaps是否为空来设置是否显示
    public void setRecyclerViewLayoutShow(){
        // Expands the strip with the down animation only when it is hidden and something is
        // picked. The count label is refreshed on every call; for example, 3 picks gives "已选择 (3
        // 人)".
        if(mCheckMaps.size()!=0){
            if(recyclerViewLayout.getVisibility()==View.GONE){
                //已选人数不为零且布局隐藏时的显示动画
                Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_down);
                recyclerViewLayout.startAnimation(popContentAnimation);
                recyclerViewLayout.setVisibility(View.VISIBLE);
            }
            recyclerViewText.setText("已选择 ("+mCheckMaps.size()+" 人)");

        }else {
            //已选人数为零时的收起动画
            Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_up);
            // The strip is hidden and its label cleared only when the collapse animation ends, so
            // the collapse can be seen before the layout disappears.
            recyclerViewLayout.startAnimation(popContentAnimation);

            //当动画结束时才进行显示的隐藏
            popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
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
     * Member rows always show a checkbox and hide the edit, supervisor and expand controls. Each
     * row's tick is read from mCheckMaps on every bind.
     */
    public class SchoolFrameWorkAdapter extends EXBaseAdapter<StructureMember> {
        public class SchoolViewHolder {
            public FrameLayout bianji;
            public FrameLayout image_open_check;
            public TextView title;
            public ImageView image;
            public TextView zhuguan;
            public TextView date;
            public CheckBox checkbox;
            public LinearLayout bianjiLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.school_member_item_layout, parent, false);
                SchoolViewHolder holder = new SchoolViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.zhuguan = (TextView) convertView.findViewById(R.id.zhuguan);
                holder.bianji = (FrameLayout) convertView.findViewById(R.id.bianji);
                holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                holder.bianjiLayout = (LinearLayout) convertView.findViewById(R.id.bianjiLayout);
                convertView.setTag(holder);
            }
            SchoolViewHolder holder = (SchoolViewHolder) convertView.getTag();

            StructureMember item = getItem(position);
            if (item != null) {

                holder.title.setText(item.getUser().getName());
                ExUploadImageUtils.getInstance(parent.getContext()).display(item.getUser().getAvatar(), holder.image, R.drawable.header_default);
                holder.zhuguan.setVisibility(View.GONE);
                holder.bianjiLayout.setVisibility(View.GONE);
                holder.image_open_check.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.VISIBLE);
                // Setting the tick from the map on every bind stops recycled rows from carrying
                // another person's state.
                holder.checkbox.setChecked(mCheckMaps.containsKey(item.getUser().getColUid()));
            }

            return convertView;
        }

    }

    /**
     * Sub-structure rows show the name and member count; tapping one is handled by the header
     * listener set in onActivityPrepared.
     */
    public class HeaderAdapter extends EXBaseAdapter<Structure> {
        public class ViewHolder {
            public TextView title;
            public TextView date;
            public TextView numText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.structure_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Structure item = getItem(position);
            if (item != null) {

                holder.title.setText(item.getName());
                // The count is shown with a suffix; for example, a memberCount of 12 shows "12人".
                holder.numText.setText(item.getMemberCount() + "人");

            }

            return convertView;
        }

    }

    /**
     * Only looks up views and wires listeners. Adapters and data loading are set up later in
     * onActivityPrepared, which uses these references.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View SelectUserByStuctureFragment = inflater.inflate(R.layout.select_school_frame_word_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) SelectUserByStuctureFragment.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) SelectUserByStuctureFragment.findViewById(R.id.list_view);
        memberText = (TextView) SelectUserByStuctureFragment.findViewById(R.id.memberText);
        recyclerViewText = (TextView) SelectUserByStuctureFragment.findViewById(R.id.recyclerViewText);


        schoolName = (TextView) SelectUserByStuctureFragment.findViewById(R.id.schoolName);
        setting = (TextView) SelectUserByStuctureFragment.findViewById(R.id.setting);
        scrollView = (ScrollView) SelectUserByStuctureFragment.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) SelectUserByStuctureFragment.findViewById(R.id.recyclerView);
        memberLayout = (LinearLayout) SelectUserByStuctureFragment.findViewById(R.id.memberLayout);
        allLayout = (LinearLayout) SelectUserByStuctureFragment.findViewById(R.id.layout);
        schoolLayout = (LinearLayout) SelectUserByStuctureFragment.findViewById(R.id.schoolLayout);
        recyclerViewLayout = (LinearLayout) SelectUserByStuctureFragment.findViewById(R.id.recyclerViewLayout);
        headerListView = (ListView) SelectUserByStuctureFragment.findViewById(R.id.headerListView);

        // This fragment is the refresh listener and the member-row click listener; refresh itself
        // is disabled in onActivityPrepared.
        mPullToRefresh.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return SelectUserByStuctureFragment;
    }

    /**
     * Asks for the current structure again and shows the empty view when nothing comes back or the
     * structure has no sub-structures.
     */
    @Override
    public void isShowEmptyDialog() {
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                if (response.getResult() == null || !response.getResult().isHasSubStructure()) {
                    showEmptyView();
                }
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + structure.getId());
    }

    /**
     * Returns false; the loading dialog is dismissed in responseData's structure-list callbacks
     * instead.
     */
    @Override
    public boolean isDismissLoading() {
        return false;
    }

    /**
     * Toggles one person. If their colUid is in the map, they are removed from it and from the
     * strip; otherwise they are added to both.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StructureMember user = mAdapter.getItem(position);
        if(mCheckMaps.containsKey(user.getUser().getColUid())){
            mCheckMaps.remove(user.getUser().getColUid());
            horizotalAdapter.remove(user.getUser());
        }else {
            //中心List中添加成员
            mCheckMaps.put(user.getUser().getColUid(), user.getUser());
            //horizotalAdapter中添加成员
            horizotalAdapter.add(user.getUser());

        }

        //更新horizotalAdapter的数据
        horizotalAdapter.notifyDataSetChanged();
        //刷新列表的勾选状态
        mAdapter.notifyDataSetChanged();
        //根据中心List对RecycleView进行显示
        setRecyclerViewLayoutShow();
    }

    /**
     * Walks one level up the tree. A parentId of 0 or less, or an empty reply for the parent,
     * closes the screen; any picks are not returned on that path.
     */
    @Override
    public boolean back() {
        structureId = structure.getParentId();
        if (structureId > 0) {
            WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
                @Override
                public void onResponse(QXResponse<Structure> response) {
                    super.onResponse(response);
                    // Reloading the parent mirrors the header-click path. isBack is set before
                    // requestFirstData, so responseData scrolls to the offset saved when the user
                    // drilled down.
                    if (response.getResult() != null) {
                        structure = response.getResult();
                        setTitle(structure.getName());
                        memberText.setText(structure.getName() + "的成员");
                        mAdapter.clear();
                        isBack = true;
                        requestFirstData();
                        allLayout.setVisibility(View.GONE);
                        headerAdapter.clear();
                        memberLayout.setVisibility(View.GONE);
                    } else {
                        finishByCheckMap();
                    }

                }
            }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), structureId + "");
        } else {
            finishByCheckMap();
        }


        // Returns true in every branch, including while the parent request is still pending.
        return true;
    }

    /**
     * Only calls finish(); the selection map is not passed back from here.
     */
    public void finishByCheckMap() {
        finish();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Follows the current structure, which changes on drill-down and back().
     */
    @Override
    public String getTitle(Context context) {
        return structure.getName();
    }
}
