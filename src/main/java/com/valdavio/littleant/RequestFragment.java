/*
 * Loads a paged list from the server into a list or grid whose adapter is an EXBaseAdapter
 * (possibly wrapped), with pull-to-refresh, load-more on scroll and a delete-mode action bar.
 * onActivityPrepared wires up the scroll listener, the footer and the refresh listener. Subclasses
 * supply the view and the refresh layout, and requestData runs one of the two inner request types.
 * RequestDataRequest appends a page to the adapter, while RefreshRequest resets to page 1 and
 * replaces the adapter contents. Both replace the shared mPagination, update the footer and end in
 * checkEmpty; scrollState skips while mIsReqeusting is set and onRefresh skips while mIsRefreshing
 * is set.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestFragment<E> extends PagerItemFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Footer row under the list, created only when hasFooterView() is true during
     * onActivityPrepared. It starts hidden and becomes visible once a response reports more pages;
     * its text switches between the load-more and no-more-content strings.
     */
    protected TextView mFooter;
    /**
     * List or grid from onCreateAbsListView. checkEmpty and RefreshRequest cast it to AdapterView
     * and expect its adapter to be an EXBaseAdapter, either directly or inside a
     * WrapperListAdapter.
     */
    private ViewGroup view;
    private List<E> data;

    private ViewGroup actionBar;
    private View deleteActionBar;
    private LinearLayout delete_more;

    /**
     * Page state with a page size of 20. Each response that carries a pager replaces this object;
     * without a pager, pageCount is set to -1, so pageNo < pageCount is false and scrollState
     * reports no more content.
     */
    private Pagination mPagination = new Pagination(20);
    private Class<?> genericClass;
    private boolean mIsReqeusting = false;
    private boolean mIsRefreshing = false;
    /**
     * Page number saved by onRefresh. In increasing mode an empty refresh result restores it: on
     * page 3, a pull sets pageNo to 1, and an empty reply puts it back to 3.
     */
    private int mPageNoBeforeRefresh = 1;

    /**
     * Created in onActivityPrepared and null before that; switches the delete type and enters or
     * leaves delete mode.
     */
    protected DeleteBaseInterface deleteBaseInterface;

    public int getDeleteALLOrOne() {
        return deleteALLOrOne;
    }

    public void setDeleteALLOrOne(int deleteALLOrOne) {
        this.deleteALLOrOne = deleteALLOrOne;
    }

    /**
     * Holds DELETE_TYPE_ALL or DELETE_TYPE_ONE as set through deleteBaseInterface.deleteNum.
     */
    private int deleteALLOrOne;

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    /**
     * Holds DELETE_NORMAL_STATUS or DELETE_DELETE_STATUS as set through
     * deleteBaseInterface.deleteStatus.
     */
    private int deleteStatus;

    /**
     * getClass() is the runtime subclass, so the element class is read from the concrete subclass;
     * Object.class is the fallback when getGenericType collects nothing.
     */
    public RequestFragment() {
        super();
        List<Class<?>> list = new ArrayList<>();
        ObjectRequest.getGenericType(getClass(), list, 0);
        genericClass = list.size() > 0 ? list.get(0) : Object.class;
    }

    public List<E> getData() {
        return data;
    }

    public void setData(List<E> data) {
        this.data = data;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The view is created first because the scroll listener and the footer below both attach
        // to it.
        view = (ViewGroup) onCreateAbsListView();

        deleteBaseInterface = new DeleteBaseInterface() {
            @Override
            public void deleteNum(int type) {
                // DELETE_ALL selects the all type; any other value selects the single type.
                if (type == DeleteBaseInterface.DELETE_ALL) {
                    setDeleteALLOrOne(DeleteBaseInterface.DELETE_TYPE_ALL);
                } else {
                    setDeleteALLOrOne(DeleteBaseInterface.DELETE_TYPE_ONE);
                }
            }

            @Override
            public void deleteStatus(int type) {
                // Any value other than DELETE_NORMAL_STATUS enters delete mode and shows the
                // delete action bar.
                if (type == DeleteBaseInterface.DELETE_NORMAL_STATUS) {
                    setDeleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);
                    dismissDeleteActionBar();
                } else {
                    setDeleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
                    showDeleteActionBar();
                }
            }
        };

        // Only an AbsListView gets this listener, so load-more on scroll works only for
        // AbsListView views.
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(this);
        }
        ExSwipeRefreshLayout refreshView = onCreatePullToRefreshView();
        if (hasFooterView()) {
            // The footer is inflated with the view as its parent for layout params but is not
            // attached there. It is added as a non-selectable footer, and any view that is not a
            // RefreshGridView is cast to ListView.
            mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer, view, false);
            mFooter.setVisibility(View.GONE);
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
            mFooter.setPadding(0, padding, 0, padding);
            mFooter.setText(R.string.click_load_more);
            if (view instanceof RefreshGridView) {
                ((RefreshGridView) view).addFooterView(mFooter, null, false);
            } else {
                ((ListView) view).addFooterView(mFooter, null, false);
            }
        }
        // A null refresh layout just leaves pull-to-refresh unwired.
        if (refreshView != null) {
            refreshView.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        // Repeated pulls are ignored while a refresh is pending. The current page is saved before
        // pageNo is reset to 1, because a refresh reloads the first page.
        if (!mIsRefreshing) {
            mPageNoBeforeRefresh = mPagination.getPageNo();
            mPagination.setPageNo(1);
            requestData(new RefreshRequest(genericClass, onCreatePullToRefreshView()), mPagination);
        }
    }

    public void autoRefreshData() {
        onCreatePullToRefreshView().autoRefresh();
    }

    protected void requestFirstData() {

        requestData(new RequestDataRequest(genericClass), mPagination);
    }

    /**
     * Hook for subclasses; returning false keeps the loading dialog up after a successful
     * RequestDataRequest response.
     */
    public boolean isDismissLoading() {

        return true;
    }

    /**
     * Used for the first load, which shows loading, and for paging from scrollState, which hides
     * loading and sets mPaging.
     */
    class RequestDataRequest extends ObjectRequest<E, QXResponse<List<E>>> {

        private boolean mShowLoading = true;
        /**
         * Set by scrollState after it has already incremented pageNo. On error the increment is
         * undone so the next scroll retries the same page: going from page 2 to 3 and failing
         * leaves pageNo at 2.
         */
        private boolean mPaging = false;

        public RequestDataRequest(Class<?> clazz) {
            super(clazz);
        }

        public RequestDataRequest(Class<?> clazz, boolean showLoading) {
            super(clazz);
            this.mShowLoading = showLoading;
        }

        @Override
        public void onRequestStart() {

            // Set before the reply arrives so that scrollState cannot start another page in the
            // meantime.
            mIsReqeusting = true;
            if (mShowLoading && hasNeedLoading()) {
                showLoadingDialog();
            }
        }

        @Override
        public void onResponse(QXResponse<List<E>> response) {

            mIsReqeusting = false;
            Log.d("xgw2", "======" + response.getResult().size());

            // The subclass hook sees the raw page before it is stored and added to the adapter.
            setChecked(response.getResult());
            setData(response.getResult());

            if (mShowLoading && hasNeedLoading() && isDismissLoading()) {
                dismissLoadingDialog();
            }

            // The server's pager replaces the local one; rsCount is passed on only when a pager is
            // present.
            if (response.getPager() != null) {
                mPagination = response.getPager();
                int rsCount = response.getPager().getRsCount();

                onGetRsCount(rsCount);
            } else {
                mPagination.setPageCount(-1);
            }
            responseData(response);
            // The adapter is looked up again through onCreateAbsListView. A list with header or
            // footer views returns a WrapperListAdapter, which is unwrapped to reach the
            // EXBaseAdapter. The one-argument addAll appends this page to the current items.
            ListAdapter adapter = (ListAdapter) ((AdapterView) onCreateAbsListView()).getAdapter();
            if (adapter instanceof WrapperListAdapter) {
                ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(response.getResult());
            } else {
                ((EXBaseAdapter) adapter).addAll(response.getResult());
            }
            // The footer is only shown here, never hidden; with pageNo 2 and pageCount 5 it
            // becomes visible. checkEmpty hides it when the adapter is empty.
            if (hasFooterView() && response.getPager() != null
                    && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                mFooter.setVisibility(View.VISIBLE);
            }
            checkEmpty();
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            mIsReqeusting = false;
            // Undoes the page increment from scrollState for paging requests only.
            if (mPaging) {
                mPagination.setPageNo(mPagination.getPageNo() - 1);
            }
            if (mShowLoading) {
                dismissLoadingDialog();
            }
            checkEmpty();
        }
    }

    /**
     * Result of pull-to-refresh: clears the adapter and fills it with the reply, usually page 1 as
     * set by onRefresh.
     */
    private class RefreshRequest extends ObjectRequest<E, QXResponse<List<E>>> {

        private ExSwipeRefreshLayout pullToRefreshView;

        public RefreshRequest(Class<?> clazz, ExSwipeRefreshLayout pullToRefreshView) {
            super(clazz);
            this.pullToRefreshView = pullToRefreshView;
        }

        @Override
        public void onRequestStart() {

            mIsRefreshing = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            mIsRefreshing = false;
            // The spinner is stopped on failure too, so the refresh indicator does not stay on.
            pullToRefreshView.setRefreshing(false);
            checkEmpty();
        }

        @Override
        public void onResponse(QXResponse<List<E>> res) {

            mIsRefreshing = false;
            setData(res.getResult());
            pullToRefreshView.setRefreshing(false);
            responseData(res);
            ListAdapter adapter = (ListAdapter) ((AdapterView) view).getAdapter();
            // In non-increasing mode the adapter is always replaced, so an empty reply empties the
            // list. In increasing mode an empty reply keeps the current items and pagination and
            // only restores the saved page number.
            if (!isIncreasingType()) {
                if (res.getPager() != null) {
                    mPagination = res.getPager();
                } else {
                    mPagination.setPageCount(-1);
                }
                if (adapter instanceof WrapperListAdapter) {
                    ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
                    ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(), true);
                } else {
                    ((EXBaseAdapter) ((AdapterView) view).getAdapter()).clear();
                    ((EXBaseAdapter) ((AdapterView) view).getAdapter()).addAll(res.getResult(), true);
                }
            } else {
                if (res.getResult().size() > 0) {
                    if (res.getPager() != null) {
                        mPagination = res.getPager();
                    } else {
                        mPagination.setPageCount(-1);
                    }
                    if (adapter instanceof WrapperListAdapter) {
                        ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
                        ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(),
                                true);
                    } else {
                        ((EXBaseAdapter) ((AdapterView) view).getAdapter()).clear();
                        ((EXBaseAdapter) ((AdapterView) view).getAdapter()).addAll(res.getResult(), true);
                    }
                } else {
                    mPagination.setPageNo(mPageNoBeforeRefresh);
                }
            }
            // Unlike RequestDataRequest, the refresh path both shows and hides the footer
            // depending on whether pageCount exceeds pageNo.
            if (hasFooterView()) {
                if (res.getPager() != null && res.getPager().getPageCount() > res.getPager().getPageNo()) {
                    mFooter.setVisibility(View.VISIBLE);
                } else {
                    mFooter.setVisibility(View.GONE);
                }
            }
            checkEmpty();
        }
    }

    /**
     * Called at setup and again on every RequestDataRequest response, while checkEmpty and
     * RefreshRequest use the stored view. Returning the same list or grid each time keeps those
     * adapters the same.
     */
    protected abstract View onCreateAbsListView();

    /**
     * Receives one of the inner request objects and the current mPagination; the request callbacks
     * update this fragment's state.
     */
    protected abstract void requestData(ObjectRequest<E, QXResponse<List<E>>> request, Pagination page);

    /**
     * Also called from onRefresh and autoRefreshData, where the result is passed on or used
     * directly.
     */
    protected abstract ExSwipeRefreshLayout onCreatePullToRefreshView();

    /**
     * Unwraps the adapter the same way as the responses. An empty adapter shows the empty view
     * unless hideEmptyView() is true and hides the footer; otherwise the empty view is dismissed.
     */
    private void checkEmpty() {

        ListAdapter adapter = (ListAdapter) ((AdapterView) view).getAdapter();
        EXBaseAdapter<E> qxAdapter;
        if (adapter instanceof WrapperListAdapter) {
            qxAdapter = (EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
            qxAdapter = (EXBaseAdapter) qxAdapter;
        } else {
            qxAdapter = (EXBaseAdapter) adapter;
        }
        if (qxAdapter.getCount() == 0) {
            if (!hideEmptyView()) {
                isShowEmptyDialog();
            }
            if (hasFooterView()) {
                mFooter.setVisibility(View.GONE);
            }
        } else {

            dismissEmptyView();
        }
    }

    protected boolean hideEmptyView() {

        return false;
    }

    public void isShowEmptyDialog() {

        showEmptyView();
    }

    /**
     * Decides whether an empty refresh result clears the list (false) or keeps it and restores the
     * page number (true).
     */
    protected boolean isIncreasingType() {

        return true;
    }

    protected boolean hasFooterView() {

        return true;
    }

    /**
     * Called by both request types after their fields are set and before the adapter is updated.
     */
    protected void responseData(QXResponse response) {
    }

    /**
     * Called only from RequestDataRequest, and only when the response carries a pager.
     */
    protected void onGetRsCount(int rsCount) {
    }

    protected boolean isShowDelete() {
        return false;
    }

    /**
     * Receives DELETE_ALL or DELETE_NOT_ALL from the popup menu and DELETE_DELETE from the confirm
     * dialog.
     */
    protected void deleteItem(int deleteStatus) {
    }

    /**
     * Handles the three controls of the delete action bar, which showDeleteActionBar binds to this
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_delete) {
            back();
        } else if (v.getId() == R.id.delete) {
            showDeleteDialog();
        } else if (v.getId() == R.id.delete_more) {

            // The popup is anchored to delete_more, which is set only once showDeleteActionBar has
            // inflated the bar.
            PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(), delete_more);
            menu1.inflate(R.menu.menu_delete_actionbar);
            menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.menu_select_all) {
                        deleteItem(DeleteBaseInterface.DELETE_ALL);
                    } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                        deleteItem(DeleteBaseInterface.DELETE_NOT_ALL);
                    }

                    return true;
                }
            });
            menu1.show();
        }
    }

    private void showDeleteDialog() {
        // Only the one-argument left-button callback triggers deletion; the other callbacks do
        // nothing.
        showPromptDialog("是否删除选中的资源 ? ", true, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                deleteItem(DeleteBaseInterface.DELETE_DELETE);
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Triggers scrollState when scrolling stops with the last adapter position visible. For a
     * ListView the adapter count includes header and footer rows. With one header the count must
     * exceed 1, so a list holding only the header does not page, and with two or more headers this
     * never triggers.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (view instanceof ListView) {
            int headerViewsCount = ((ListView) view).getHeaderViewsCount();
            if (headerViewsCount == 0) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getAdapter().getCount() != 0) {
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        scrollState();
                    }
                }
            } else if (headerViewsCount == 1) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getAdapter().getCount() > 1) {
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        scrollState();
                    }
                }
            }
        } else {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getAdapter().getCount() != 0) {
                if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                    scrollState();
                }
            }
        }
    }

    /**
     * With pageNo 1 and pageCount 0, pageNo stays at 1 and nothing is requested. With pageNo 2 and
     * pageCount 3, page 3 is requested without a loading dialog. With pageNo 3 and pageCount 3, or
     * pageCount -1, the footer shows no-more-content.
     */
    public void scrollState() {
        if (mPagination != null && !mIsReqeusting) {
            if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {

                if (hasFooterView()) {
                    mFooter.setText(R.string.click_load_more);
                }
                mPagination.setPageNo(1);
            } else if (mPagination.getPageNo() < mPagination.getPageCount()) {
                if (hasFooterView()) {
                    mFooter.setText(R.string.click_load_more);
                }
                mPagination.setPageNo(mPagination.getPageNo() + 1);
                RequestDataRequest request = new RequestDataRequest(genericClass, false);
                request.mPaging = true;
                requestData(request, mPagination);
            } else {
                if (hasFooterView()) {
                    mFooter.setText(R.string.no_more_content);
                }
            }
        }
    }

    /**
     * Hook called with each RequestDataRequest page before it is stored.
     */
    public void setChecked(List<E> data) {

    }

    /**
     * Returning false suppresses the loading dialog even for requests that ask for it.
     */
    protected boolean hasNeedLoading() {
        return true;
    }


    /**
     * The bar is inflated and wired once, then cached; later calls only replay the animation. Its
     * layout params are copied from the list view's params and forced to MATCH_PARENT. It is added
     * only when getActionBar() returns a container.
     */
    public void showDeleteActionBar() {
        actionBar = getActionBar();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        if (deleteActionBar == null) {
            deleteActionBar = layoutInflater.inflate(R.layout.delete_actionbar_layout, actionBar, false);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim);
            deleteActionBar.startAnimation(animation);
            deleteActionBar.findViewById(R.id.back_delete).setOnClickListener(this);
            deleteActionBar.findViewById(R.id.delete).setOnClickListener(this);
            delete_more = (LinearLayout) deleteActionBar.findViewById(R.id.delete_more);
            delete_more.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(view.getLayoutParams());
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            deleteActionBar.setLayoutParams(layoutParams);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim);
            deleteActionBar.startAnimation(animation);
        }
        if (actionBar != null)
            actionBar.addView(deleteActionBar);
    }

    /**
     * Removes the bar but keeps the cached instance, so the next showDeleteActionBar reuses it.
     */
    public void dismissDeleteActionBar() {
        if (actionBar != null)
            actionBar.removeView(deleteActionBar);
    }
}
