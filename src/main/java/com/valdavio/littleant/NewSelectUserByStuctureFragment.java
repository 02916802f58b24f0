/*
 * A fragment for picking people from one node of an organization structure at a time. The screen
 * has three parts: a header list of child structures, a member list with checkboxes, and a
 * horizontal strip of chosen users. All three share mCheckMaps, keyed by user colUid. Every toggle
 * updates the map, the strip adapter and the member list together. Loading runs in two steps:
 * requestData fetches the members, then responseData fetches the child structures and reveals the
 * layout. Tapping a child drills down into it, and back() climbs to the parent by id, restoring
 * the scroll offset that was saved when drilling down.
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

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends RequestFragment typed on StructureMember, so the base class drives the member list
 * through requestData and responseData; it also listens for clicks on member rows.
 */
public class NewSelectUserByStuctureFragment extends RequestFragment<StructureMember>
        implements AdapterView.OnItemClickListener {
    /**
     * The node on screen; it is reassigned on drill-down and on back, and its id feeds every
     * request while its name feeds the title and the member label.
     */
    private Structure structure;
    /**
     * Read only when isCanModify is true, to show its name in the school row.
     */
    private Structure adminStructure;
    private TextView schoolName;
    private LinearLayout schoolLayout;
    private ExSwipeRefreshLayout mPullToRefresh;
    private LinearLayout allLayout;
    /**
     * LinkedHashMap keeps users in the order they were picked, and keying by colUid lets each user
     * appear at most once; the constructor swaps in the caller's map, so both sides work on the
     * same object.
     */
    public Map<Long, ShareUser> mCheckMaps = new LinkedHashMap<Long, ShareUser>();
    public SchoolFrameWorkAdapter mAdapter;
    private ListView mListView;
    private TextView recyclerViewText;
    private RecyclerView recyclerView;
    private LinearLayout memberLayout;
    private TextView memberText;
    /**
     * Holds the same users as mCheckMaps' values, so every add or remove on the map is paired with
     * one here.
     */
    private SelectUserByStuctureAdapter horizotalAdapter;
    private TextView setting;
    private LinearLayout recyclerViewLayout;
    private boolean isCanModify;
    private ScrollView scrollView;
    private HeaderAdapter headerAdapter;
    private ListView headerListView;
    /**
     * The parent id read in back(); zero or below means there is no parent to climb to.
     */
    private long structureId;
    /**
     * Set by back() before reloading and cleared in responseData after one use, so only a return
     * trip restores the scroll position.
     */
    private boolean isBack;
    /**
     * Captured when a child structure is tapped, and reapplied after the next load that back()
     * triggers.
     */
    private float scrollY;

    public NewSelectUserByStuctureFragment(Structure adminStructure, Structure structure, boolean isCanModify, Map<Long, ShareUser> mCheckMaps) {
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

    /**
     * The pagination argument is not passed on, so every page request is the same call for the
     * current structure's members.
     */
    @Override
    protected void requestData(ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request,
                               Pagination pagination) {
        WebService.getInsance(getActivity()).getStrcutureMembers(request,
                App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "", "-1");
    }

    /**
     * Relies on the views bound in onCreateContentView, so it must run after that method.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new SchoolFrameWorkAdapter();
        mListView.setAdapter(mAdapter);
        horizotalAdapter = new SelectUserByStuctureAdapter(getActivity());
        // The same dp_3 inset is applied to all four sides of each chip, so two neighbouring chips
        // end up two insets apart.
        int space = getResources().getDimensionPixelSize(R.dimen.dp_3);
        recyclerView.addItemDecoration(new MySpaceItemSpan(space, space));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(horizotalAdapter);
        // A tap on a chip removes that user from both the map and the strip; if the user is not in
        // the map, the handler only refreshes.
        horizotalAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter
                .OnHolderItemClickListener() {
            @Override
            public void onHolderItemClick(int position) {
                if (mCheckMaps
                        .containsKey(horizotalAdapter.getItem(position).getColUid())) {
                    mCheckMaps.remove(horizotalAdapter.getItem(position).getColUid());
                    horizotalAdapter.remove(horizotalAdapter.getItem(position));
                }
                horizotalAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                onItemCheck();
            }
        });
        // The school row shows only when editing is allowed and an admin structure exists; without
        // edit rights, the setting control is hidden as well.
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
        requestFirstData();
        headerAdapter = new HeaderAdapter();
        headerListView.setAdapter(headerAdapter);
        boolean has = hasActionBar();
        if (has) {
            showEdit();
        }
        // The main layout stays hidden until the child-structure callback in responseData reveals
        // it, and pull-to-refresh is turned off for this screen.
        allLayout.setVisibility(View.GONE);
        mPullToRefresh.setCanRefresh(false);
        // Drill-down saves the scroll offset first, then switches structure, empties both lists
        // and reloads, hiding the layouts until the new data arrives.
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
    }

    /**
     * Only the member list is refreshed here, so its checkboxes read the new map; the strip
     * adapter is left as it was.
     */
    public void setmCheckMaps(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Chains a second request after the base class handles the members: the current structure's
     * children are fetched, and the UI settles only when that answer arrives.
     */
    @Override
    protected void responseData(QXResponse qxResponse) {
        super.responseData(qxResponse);
        WebService.getInsance(getActivity()).listStructures(new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
            @Override
            public void onResponse(QXResponse<List<Structure>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The empty view shows only when there are no children and the member list is also
                // empty; for example, 0 children with 3 members dismisses it.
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
                // The member result from the first request is read again here to decide whether
                // the member section shows.
                List<StructureMember> result = (List<StructureMember>) qxResponse.getResult();
                if (result == null || result.size() == 0) {
                    memberLayout.setVisibility(View.GONE);
                } else {
                    memberLayout.setVisibility(View.VISIBLE);
                }
                allLayout.setVisibility(View.VISIBLE);
                mAdapter.getDatas().size();
                Log.d("xgw2", "");
                Log.d("xgw2", "scrollY:" + scrollY);
                // The scroll is posted so it runs after the new rows have been laid out; scrolling
                // right away would act on the old content height.
                if (isBack) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, (int) scrollY);
                        }
                    });
                }
                isBack = false;

            }

            // On failure, the dialog is closed and the error message is toasted; allLayout stays
            // hidden because only the success path reveals it.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());

            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "");

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Puts the confirm label in the action bar and routes its clicks to onClick, which is empty in
     * this class.
     */
    private void showEdit() {
        setRightText("确定");
        getRightText().setOnClickListener(this);
    }

    /**
     * With a non-empty map, the strip slides in only if it is hidden, and the label is updated,
     * e.g. 2 entries gives "已选择 (2 人)". With an empty map, the strip plays the up animation and is
     * hidden and blanked when that animation ends.
     */
    public void setRecyclerViewLayoutShow() {
        if (mCheckMaps.size() != 0) {
            if (recyclerViewLayout.getVisibility() == View.GONE) {
                Animation popContentAnimation = AnimationUtils
                        .loadAnimation(getActivity(),
                                R.anim.select_strucure_down);
                recyclerViewLayout.startAnimation(popContentAnimation);
                recyclerViewLayout.setVisibility(View.VISIBLE);
            }
            recyclerViewText.setText("已选择 (" + mCheckMaps.size() + " 人)");
        } else {
            Animation popContentAnimation = AnimationUtils
                    .loadAnimation(getActivity(),
                            R.anim.select_strucure_up);
            recyclerViewLayout.startAnimation(popContentAnimation);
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
     * Returns false; in this class the loading dialog is closed by the dismissLoadingDialog calls
     * in the structure-list callbacks.
     */
    @Override
    public boolean isDismissLoading() {
        return false;
    }

    /**
     * Only binds views and listeners; the adapters are attached later in onActivityPrepared, once
     * they exist.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_new_select_school_frame_word_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view_selectUser);
        memberText = (TextView) rootView.findViewById(R.id.memberText);
        recyclerViewText = (TextView) rootView.findViewById(R.id.recyclerViewText_select);
        schoolName = (TextView) rootView.findViewById(R.id.schoolName);
        setting = (TextView) rootView.findViewById(R.id.setting);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_select);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_select);
        memberLayout = (LinearLayout) rootView.findViewById(R.id.memberLayout_select);
        allLayout = (LinearLayout) rootView.findViewById(R.id.layout_structure);
        schoolLayout = (LinearLayout) rootView.findViewById(R.id.schoolLayout);
        recyclerViewLayout = (LinearLayout) rootView.findViewById(R.id.recyclerViewLayout_select);
        headerListView = (ListView) rootView.findViewById(R.id.headerListView_select);
        mPullToRefresh.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Toggles the tapped member. When the user is already selected, the entry is removed from the
     * map and the strip. Otherwise a ShareUser with type 0 wrapping that user is stored under
     * their colUid and appended to the strip.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StructureMember item = mAdapter.getItem(position);
        if (mCheckMaps.containsKey(item.getUser().getColUid())) {
            mCheckMaps.remove(item.getUser().getColUid());
            horizotalAdapter.remove(item.getUser());
        } else {
            ShareUser shareUser = new ShareUser();
            shareUser.setUser(item.getUser());
            shareUser.setType(0);
            mCheckMaps.put(item.getUser().getColUid(), shareUser);
            horizotalAdapter.add(item.getUser());
        }
        horizotalAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        onItemCheck();
    }

    /**
     * An empty hook, called after each toggle from the list, the strip, checkAll and cancelCheck,
     * but not from onCheckedClick.
     */
    public void onItemCheck() {

    }

    /**
     * Removes by id and uses the removed entry to drop the same user from the strip; an unknown id
     * only triggers the refresh.
     */
    public void onCheckedClick(Long id) {
        if (mCheckMaps.containsKey(id)) {
            horizotalAdapter.remove(mCheckMaps.remove(id).getUser());
        }
        horizotalAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }




    /**
     * Adds only the members of the current list that are not yet selected, so picks made in other
     * structures stay in place and nobody is added twice.
     */
    public void checkAll() {
        List<StructureMember> datas = mAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (!mCheckMaps.containsKey(datas.get(i).getUser().getColUid())) {
                ShareUser shareUser = new ShareUser();
                shareUser.setUser(datas.get(i).getUser());
                shareUser.setType(0);
                mCheckMaps.put(datas.get(i).getUser().getColUid(), shareUser);
                horizotalAdapter.add(datas.get(i).getUser());
            }
        }
        horizotalAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        onItemCheck();
    }

    /**
     * Removes only the members shown in the current list; selections made while viewing other
     * structures survive.
     */
    public void cancelCheck() {
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            if (mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())) {
                horizotalAdapter.remove(mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid()).getUser());
            }
        }
        horizotalAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        onItemCheck();
    }

    /**
     * Each row's checkbox is re-read from mCheckMaps on every bind, so a notifyDataSetChanged call
     * is enough to reflect any change to the map.
     */
    public class SchoolFrameWorkAdapter extends EXBaseAdapter<StructureMember> {

        public SchoolFrameWorkAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.school_member_item_layout,
                        parent, false);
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
            final StructureMember item = getItem(position);
            // A null item leaves the recycled row showing whatever it held before.
            if (item != null) {
                holder.title.setText(item.getUser().getName());
                ExUploadImageUtils.getInstance(parent.getContext()).display(item.getUser().getAvatar(), holder.image, R.drawable.header_default);
                // The supervisor tag, the edit controls and the open-check area are always hidden,
                // so rows here act only as checkable entries.
                holder.zhuguan.setVisibility(View.GONE);
                holder.bianjiLayout.setVisibility(View.GONE);
                holder.image_open_check.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.checkbox.setChecked(mCheckMaps.containsKey(item.getUser().getColUid()));


            }
            return convertView;
        }


        public class SchoolViewHolder {
            public TextView zhuguan;
            public TextView title;
            public ImageView image;
            public TextView date;
            public FrameLayout bianji;
            public CheckBox checkbox;
            public LinearLayout bianjiLayout;
            public FrameLayout image_open_check;
        }
    }

    /**
     * Returns true while a parent exists, so the base class does not handle the back press. When
     * no parent exists, the fragment finishes and the base back() result is returned.
     */
    public boolean back() {
        structureId = structure.getParentId();
        if (structureId > 0) {
            WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
                @Override
                public void onResponse(QXResponse<Structure> response) {
                    super.onResponse(response);
                    // A null result means the parent could not be loaded, so the fragment finishes
                    // instead of navigating.
                    if (response.getResult() != null) {
                        structure = response.getResult();
                        setTitle(structure.getName());
                        memberText.setText(structure.getName() + "的成员");
                        mAdapter.clear();
                        // Set before requestFirstData so that the responseData of this reload
                        // restores the saved scroll offset.
                        isBack = true;
                        requestFirstData();
                        allLayout.setVisibility(View.GONE);
                        headerAdapter.clear();
                        memberLayout.setVisibility(View.GONE);
                    } else {
                        finishByCheckMap();
                    }
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structureId + "");
            return true;
        } else {
            finishByCheckMap();
            return super.back();
        }


    }

    public void finishByCheckMap() {
        finish();
    }

    /**
     * Lists the child structures of the current node, each with its member count, e.g. a count of
     * 12 shows "12人".
     */
    public class HeaderAdapter extends EXBaseAdapter<Structure> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.structure_item_layout,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);

                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Structure item = getItem(position);
            if (item != null) {
                holder.title.setText(item.getName());
                holder.numText.setText(item.getMemberCount() + "人");
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public TextView date;
            public TextView numText;

        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return structure.getName();
    }

    /**
     * Gives every strip item a fixed horizontal and vertical inset on each side, whatever its
     * position in the strip.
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

    /**
     * Fetches the current structure again and shows the empty view only when none comes back or it
     * has no sub-structures.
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
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "");

    }
}
