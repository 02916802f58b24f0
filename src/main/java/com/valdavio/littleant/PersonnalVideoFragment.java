/*
 * Shows one teacher's live-video sessions as a refreshable, paged grid, and lets the teacher
 * viewing their own list select entries and delete them on the server. The base RequestFragment
 * drives loading by calling requestData with the next page, using the grid and refresh layout that
 * onCreateContentView builds and the two onCreate getters hand back. Each LiveInfo carries its own
 * checked flag, and the grid checkboxes, the popup menu's select-all and clear actions, and
 * deleteId all read or write that flag. After a successful delete the removed items are dropped
 * from the adapter and a refresh is started. Subclasses are told through hasDeleted whenever the
 * fragment stops.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LiveVideo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频直播的简介列表页面，可通过refresh刷新数据，可链接到h5查看更多资料
 *
 */
public abstract class PersonnalVideoFragment extends RequestFragment<LiveInfo> {
    private int DEFUALT = 0;
    private List<LiveInfo> liveInfos;
    private ExSwipeRefreshLayout mPullToRefreshView;
    protected GridView mGridView;
    private LivedClassesAdapter mAdapter;
    /**
     * Unboxed in onActivityPrepared and getView, so it must be non-null; only the two-argument
     * constructor sets it.
     */
    private Boolean IS_TEACHER_SELF;
    /**
     * Checked items collected by the latest deleteId call; reFreshData removes exactly these from
     * the adapter after a successful delete.
     */
    private List<LiveInfo> deleteList;
    private List<MyDeleteInfo> mList;
    /**
     * User id whose sessions are requested; it is passed unchanged to the server with every page.
     */
    private String teacherId;
    private List<LiveVideo> mLiveVideos;
    private int size;
    private LiveInfo mLiveinfo;

    /**
     * Supplies the teacher whose sessions are loaded and whether the edit menu and checkboxes
     * appear.
     */
    public PersonnalVideoFragment(String teacherId, Boolean IS_TEACHER_SELF) {
        super();
        this.liveInfos = liveInfos;
        this.IS_TEACHER_SELF = IS_TEACHER_SELF;
        this.teacherId = teacherId;
    }

