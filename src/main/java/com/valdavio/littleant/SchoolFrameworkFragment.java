/*
 * Shows one node of an organisation structure: its child structures in a header list and its
 * members in a paged main list, both loaded through WebService. requestData asks for one page of
 * members, and responseData then asks for the child structures before it decides on the empty view
 * and the member section. A long press, or a tap on a row's image_open_check, enters a
 * multi-select mode kept in isLongClick and mCheckMaps, with select-all and delete actions. Before
 * opening another screen it saves the list's scroll position, which onResume restores. Child
 * screens that return isRefresh make this screen reload through autoRefreshData.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of StructureMember rows fill mListView. One instance handles list clicks, long presses and
 * button clicks, and onClick tells the buttons apart by comparing view identity.
 */
public class SchoolFrameworkFragment extends RequestFragment<StructureMember> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private SchoolFrameWorkAdapter mAdapter;

    private ExSwipeRefreshLayout mPullToRefresh;

    private ListView mListView;

    private LinearLayout bumenSetting,deleteLayout;

    private TextView schoolName;

    private LinearLayout schoolLayout;

    private LinearLayout addBumen;

    private LinearLayout addYuanGong;

    private View viewLine;

    private ScrollView scrollView;

    private List<Structure> children = new ArrayList<>();

    private TextView memberText;

    private ListView headerListView;

    private HeaderAdapter headerAdapter;

    private TextView setting;

    private LinearLayout addLayout;

    /**
     * Selected members keyed by member id, so selecting the same id twice keeps one entry. The
     * LinkedHashMap keeps insertion order, which sets the order of ids in the delete request.
     */
    private Map<Long, StructureMember> mCheckMaps = new LinkedHashMap<>();

    /**
     * When false, the editing controls are hidden and a tap on a member opens that member's own
     * space instead of selecting it.
     */
    private boolean isCanModify;

    /**
     * Multi-select mode flag. While true, member taps toggle selection, and taps on the header
     * list, setting and search are ignored.
     */
    private boolean isLongClick;

    /**
     * Set only when the department settings screen returns a new name. It makes back() hand
     * isRefresh=true to the parent screen instead of plainly finishing.
     */
    private boolean isRefreshData = false;

    private Structure structure;

    private Structure adminStructure;

    private LinearLayout memberLayout;

    /**
     * Pixel top of the first visible child, saved with firstPosition before leaving the screen.
     * For example, if row 5 is first and its top is -30, onResume calls setSelectionFromTop(5,
     * -30).
     */
    private float scrollY;

    private int firstPosition;

    /**
     * A non-null adminStructure only matters when isCanModify is true: it shows the school row
     * with that name instead of bumenSetting. Nested instances opened from the header list pass
     * null.
     */
    public SchoolFrameworkFragment(Structure adminStructure, Structure structure, boolean isCanModify) {
        this.structure = structure;
        this.adminStructure = adminStructure;
        this.isCanModify = isCanModify;
    }

    @Override
    public boolean isDismissLoading() {
        // Returning false leaves the loading dialog open here; this fragment dismisses it itself
        // once the child-structure request in responseData succeeds or fails.
        return false;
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
    protected void requestData(ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request, Pagination pagination) {
        // The user's col uid, the structure id and the page number are sent as strings made by
        // concatenating with "".
        WebService.getInsance(getActivity()).getStrcutureMembers(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "", pagination.getPageNo() + "");
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The list stays hidden from here until the first child-structure response arrives in
        // responseData.
        mAdapter = new SchoolFrameWorkAdapter();
        mListView.setAdapter(mAdapter);
        setRightLogo(R.drawable.search_normal);
        initHeaderView();
        mListView.setVisibility(View.GONE);
        // There are three layouts: modifiable with an admin structure shows the school row,
        // modifiable without one shows bumenSetting, and read-only hides the school row, the add
        // bar and setting.
        if (isCanModify) {
            if (adminStructure != null) {
                bumenSetting.setVisibility(View.GONE);
                schoolLayout.setVisibility(View.VISIBLE);
                schoolName.setText(adminStructure.getName());
            } else {
                bumenSetting.setVisibility(View.VISIBLE);
                schoolLayout.setVisibility(View.GONE);
            }
        } else {
            schoolLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
        }
        // The header label is the structure name followed by a fixed suffix.
        memberText.setText(structure.getName() + "的成员");
        // The right logo opens member search; see the getRightLogo branch in onClick.
        getRightLogo().setOnClickListener(this);
        requestFirstData();
        headerAdapter = new HeaderAdapter();
        headerListView.setAdapter(headerAdapter);
        // This listener replaces the one set in initHeaderView, because it is registered
        // afterwards.
        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                if (!isLongClick) {
                    if (mListView.getChildCount() > 0) {
                        scrollY = mListView.getChildAt(0).getTop();
                        firstPosition = mListView.getFirstVisiblePosition();
                    }
                    // Opens the same screen for the tapped child structure. It passes null as the
                    // admin structure, so the nested screen never shows the school row, and it
                    // refreshes this screen when the child returns isRefresh.
                    startFragment(new SchoolFrameworkFragment(null, headerAdapter.getItem(position), isCanModify){
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            boolean isRefresh=bundle.getBoolean("isRefresh",false);
                            if(isRefresh){
                                SchoolFrameworkFragment.this.autoRefreshData();
                            }
                        }
                    });
                }
            }
        });
    }

    public void initHeaderDatas() {
        WebService.getInsance(getActivity()).listStructures(new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
            @Override
            public void onResponse(QXResponse<List<Structure>> response) {
                super.onResponse(response);
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "");
    }

    /**
     * Runs after each member page arrives and chains a second request for the child structures.
     * The empty and visibility decisions are made only when both results are known.
     */
    @Override
    protected void responseData(QXResponse qxResponse) {
        super.responseData(qxResponse);
        WebService.getInsance(getActivity()).listStructures(new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
            @Override
            public void onResponse(QXResponse<List<Structure>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The empty view appears only when both lists are empty. For example, no child
                // structures and 3 loaded members hides it, while no child structures and 0
                // members shows it.
                if (response.getResult() == null || response.getResult().size() == 0) {
                    headerAdapter.clear();
                    if (mAdapter.getDatas().size() == 0) {
                        showEmptyView();
                    } else {
                        dismissEmptyView();
                    }
                } else {
                    headerAdapter.clear();
                    headerAdapter.addAll(response.getResult());
                    dismissEmptyView();
                }
                mListView.setVisibility(View.VISIBLE);
                // qxResponse is the member-page response passed to this method; the cast recovers
                // its list type. Only this page's result is checked, not everything already in
                // mAdapter.
                List<StructureMember> result = ((QXResponse<List<StructureMember>>) qxResponse).getResult();
                if (result == null || result.size() == 0) {
                    memberLayout.setVisibility(View.GONE);
                } else {
                    memberLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structure.getId() + "");
    }

    /**
     * Each branch that opens another screen first saves the scroll position so that onResume can
     * return to it.
     */
    @Override
    public void onClick(View v) {
        if (v == addYuanGong) {
            if (mListView.getChildCount() > 0) {
                scrollY = mListView.getChildAt(0).getTop();
                firstPosition = mListView.getFirstVisiblePosition();
            }
            startFragment(new FindMemberFragment(structure) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    boolean isRefresh = bundle.getBoolean("isRefresh", false);
                    if (isRefresh) {
                        SchoolFrameworkFragment.this.autoRefreshData();
                    }
                }
            });

        } else if (v == addBumen) {
            if (mListView.getChildCount() > 0) {
                scrollY = mListView.getChildAt(0).getTop();
                firstPosition = mListView.getFirstVisiblePosition();
            }
            // AddFrameworkFragment may return a null bundle, which is checked here before
            // isRefresh is read.
            startFragment(new AddFrameworkFragment(structure) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    if (bundle != null) {
                        boolean isRefresh = bundle.getBoolean("isRefresh", false);
                        if (isRefresh) {
                            SchoolFrameworkFragment.this.autoRefreshData();
                        }
                    }
                }
            });
        } else if (v == bumenSetting) {
            if (mListView.getChildCount() > 0) {
                scrollY = mListView.getChildAt(0).getTop();
                firstPosition = mListView.getFirstVisiblePosition();
            }
            // The settings screen can return three independent results. isFinish closes this
            // screen and passes isRefresh=true to the parent, isRefresh reloads this screen, and a
            // non-empty name retitles it and marks it so back() reports a refresh.
            startFragment(new SettingDepartmentFragment(structure.getId()) {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    boolean isFinish = bundle.getBoolean("isFinish", false);
                    boolean isRefresh = bundle.getBoolean("isRefresh", false);
                    String name=bundle.getString("name");
                    if (isFinish) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("isRefresh", true);
                        SchoolFrameworkFragment.this.finishForResult(bundle1);
                    }
                    if (isRefresh) {
                        SchoolFrameworkFragment.this.autoRefreshData();
                    }
                    if(name!=null&&!"".equals(name)){
                        isRefreshData=true;
                        SchoolFrameworkFragment.this.setTitle(name);
                    }
                }
            });
        } else if (v == setting) {
            // Setting and search are ignored while multi-select is active, so the selection is not
            // left behind on another screen.
            if (!isLongClick) {
                if (mListView.getChildCount() > 0) {
                    scrollY = mListView.getChildAt(0).getTop();
                    firstPosition = mListView.getFirstVisiblePosition();
                }
                startFragment(new EditSchollFragment(structure));
            }
        } else if (v == getRightLogo()) {
            if (!isLongClick) {
                if (mListView.getChildCount() > 0) {
                    scrollY = mListView.getChildAt(0).getTop();
                    firstPosition = mListView.getFirstVisiblePosition();
                }
                startFragment(new SearchMemberFragment(structure, isCanModify));
            }
        } else if (v == getRightText()) {

            // The right text acts as a toggle whose label tells which action is next. Select-all
            // adds only the members already loaded into the adapter, not pages that have not been
            // fetched yet.
            if (getRightText().getText().toString().equals("全选")) {
                for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                    mCheckMaps.put(mAdapter.getDatas().get(i).getId(), mAdapter.getDatas().get(i));
                }
                mAdapter.notifyDataSetChanged();
                setRightText("取消全选");
            } else if (getRightText().getText().toString().equals("取消全选")) {
                mCheckMaps.clear();
                mAdapter.notifyDataSetChanged();
                setRightText("全选");
            }

        } else if (v == getLeftText()) {
            back();
        } else if (v == deleteLayout) {
            // With nothing selected, the action shows a toast and does not open the confirmation
            // dialog.
            if (mCheckMaps.size() == 0) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.you_have_no_choice));
            } else {
                showPromptDialog(ResUtils.getString(R.string.sure_delete_information), true, new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        // The ids are joined with a trailing comma, then the last comma is cut
                        // off. For example, selected ids 12 and 7 give "12,7," and then "12,7".
                        String ids = "";
                        for (Map.Entry<Long, StructureMember> entries : mCheckMaps.entrySet()) {
                            ids += entries.getKey() + ",";
                        }
                        if (ids.endsWith(",")) {
                            ids = ids.substring(0, ids.lastIndexOf(","));
                        }
                        // The guard can only fail if the map emptied between the size check and
                        // the dialog confirmation.
                        if (!"".equals(ids)) {
                            WebService.getInsance(getActivity()).removeStructureMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onRequestStart() {
                                    super.onRequestStart();
                                    showLoadingDialog();
                                }

                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    // On success the screen leaves select mode, clears the
                                    // selection and reloads. If the server reports false, the
                                    // selection and mode stay as they are.
                                    if (response.getResult()) {
                                        isLongClick = false;
                                        setIsLongClick();
                                        mCheckMaps.clear();
                                        mAdapter.notifyDataSetChanged();
                                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
                                        autoRefreshData();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    dismissLoadingDialog();
                                    // A failed request leaves the selection in place, so the user
                                    // can retry the delete.
                                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                }
                            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", ids);
                        }

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });
            }
        } else {
            // Any other view, such as the base class's own controls, falls through to the parent
            // handler.
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Restoring inside a posted Runnable, rather than at once, lets the position be
            // applied to the list as it is when the Runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(firstPosition, (int) scrollY);
                }
            });
        }
    }

    /**
     * View.addOnLayoutChangeListener needs API 11, hence the Honeycomb target.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_school_frame_word_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        viewLine = rootView.findViewById(R.id.viewLine);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        bumenSetting = (LinearLayout) rootView.findViewById(R.id.bumenSetting);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.deleteLayout);
        addBumen = (LinearLayout) rootView.findViewById(R.id.addBumen);
        addYuanGong = (LinearLayout) rootView.findViewById(R.id.addYuanGong);
        addLayout = (LinearLayout) rootView.findViewById(R.id.addLayout);

        // Read-only screens have no bottom bar, so the refresh layout's bottom margin shrinks to a
        // small dimension. Its layout params must be RelativeLayout params for this cast to hold.
        if (!isCanModify) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPullToRefresh.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_0_1);
            mPullToRefresh.setLayoutParams(layoutParams);
        }
        addBumen.setOnClickListener(this);
        mPullToRefresh.setOnRefreshListener(this);
        // After every layout pass of the member list, focus is moved onto viewLine, the same as
        // the header list's listener in initHeaderView.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewLine.setFocusable(true);
                viewLine.setFocusableInTouchMode(true);
                viewLine.requestFocus();
            }
        });
        addYuanGong.setOnClickListener(this);
        bumenSetting.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        deleteLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Binds child structures for the header list: each row shows the name and the member count
     * with a unit suffix. The date view is looked up but never filled.
     */
    public class HeaderAdapter extends EXBaseAdapter<Structure> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder in the tag, so views are looked up only
            // when a row is first inflated.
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


    /**
     * Binds members for the main list. Row state depends on isCanModify, isLongClick and
     * mCheckMaps, so changing any of them needs notifyDataSetChanged to take effect.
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
                holder.zhuguan = (TextView) convertView.findViewById(R.id.zhuguan);
                holder.bianji = (FrameLayout) convertView.findViewById(R.id.bianji);
                holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                holder.bianjiLayout = (LinearLayout) convertView.findViewById(R.id.bianjiLayout);
                convertView.setTag(holder);
            }
            SchoolViewHolder holder = (SchoolViewHolder) convertView.getTag();
            final StructureMember item = getItem(position);
            if (item != null) {
                // Only role 1 shows the zhuguan label; every other role hides it.
                if (item.getRole() == 1) {
                    holder.zhuguan.setVisibility(View.VISIBLE);
                } else {
                    holder.zhuguan.setVisibility(View.GONE);
                }
                holder.title.setText(item.getUser().getName());
                ExUploadImageUtils.getInstance(parent.getContext()).display(item.getUser().getAvatar(), holder.image, R.drawable.header_default);
                // Modifiable rows swap the checkbox and the bianji area according to select mode.
                // Read-only rows hide both the bianji area and image_open_check, and their
                // checkbox keeps its layout visibility.
                if (isCanModify) {
                    if (isLongClick) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        holder.bianjiLayout.setVisibility(View.GONE);
                    } else {
                        holder.checkbox.setVisibility(View.GONE);
                        holder.bianjiLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.bianjiLayout.setVisibility(View.GONE);
                    holder.image_open_check.setVisibility(View.GONE);
                }
                // The check state is set from mCheckMaps on every bind, so a recycled view cannot
                // keep another member's check.
                holder.checkbox.setChecked(mCheckMaps.containsKey(item.getId()));
                // The listeners are rebuilt on each bind because a recycled row may now hold a
                // different item. A tap here does the same as a long press: it enters select mode
                // with this member selected.
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLongClick = true;
                        mCheckMaps.put(item.getId(), item);
                        setIsLongClick();
                        notifyDataSetChanged();
                    }
                });
                holder.bianji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the member editor in edit mode for this member and reloads this
                        // screen when the editor returns isRefresh.
                        startFragment(new EditMemberFragment(EditMemberFragment.TYPE_EDIT, structure, item.getId() + "", item.getUser()) {
                            @Override
                            protected void finishForResult(Bundle bundle) {
                                super.finishForResult(bundle);
                                boolean refresh = bundle.getBoolean("isRefresh", false);
                                if (refresh) {
                                    SchoolFrameworkFragment.this.autoRefreshData();
                                }
                            }
                        });
                    }
                });
            }

            return convertView;
        }

        public class SchoolViewHolder {
            public FrameLayout image_open_check;
            public TextView title;
            public TextView date;
            public ImageView image;
            public CheckBox checkbox;
            public TextView zhuguan;
            public FrameLayout bianji;
            public LinearLayout bianjiLayout;
        }
    }

    /**
     * The header is inflated without a parent and added to mListView, so list position 0 is this
     * header and member rows start at position 1.
     */
    private void initHeaderView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.school_framework_header_layout, null);
        memberText = (TextView) rootView.findViewById(R.id.memberText);
        schoolName = (TextView) rootView.findViewById(R.id.schoolName);
        setting = (TextView) rootView.findViewById(R.id.setting);
        memberLayout = (LinearLayout) rootView.findViewById(R.id.memberLayout);
        schoolLayout = (LinearLayout) rootView.findViewById(R.id.schoolLayout);
        headerListView = (ListView) rootView.findViewById(R.id.headerListView);
        mListView.addHeaderView(rootView);
        headerListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewLine.setFocusable(true);
                viewLine.setFocusableInTouchMode(true);
                viewLine.requestFocus();
            }
        });
        setting.setOnClickListener(this);
        // Replaced by the listener that onActivityPrepared sets on headerListView afterwards.
        headerListView.setOnItemClickListener(this);
    }

    /**
     * Position 0 is the header and is skipped; member rows map to position - 1, so a tap on
     * position 3 reads adapter item 2. Outside select mode, a tap only does something on read-only
     * screens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            if (isLongClick) {
                StructureMember item = mAdapter.getItem(position - 1);
                if (item != null) {
                    // Tapping a selected member removes it, and tapping an unselected one adds it.
                    if (mCheckMaps.containsKey(item.getId())) {
                        mCheckMaps.remove(item.getId());
                    } else {
                        mCheckMaps.put(item.getId(), item);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                StructureMember item = mAdapter.getItem(position - 1);
                if (item != null) {
                    if (!isCanModify) {
                        if (mListView.getChildCount() > 0) {
                            scrollY = mListView.getChildAt(0).getTop();
                            firstPosition = mListView.getFirstVisiblePosition();
                        }
                        startFragment(new MySelfSpaceFragment(item.getUser()));
                    }
                }
            }
        }

    }

    /**
     * Brings the action bar and bottom bars in line with isLongClick, so it has to be called after
     * every change of that flag. Select mode swaps the add bar for the delete bar and shows the
     * select-all and cancel texts.
     */
    private void setIsLongClick() {
        if (isLongClick) {
            addLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            setRightText("全选");
            getRightText().setOnClickListener(this);
            setLeftText("取消");
            getLeftText().setOnClickListener(this);
        } else {
            hideLeftText();
            hideRightText();
            deleteLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only modifiable screens outside select mode react, entering the mode with the pressed member
     * selected. A long press on the header, or during select mode, does nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            if (isCanModify) {
                if (!isLongClick) {
                    StructureMember item = mAdapter.getItem(position - 1);
                    isLongClick = true;
                    setIsLongClick();
                    mCheckMaps.put(item.getId(), item);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // Returning true consumes the long press, so a normal item click is not also delivered.
        return true;
    }

    /**
     * The first back press during select mode only leaves that mode and clears the selection.
     * Otherwise the screen closes, with isRefresh=true if the title was changed through the
     * settings screen.
     */
    @Override
    public boolean back() {
        if (isLongClick) {
            isLongClick = false;
            setIsLongClick();
            mCheckMaps.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            if (isRefreshData) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRefresh", true);
                finishForResult(bundle);
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * The initial title is the structure name; the settings screen's result can replace it later
     * through setTitle.
     */
    @Override
    public String getTitle(Context context) {
        return structure.getName();
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    /**
     * Fetches the structure again and shows the empty view only if the result is missing or
     * reports no sub-structures. A failed request shows nothing here.
     */
    @Override
    public void isShowEmptyDialog() {

        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                if(response.getResult()==null||!response.getResult().isHasSubStructure()){
                    showEmptyView();
                }
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",structure.getId()+"");

    }
}
