/*
 * Loads a paged list and adds one pager page per item. onActivityPrepared issues the first request
 * and also adds pages if data is already set. Each RequestDataRequest reply stores its items in a
 * fresh list and appends one fragment per item. Selecting the last pager page requests the next
 * server page, or shows a toast when none is left.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestPagerFragment<E> extends PagerFragment {

    protected ViewPager mViewPager;
    private ViewGroup view;
    private List<E> data;

    /**
     * Page size 20; replaced by the server's pager on each reply, or given pageCount -1 when the
     * reply has none.
     */
    protected Pagination mPagination = new Pagination(20);
    /**
     * Element class read from the concrete subclass's type argument in the constructor, or
     * Object.class when none is found.
     */
    private Class<?> genericClass;
    private boolean mIsReqeusting = false;
    private boolean mIsRefreshing = false;

    public RequestPagerFragment() {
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

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        requestFirstData();
        // Data is non-null here only if it was set before this call, for example by an earlier
        // reply.
        if (data != null) {
            addFragments();
        }
    }

    protected void requestFirstData() {

        requestData(new RequestDataRequest(genericClass), mPagination);
    }

    class RequestDataRequest extends ObjectRequest<E, QXResponse<List<E>>> {

        private boolean mShowLoading = true;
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

            mIsReqeusting = true;
            if (mShowLoading) {
                showLoading();
            }
        }

        @Override
        public void onResponse(QXResponse<List<E>> response) {
            Log.d("kk", "data有数据！！！！");

            mIsReqeusting = false;

            setChecked(response.getResult());
            // A fresh list is made for each reply, so data holds only the latest page.
            // addFragments then appends one fragment per item, for example 20 new pages for a full
            // page.
            setData(response.getResult() != null ? new ArrayList<E>() : null);

            if (mShowLoading) {
                dismissLoading();
            }

            if (response.getPager() != null) {
                mPagination = response.getPager();
            } else {
                mPagination.setPageCount(-1);
            }
            if (data != null) {
                data.addAll(response.getResult());
                addFragments();
            }
            checkEmpty();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("kk", "没有数据！！！！！");

            mIsRefreshing = false;
            // Undoes the page increment made in onPageSelected so the same page is requested again
            // on the next attempt.
            if (mPaging) {
                mPagination.setPageNo(mPagination.getPageNo() - 1);
            }
            if (mShowLoading) {
                dismissLoading();
            }

            checkEmpty();
        }
    }

    protected abstract void requestData(ObjectRequest<E, QXResponse<List<E>>> request, Pagination page);


    /**
     * Counts pages in the pager adapter mAdapter, not items in data.
     */
    private void checkEmpty() {
        if (mAdapter.getCount() == 0) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasIndicator() {
        return false;
    }

    @Override
    protected boolean scrollAble() {
        return true;
    }

    /**
     * Only the last pager page triggers loading: with 20 pages, selecting position 19 requests
     * page 2 when pageNo 1 is below pageCount.
     */
    @Override
    protected void onPageSelected(int position) {
        if (position + 1 == getTotleItem()) {
            if (mPagination.getPageNo() < mPagination.getPageCount()) {
                mPagination.setPageNo(mPagination.getPageNo() + 1);
                RequestDataRequest request = new RequestDataRequest(genericClass);
                request.mPaging = true;
                requestData(request, mPagination);
            } else {
                EXToastUtils.getInstance(App.getContext()).show("没有下一页咯~");
            }
        }
    }

    /**
     * Creates one fragment per element of data through onCreatItem; the element itself is not
     * passed to the fragment.
     */
    public void addFragments() {
        for (int i = 0; i < data.size(); i++) {
            addFragment(onCreatItem());
        }

    }

    public abstract PagerItemFragment onCreatItem();

    /**
     * Hook called with each reply's result before data is rebuilt.
     */
    public void setChecked(List<E> data) {

    }
}
