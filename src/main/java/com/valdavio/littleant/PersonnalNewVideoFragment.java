/*
 * Shows a paged grid of video classroom entries fetched from WebService for teacherId, with a
 * date-header entry inserted wherever consecutive entries start on different days. The first load
 * and each scroll to the end append a page, while pull-to-refresh reloads page 1 and replaces the
 * adapter contents. mPagination is shared by the response handlers, which overwrite it, and the
 * scroll listener, which reads and advances it. When IS_TEACHER_SELF is true, an action-bar popup
 * lets the user check all entries, uncheck them, or delete the checked ones. Subclasses implement
 * hasDeleted, which onStop calls with true.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.adapter.SelfVideoAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自己的视频课堂fragment
 */
public  abstract class PersonnalNewVideoFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private List<LiveInfo> liveInfos;

    protected RecyclerView mListView;

    /**
     * Footer view handed to the adapter; made visible only when a response's pager reports more
     * pages than the current one.
     */
    private TextView mFooter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    /**
     * Created once in refreshLayoutManager and reused after that; the scroll listener reads the
     * last visible position from it.
     */
    GridLayoutManager layoutManager;
    /**
     * Replaced by the server's pager on every successful response, or given a page count of -1
     * when no pager comes back.
     */
    protected Pagination mPagination = new Pagination(20);
    private SelfVideoAdapter mAdapter;
    /**
     * Decides whether the edit menu and "my video" title appear and is passed to the adapter; it
     * is unboxed in onActivityPrepared, so it must be non-null there.
     */
    private Boolean IS_TEACHER_SELF;
    /**
     * Sent as the id argument of every getLiveInfoByUid request, for the first load, paging and
     * refresh alike.
     */
    private String teacherId;
    /**
     * Rebuilt on every deleteId() call; reFreshData removes exactly these entries from the adapter
     * after a successful delete.
     */
    private List<LiveInfo> deleteList;

    public PersonnalNewVideoFragment() {

    }

    /**
     * Supplies the id queried for videos and the flag that enables the edit menu.
     */
    public PersonnalNewVideoFragment(String teacherId, Boolean IS_TEACHER_SELF) {
        this.liveInfos = liveInfos;
        this.IS_TEACHER_SELF = IS_TEACHER_SELF;
        this.teacherId = teacherId;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.video_classroom);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Relies on onCreateContentView having set mPullToRefreshView and mListView. The adapter must
     * exist before refreshLayoutManager, whose span lookup and notifyDataSetChanged use mAdapter.
     * Then page "1" is loaded with a loading dialog, and the refresh listener is attached last.
     */
    @SuppressLint("WrongConstant")
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onActivityPrepared(Bundle savedInstanceState) {
        mPullToRefreshView.setCanRefresh(true);
        // The footer is inflated with no parent, padded top and bottom by dp_16, and starts hidden
        // until a response says more pages exist.
        mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.footer, null);
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.dp_16);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setVisibility(View.GONE);
        mFooter.setText(R.string.click_load_more);
        mAdapter = new SelfVideoAdapter(getActivity(), mFooter, IS_TEACHER_SELF);
        mListView.setAdapter(mAdapter);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_3);
        mListView.addItemDecoration(new MySpaceItemSpan(dimensionPixelSize, dimensionPixelSize));
        // Opens a web page whose path is built from the logged-in user's column uid and the entry
        // id; entries whose getLiveVideos() is null do nothing on click.
        mAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {

            @Override
            public void onHolderItemClick(int position) {
                LiveInfo info = mAdapter.getItem(position);
                if (info != null && info.getLiveVideos() != null) {
                    startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + info.getId()));
                }
            }
        });


        // Only the owner's view gets the more icon, the select/delete popup and the "my video"
        // title.
        if (IS_TEACHER_SELF) {
            showEdit();
            setTitle(ResUtils.getString(R.string.my_video));
        }
        refreshLayoutManager();
        mListView.setOnScrollListener(new MyRecycleScorrListener());
        initData("1", true);
        mPullToRefreshView.setOnRefreshListener(this);
    }


    /**
     * Fetches one page for teacherId and appends it to the adapter. isShowLoading is true for the
     * first load and false for scroll paging, so only the first load shows a dialog. The
     * conversion runs on a background task, but mPagination is updated synchronously in
     * onResponse, before the append finishes.
     */
    private void initData(final String pageNo, final boolean isShowLoading) {
        WebService.getInsance(App.getContext()).getLiveInfoByUid(
                new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        if (isShowLoading) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (isShowLoading) {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(final QXResponse<List<LiveInfo>> response) {
                        super.onResponse(response);
                        if (isShowLoading) {
                            dismissLoadingDialog();
                        }
                        mPullToRefreshView.setRefreshing(false);

                        // A null or empty result leaves the items already loaded in place and only
                        // shows the empty view.
                        if (response.getResult() != null && response.getResult().size() != 0) {
                            dismissEmptyView();
                            new ExAsyncTask<List<LiveInfo>>() {

                                @Override
                                public List<LiveInfo> doInBackground() {
                                    // Runs off the main thread, yet reads mAdapter.getDatas() to
                                    // compare the new page's first date with the last entry
                                    // already shown.
                                    return liveInfoToItemData(response.getResult());
                                }

                                @SuppressLint("WrongConstant")
                                @Override()
                                public void onPostExecute(List<LiveInfo> arg2) {
                                    super.onPostExecute(arg2);
                                    mAdapter.addAll(arg2);
                                    mAdapter.notifyDataSetChanged();
                                    // Example: a pager with 3 pages at page 2 shows the footer; at
                                    // page 3 it is hidden.
                                    if (response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                                        mFooter.setVisibility(View.VISIBLE);
                                    } else {
                                        mFooter.setVisibility(View.GONE);
                                    }
                                }
                            }.execute();
                        } else {
                            showEmptyView();
                        }
                        // A page count of -1 makes the scroll listener's pageNo < pageCount test
                        // fail for any page number of -1 or more, so no further pages are
                        // requested.
                        if (response.getPager() != null) {
                            mPagination = response.getPager();
                        } else {
                            mPagination.setPageCount(-1);
                        }
                    }
                }, teacherId, pageNo);
    }

    /**
     * Reduces a millisecond time to a yyyy/MM/dd string in the default time zone, so equal strings
     * mean the same calendar day; a new formatter is built on each call.
     */
    private String formatData(long time) {
        SimpleDateFormat YMD = new SimpleDateFormat("yyyy/MM/dd");
        return YMD.format(new Date(time));
    }

    /**
     * Builds the list to append. Every original gets view type 2, and a header LiveInfo carrying
     * only the start time with view type 1 is inserted before any entry whose day differs from the
     * one before it. The first entry is compared with the last entry already in the adapter.
     * Example: adapter ends on day A and the page is [A, A, B], giving [A, A, header B, B]. Input
     * entries are changed in place, and each entry needs a non-null start time. An empty page
     * yields an empty list.
     */
    private List<LiveInfo> liveInfoToItemData(List<LiveInfo> infos) {
        List<LiveInfo> item = new ArrayList<LiveInfo>();
        List<LiveInfo> datas = mAdapter.getDatas();
        if (datas != null && datas.size() != 0) {
            // The last shown entry may itself be a header; headers carry the start time, so the
            // comparison still works.
            LiveInfo itemData = datas.get(datas.size() - 1);
            for (int i = 0; i < infos.size(); i++) {
                // For later entries, the previous entry of the same page is the reference day.
                if (i > 0) {
                    if (!formatData(infos.get(i).getStartTime().getTime()).equals(
                            formatData(infos.get(i - 1).getStartTime().getTime()))) {
                        LiveInfo liveInfo1 = new LiveInfo();
                        liveInfo1.setStartTime(infos.get(i).getStartTime());
                        liveInfo1.setViewType(1);
                        item.add(liveInfo1);
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    } else {
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    }
                } else {
                    // The first entry of the page continues the adapter's last day unless its date
                    // differs.
                    if (!formatData(infos.get(i).getStartTime().getTime()).equals(
                            formatData(itemData.getStartTime().getTime()))) {
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.setStartTime(infos.get(i).getStartTime());
                        liveInfo.setViewType(1);
                        item.add(liveInfo);
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    } else {
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    }
                }
            }
        } else {
            // The adapter is empty, so this branch matches refreshInfoToItemData: the first entry
            // always gets a header.
            if (infos != null && infos.size() != 0) {
                for (int i = 0; i < infos.size(); i++) {
                    if (i > 0) {
                        if (!formatData(infos.get(i).getStartTime().getTime()).equals(
                                formatData(infos.get(i - 1).getStartTime().getTime()))) {
                            LiveInfo liveInfo1 = new LiveInfo();
                            liveInfo1.setStartTime(infos.get(i).getStartTime());
                            liveInfo1.setViewType(1);
                            item.add(liveInfo1);
                            infos.get(i).setViewType(2);
                            item.add(infos.get(i));
                        } else {
                            infos.get(i).setViewType(2);
                            item.add(infos.get(i));
                        }
                    } else {
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.setStartTime(infos.get(0).getStartTime());
                        liveInfo.setViewType(1);
                        item.add(liveInfo);
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    }
                }
            }
        }
        return item;
    }

    /**
     * Inflates the layout with the container's context and keeps the swipe layout and recycler
     * view that onActivityPrepared configures afterwards.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_recycler_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (RecyclerView) rootView.findViewById(R.id.list_view);

        return rootView;
    }

    /**
     * Puts the more icon on the action bar's right side; tapping it opens the select/delete popup
     * anchored to that icon.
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
     * Column count: tablet landscape 4, tablet portrait 3, phone landscape 3, phone portrait 2. In
     * the span lookup, positions whose adapter view type is 4 take one column, and every other
     * type spans the full row. So with 3 columns, type-4 items sit three to a row while any other
     * type fills its own row. mAdapter must already exist.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void refreshLayoutManager() {
        boolean tablet = App.isTablet(getActivity());
        int num;
        if (tablet) {
            if (isScreenChange()) {
                num = 4;
            } else {
                num = 3;
            }
        } else {
            if (isScreenChange()) {
                num = 3;
            } else {
                num = 2;
            }
        }
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getActivity(), num);
        }
        layoutManager.setSpanCount(num);
        // The anonymous lookup needs an effectively final copy of the column count.
        final int finalNum = num;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int num;
                switch (mAdapter.getItemViewType(position)) {
                    case 4:
                        num = 1;
                        break;
                    default:
                        num = finalNum;
                }
                return num;
            }
        });
        mListView.setLayoutManager(layoutManager);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Recomputes the column count when the device rotates, since the count depends on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayoutManager();
    }

    /**
     * Returns true only for landscape; portrait and any other orientation value give false.
     */
    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Popup with select all, cancel select all and delete; every click returns true, so the event
     * is consumed even for an item none of the three branches match.
     */
    private void showDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
        menu.inflate(R.menu.menu_person_space_no_use);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_select_all) {

                    checkAll();
                } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                    cancelCheck();
                } else if (item.getItemId() == R.id.menu_delete) {
                    showMakeSureDialog();

                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * An empty id string from deleteId() means nothing is checked, so only a toast is shown.
     * Otherwise a confirm dialog opens: the left button deletes and closes it, the right button
     * only closes it, and the edit-text variants do nothing.
     */
    private void showMakeSureDialog() {
        if (deleteId().equals("")) {
            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.please_select_video));
        } else {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setDialogAndShow(true, getView());
            exDialogUtils.setMessage(ResUtils.getString(R.string.you_want_to_delete_the_selected_video));
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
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
     * Marks every adapter entry checked, date headers included, and redraws so the check state
     * shows.
     */
    private void checkAll() {
        for (LiveInfo info : mAdapter.getDatas()) {
            info.setChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the checked flag on every adapter entry and redraws.
     */
    private void cancelCheck() {
        for (LiveInfo info : mAdapter.getDatas()) {
            info.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the logged-in user's uid as a string together with the comma-joined checked ids.
     * deleteId() runs while the arguments are built, so deleteList holds the entries checked at
     * that moment for reFreshData to remove. Only a result of Boolean.TRUE counts as success; null
     * or false shows the failure toast.
     */
    private void delete() {
        WebService.getInsance(App.getContext()).delLiveInfo(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();

            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Boolean result = response.getResult();
                if (Boolean.TRUE.equals(result)) {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_success));
                    reFreshData();
                } else {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_failed));
                dismissLoadingDialog();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", deleteId());
    }

    /**
     * 删除的id
     */
    private String deleteId() {
        // Collects checked entries into deleteList and joins their ids with commas and no spaces.
        // Example: ids 5, 9 and 12 give "5,9,12"; one id 5 gives "5"; none gives "".
        String id = "";
        deleteList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            LiveInfo item = mAdapter.getDatas().get(i);
            if (item.getChecked()) {
                deleteList.add(item);
            }
        }
        if (deleteList.size() == 1) {
            id += deleteList.get(0).getId();
        } else {
            for (int i = 0; i < deleteList.size(); i++) {
                if (i == 0) {
                    id += deleteList.get(i).getId();
                } else {
                    String spilit = ",";
                    id += spilit + deleteList.get(i).getId();

                }
            }
        }
        return id;
    }

    /**
     * Removes the deleted entries from the list returned by getDatas, matching them by LiveInfo
     * equality, redraws, then asks the refresh layout to auto-refresh. The size is printed to
     * standard output.
     */
    private void reFreshData() {
        List<LiveInfo> datas = mAdapter.getDatas();
        for (int i = 0; i < deleteList.size(); i++) {
            datas.remove(deleteList.get(i));
        }
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.autoRefresh();
        System.out.println("mAdapter:" + mAdapter.getDatas().size());
    }


    /**
     * Builds a full first page from scratch: the first entry always gets a header, and a header is
     * inserted wherever the day changes. Example: [A, B, B] gives [header A, A, header B, B, B];
     * null or empty input gives an empty list.
     */
    private List<LiveInfo> refreshInfoToItemData(List<LiveInfo> infos) {
        List<LiveInfo> item = new ArrayList<LiveInfo>();
        if (infos != null && infos.size() != 0) {
            for (int i = 0; i < infos.size(); i++) {
                if (i > 0) {
                    if (!formatData(infos.get(i).getStartTime().getTime()).equals(
                            formatData(infos.get(i - 1).getStartTime().getTime()))) {
                        LiveInfo liveInfo1 = new LiveInfo();
                        liveInfo1.setStartTime(infos.get(i).getStartTime());
                        liveInfo1.setViewType(1);
                        item.add(liveInfo1);
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    } else {
                        infos.get(i).setViewType(2);
                        item.add(infos.get(i));
                    }
                } else {
                    LiveInfo liveInfo = new LiveInfo();
                    liveInfo.setStartTime(infos.get(0).getStartTime());
                    liveInfo.setViewType(1);
                    item.add(liveInfo);
                    infos.get(i).setViewType(2);
                    item.add(infos.get(i));
                }
            }
        }
        return item;
    }

    /**
     * Reloads page "1" without a loading dialog and replaces the adapter contents instead of
     * appending; an error only stops the refresh indicator.
     */
    @Override
    public void onRefresh() {
        WebService.getInsance(getActivity()).getLiveInfoByUid(
                new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        mPullToRefreshView.setRefreshing(false);
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(final QXResponse<List<LiveInfo>> response) {
                        super.onResponse(response);
                        mPullToRefreshView.setRefreshing(false);

                        if (response.getResult() != null && response.getResult().size() != 0) {
                            dismissEmptyView();
                            new ExAsyncTask<List<LiveInfo>>() {

                                @Override
                                public List<LiveInfo> doInBackground() {
                                    return refreshInfoToItemData(response.getResult());
                                }

                                @Override
                                public void onPostExecute(List<LiveInfo> arg2) {
                                    super.onPostExecute(arg2);
                                    // Clearing happens on the main thread just before adding, so
                                    // the old entries stay visible while the new page is
                                    // converted.
                                    mAdapter.clear();
                                    mAdapter.addAll(arg2);
                                    mAdapter.notifyDataSetChanged();
                                    if (response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                                        mFooter.setVisibility(View.VISIBLE);
                                    } else {
                                        mFooter.setVisibility(View.GONE);
                                    }
                                }
                            }.execute();
                        } else {
                            // An empty result clears the list as well as showing the empty view,
                            // unlike initData, which keeps loaded entries.
                            mAdapter.clear();
                            showEmptyView();
                        }
                        // Resets paging to what the server reports for page 1, so later scroll
                        // paging continues from there.
                        if (response.getPager() != null) {
                            mPagination = response.getPager();
                        } else {
                            mPagination.setPageCount(-1);
                        }
                    }
                }, teacherId, "1");
    }

    /**
     * Reports true to hasDeleted on every stop, whether or not anything was deleted.
     */
    @Override
    public void onStop() {
        super.onStop();
        hasDeleted(true);
    }

    public abstract void hasDeleted(Boolean IS_DELETE);

    /**
     * Adds the given horizontal spacing on the left and right and the vertical spacing on the top
     * and bottom of every item except adapter position 0, which gets no offset; both values are
     * dp_3 here.
     */
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {

        private int landscape;//横向
        private int longitudinal;//纵向

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildPosition(view) != 0) {
                outRect.top = longitudinal;
                outRect.bottom = longitudinal;
                outRect.left = landscape;
                outRect.right = landscape;

            }
        }

    }

    /**
     * When scrolling stops with the adapter's last position visible, it requests the next page.
     * Example: pageNo 1 and pageCount 3 advance pageNo to 2 and load "2". Page 1 with a count of 0
     * only sets the page back to 1. The page number is advanced before the response arrives, and
     * the response then replaces mPagination.
     */
    private class MyRecycleScorrListener extends RecyclerView.OnScrollListener {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
                // An empty adapter has no last position to compare, so it stops here.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition == recyclerView.getAdapter().getItemCount() - 1 && mPagination != null) {
                    if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {
                        mPagination.setPageNo(1);
                    } else if (mPagination.getPageNo() < mPagination.getPageCount()) {
                        mPagination.setPageNo(mPagination.getPageNo()
                                + 1);
                        initData(mPagination.getPageNo() + "", false);
                    }
                }
            }
        }
    }

    /**
     * Pairs a LiveInfo with a Boolean flag; getCheck unboxes that flag, so setCheck must be called
     * first.
     */
    private class MyDeleteInfo {
        private Boolean IS_DELETE;
        private LiveInfo info;

        public void setCheck(Boolean IS_DELETE) {
            this.IS_DELETE = IS_DELETE;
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
}