    public PersonnalVideoFragment() {
        super();

    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.video_classroom);
    }

    @Override
    protected View onCreateAbsListView() {
        // Returns the grid assigned in onCreateContentView; before that call it is null.
        return mGridView;
    }


    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }


    @Override
    protected void requestData(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> objectRequest, Pagination nextPage) {
        // The page number goes to the server as a decimal string, e.g. page 2 becomes "2"; the
        // response comes back through objectRequest, which the base class supplies.
        WebService.getInsance(App.getContext()).getLiveInfoByUid(objectRequest, teacherId, nextPage.getPageNo() + "");
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new LivedClassesAdapter();
        mGridView.setAdapter(mAdapter);
        requestFirstData();
        // Blocking descendant focus keeps the cell's checkbox from taking focus, so taps on the
        // rest of the cell still reach the item click listener below.
        mGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local shadows the field of the same name. The detail URL joins
                // App.VALDAVIO_PC, "/liveinfo/show/", the logged-in user's col uid and the item
                // id, e.g. uid 12 and id 34 give .../liveinfo/show/12/34.
                LiveInfo mLiveinfo = mAdapter.getItem(position);
//                进入详情页面
                startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + mLiveinfo.getId()));
            }
        });
        // Only the owner's view gets the more icon, the select and delete menu and the own-video
        // title; the checkboxes in getView follow the same flag.
        if (IS_TEACHER_SELF) {
            showEdit();
            setTitle(ResUtils.getString(R.string.my_video));
        }
    }

    private void initData() {
        mList = new ArrayList<MyDeleteInfo>();
        for (int i = 0; i < liveInfos.size(); i++) {
            MyDeleteInfo info = new MyDeleteInfo();
            LiveInfo liveInfo = liveInfos.get(i);
            info.setInfo(liveInfo);
            info.setCheck(false);
            mList.add(info);
        }
    }

    private class MyDeleteInfo {
        private Boolean IS_DELETE;
        private LiveInfo info;

        public void setCheck(Boolean c) {
            IS_DELETE = c;
        }

        public boolean getCheck() {
            return IS_DELETE;
        }

        public void setInfo(LiveInfo info) {
            this.info = info;
        }

        public LiveInfo getInfo() {
            return info;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the refresh-plus-grid layout and keeps both views for the two getters; the
        // inflater argument goes unused, since one is built from the container's context.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        return rootView;
    }


    /**
     * Puts the more icon on the right of the action bar; tapping it opens the popup from
     * showDialog, anchored to that icon.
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


    private void showDialog() {
        final PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(),
                getRightLogo());
        menu1.inflate(R.menu.menu_person_space_no_use);
        menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are matched by id: select all, clear all, and delete, which first asks for
                // confirmation. Returning true marks every click as handled, including ids not
                // listed here.
                if (menuItem.getItemId() == R.id.menu_select_all) {
                    checkAll();
                } else if (menuItem.getItemId() == R.id.menu_cancel_select_all) {
                    cancelCheck();
                } else if (menuItem.getItemId() == R.id.menu_delete) {
                    showMakeSureDialog();
                }
                return true;
            }
        });
        menu1.show();
    }

    private void showMakeSureDialog() {
        // deleteId returns an empty string exactly when no item is checked, so this is the
        // nothing-selected case; the call also refills deleteList.
        if (deleteId().equals("")) {
            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.please_select_video));
        } else {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setDialogAndShow(true, getView());
            exDialogUtils.setMessage(ResUtils.getString(R.string.you_want_to_delete_the_selected_video));
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    // The left button confirms: it sends the delete request and closes the dialog,
                    // while the right button only closes it.
                    delete();
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        }

    }


    /**
     * Sets every loaded item's checked flag and redraws; getView copies the flag into each visible
     * checkbox, so no view is touched directly.
     */
    private void checkAll() {
        for (LiveInfo info : mAdapter.getDatas()) {
            info.setChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same as checkAll, but clears every flag.
     */
    private void cancelCheck() {
        for (LiveInfo info : mAdapter.getDatas()) {
            info.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();

    }


    private void delete() {
        // Sends the logged-in user's col uid and the comma-joined ids from deleteId. Calling
        // deleteId here rebuilds deleteList from the checks at this moment, which reFreshData
        // relies on. A loading dialog covers the request from its start until the response or
        // error.
        WebService.getInsance(App.getContext()).delLiveInfo(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> booleanQXResponse) {
                super.onResponse(booleanQXResponse);
                dismissLoadingDialog();
                Boolean booleen = booleanQXResponse.getResult();
                // Boolean.TRUE.equals treats a null result the same as false, so a missing result
                // reports failure instead of throwing.
                if (Boolean.TRUE.equals(booleen)) {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_success));
                    reFreshData();
                } else {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_failed));
                dismissLoadingDialog();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", deleteId());
    }

    /**
     * Collects checked items into deleteList in adapter order and joins their ids with commas and
     * no spaces. For example, checked ids 5, 8 and 13 give "5,8,13", one checked id 5 gives "5",
     * and none gives "". The single-item branch yields the same string the loop would.
     */
    private String deleteId() {
        String ids = "";
        deleteList = new ArrayList<LiveInfo>();
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            LiveInfo info = mAdapter.getDatas().get(i);
            if (info.getChecked()) {
                deleteList.add(info);
            }
        }
        if (deleteList.size() == 1) {
            ids = deleteList.get(0).getId() + "";
        } else {
            for (int i = 0; i < deleteList.size(); i++) {
                if (i == 0) {
                    ids = ids + deleteList.get(i).getId();
                } else {
                    String spilit = ",";
                    ids = ids + spilit + deleteList.get(i).getId();
                }
            }
        }
        return ids;
    }

    private void reFreshData() {
        List<LiveInfo> adapterList = mAdapter.getDatas();
        // deleteList holds the very objects taken from getDatas, so each remove finds its own
        // item.
        for (int i = 0; i < deleteList.size(); i++) {
            adapterList.remove(deleteList.get(i));
        }
        mAdapter.notifyDataSetChanged();
        // The local removal updates the grid at once, before autoRefreshData runs.
        autoRefreshData();
        System.out.println("mAdapter:" + mAdapter.getDatas().size());

    }

    /**
     * Binds each LiveInfo to a person_media_info_item cell, reusing recycled cells through a
     * ViewHolder stored as the view tag.
     */
    private class LivedClassesAdapter extends EXBaseAdapter<LiveInfo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_media_info_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (CircleImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.keyImage = (ImageView) convertView.findViewById(R.id.keyImage);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                holder.ck = (CheckBox) convertView.findViewById(R.id.cb_check);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);

                ViewUtils.inject(holder, convertView);
                // Date visibility is set once, when the cell is created; recycled cells keep that
                // state.
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final LiveInfo item = getItem(position);
            // The avatar load assumes getUser() is non-null for every item; the cover is set only
            // when getLiveCover() returns one.
            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, item.getUser().getAvatar());
            if (item.getLiveCover() != null) {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, item.getLiveCover().getCover());
            }

            holder.video_title.setText(item.getTitle());
            // The start time is shown as year/month/day with a four-digit year and two-digit month
            // and day, in the device's default time zone; getStartTime() must be non-null.
            SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy/MM/dd");
            long longDate = item.getStartTime().getTime();
            String dateStr = formatYMD.format(new Date(longDate));
            holder.date.setText(dateStr);
            // The key icon appears only for a non-null, non-empty password; null and "" both hide
            // it.
            if ("".equals(item.getPassword()) || item.getPassword() == null) {
                holder.keyImage.setVisibility(View.GONE);
            } else if (item.getPassword() != null && !"".equals(item.getPassword())) {
                holder.keyImage.setVisibility(View.VISIBLE);
            }
            holder.avatar_name.setText(item.getUser().getName());
            holder.class_name.setText(item.getSchoolName());
            holder.subject_name.setText(item.getCourseName());
            // drop the recycled view's listener so setChecked does not update the previous item
            holder.ck.setOnCheckedChangeListener(null);
            // Checkboxes are shown only on the owner's list; elsewhere they stay hidden but still
            // get the listener below.
            if (IS_TEACHER_SELF) {
                holder.ck.setVisibility(View.VISIBLE);
                holder.ck.setChecked(item.getChecked());
            } else {
                holder.ck.setVisibility(View.GONE);
            }
            holder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Writing the state back to the item, not the view, lets checkAll, deleteId
                    // and recycled cells all see the same selection.
                    item.setChecked(b);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView video_title;
            private TextView date;
            private CircleImageView avatar_teacher;
            private ImageView keyImage;
            private TextView avatar_name;
            private CheckBox ck;
            private TextView class_name;
            private TextView subject_name;
        }
    }

    /**
     * Called with true every time the fragment stops, whether or not anything was deleted;
     * subclasses decide what to do with it.
     */
    public abstract void hasDeleted(Boolean b);

    @Override
    public void onStop() {
        super.onStop();
        hasDeleted(true);
    }
}
