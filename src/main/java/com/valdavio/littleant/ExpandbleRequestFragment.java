/*
 * Runs a paged list or grid that loads server data, supports pull-to-refresh, and has a delete
 * mode. The subclass supplies the list view, the swipe layout and requestData, which sends the
 * given request with the shared Pagination. RequestDataRequest appends a first or next page to the
 * adapter, and RefreshRequest replaces the adapter contents from page 1. mIsReqeusting and
 * mIsRefreshing stop loads from overlapping. deleteBaseInterface switches delete mode, which adds
 * or removes a custom action bar view. onActivityPrepared must run before any refresh or scroll
 * load, because it creates the view and footer those paths use.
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

/**
 * 列表, Gridview带刷新或者不带刷新的
 */
public abstract class ExpandbleRequestFragment<E> extends PagerItemFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Holds only the most recent response's result list, replaced on every response rather than
	 * accumulated.
	 */
	private List<E> data;
	private int deleteALLOrOne;//判断全选或者反选
	private int deleteStatus;//删除状态
	/**
	 * Replaced by the server's pager object whenever a response carries one, so this instance only
	 * lasts until the first paged reply.
	 */
	private Pagination mPagination = new Pagination(20);
	private ViewGroup view;
	protected TextView mFooter;
	/**
	 * True from a page request's start until its response or error; onScrollStateChanged will not
	 * start another page load while it is set.
	 */
	private boolean mIsReqeusting = false;
	private boolean mIsRefreshing = false;
	/**
	 * Page number saved when a refresh starts, restored if an increasing-type refresh returns an
	 * empty list.
	 */
	private int mPageNoBeforeRefresh = 1;
	private Class<?> genericClass;

	/**
	 * Resolves the concrete subclass's generic argument through ObjectRequest.getGenericType and
	 * falls back to Object.class when none is found; every request built here is given this class.
	 */
	public ExpandbleRequestFragment() {
		List<Class<?>> list = new ArrayList<Class<?>>();
		ObjectRequest.getGenericType(getClass(), list, 0);
		genericClass = list.size() > 0 ? list.get(0) : Object.class;
	}

	public int getDeleteALLOrOne() {
		return deleteALLOrOne;
	}

	public void setDeleteALLOrOne(int deleteALLOrOne) {
		this.deleteALLOrOne = deleteALLOrOne;
	}

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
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
		// Later code casts this to AdapterView, and to ListView when it is not a RefreshGridView,
		// so the subclass must return one of those.
		view = (ViewGroup) onCreateAbsListView();
		// deleteNum maps DELETE_ALL to DELETE_TYPE_ALL and any other type to DELETE_TYPE_ONE;
		// deleteStatus either leaves delete mode and removes the bar, or enters it and shows the
		// bar.
		deleteBaseInterface = new DeleteBaseInterface() {

			@Override
			public void deleteNum(int type) {
				if (type == DeleteBaseInterface.DELETE_ALL) {
					setDeleteALLOrOne(DeleteBaseInterface.DELETE_TYPE_ALL);
				} else {
					setDeleteALLOrOne(DeleteBaseInterface.DELETE_TYPE_ONE);
				}

			}

			@Override
			public void deleteStatus(int type) {
				if (type == DeleteBaseInterface.DELETE_NORMAL_STATUS) {
					setDeleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);
					dismissDeleteActionBar();
				} else {
					setDeleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
					showDeleteActionBar();
				}
			}
		};
		// Scroll-state changes drive load-more paging.
		if (view instanceof AbsListView) {
			((AbsListView) view).setOnScrollListener(this);
		}
		ExSwipeRefreshLayout refreshView = onCreatePullToRefreshView();
		if (hasFooterView()) {
			// Inflated against the list but not attached by the inflater, then added as an
			// unselectable footer; it stays hidden until a response reports further pages.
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
		// A null layout simply means the screen has no pull-to-refresh.
		if (refreshView != null) {
			refreshView.setOnRefreshListener(this);
		}

	}

	@Override
	public void onRefresh() {
		// Ignored while a refresh is in flight; otherwise the current page is saved and paging
		// restarts at page 1.
		if (!mIsRefreshing) {
			mPageNoBeforeRefresh = mPagination.getPageNo();
			mPagination.setPageNo(1);
			requestData(new RefreshRequest(genericClass, onCreatePullToRefreshView()), mPagination);
		}

	}

	public void autoRefreshData() {
		onCreatePullToRefreshView().autoRefresh();
	}

	/**
	 * 页面刚进来就请求数据，不进行下拉刷新
	 */
	protected void requestFirstData() {
		requestData(new RequestDataRequest(genericClass), mPagination);
	}

	/**
	 * 根据适配器是否有数据显示或隐藏空视图
	 */
	private void checkEmpty() {
		// A list with a footer wraps its adapter, so the EXBaseAdapter is unwrapped before its
		// real item count is checked.
		ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
		EXBaseAdapter<E> qxAdapter;
		if (adapter instanceof WrapperListAdapter) {
			qxAdapter = (EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter();
			qxAdapter = qxAdapter;
		} else {
			qxAdapter = (EXBaseAdapter<E>) adapter;
		}
		// The footer is hidden on an empty list so a load-more prompt never shows with no items.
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

	/**
	 * 列表没有数据时是否显示指定的emptyView
	 */
	public void isShowEmptyDialog() {
		showEmptyView();
	}

	/**
	 * 是否动态添加集合类型
	 * 
	 * @return
	 */
	protected boolean isIncreasingType() {
		return true;
	}

	protected boolean hasFooterView() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Handles the three buttons of the delete action bar.
		if (v.getId() == R.id.back_delete) {
			back();
		} else if (v.getId() == R.id.delete) {
			showDeleteDialog();
		} else if (v.getId() == R.id.delete_more) {
			// delete_more is assigned only in showDeleteActionBar, so this popup can only open
			// once that bar exists.
			PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), delete_more);
			menu.inflate(R.menu.menu_delete_actionbar);
			menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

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
			menu.show();
		}
	}

	/**
	 * 删除弹窗
	 */
	private void showDeleteDialog() {
		// Only the left button acts, passing DELETE_DELETE to deleteItem; the right-button
		// callbacks do nothing.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last adapter position visible; with a footer the
		// view's adapter count includes it, e.g. 20 items plus footer gives count 21 and triggers
		// at position 20.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && view.getAdapter().getCount() != 0 && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1
				&& mPagination != null && !mIsReqeusting) {
			// Page 1 with page count 0 means no paging information yet, so no request is made.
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
				// Also reached when page count is -1 (no pager), since any page number of 1 or
				// more is not below it.
				if (hasFooterView()) {
					mFooter.setText(R.string.no_more_content);
				}
			}
		}
	}

	protected abstract View onCreateAbsListView();

	protected abstract ExSwipeRefreshLayout onCreatePullToRefreshView();

	protected abstract void requestData(final ObjectRequest<E, QXResponse<List<E>>> request, Pagination pagination);

	/**
	 * Pull-to-refresh request that replaces adapter contents and ends the swipe animation on
	 * success or error.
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
			pullToRefreshView.setRefreshing(false);
			checkEmpty();
		}

		@Override
		public void onResponse(QXResponse<List<E>> res) {
			mIsRefreshing = false;

			setData(res.getResult());
			pullToRefreshView.setRefreshing(false);
			responseData(res);
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
			// Non-increasing lists always replace their items, even with an empty result;
			// increasing lists keep old items on an empty result and restore the saved page.
			if (!isIncreasingType()) {
				if (res.getPager() != null) {
					mPagination = res.getPager();
				} else {
					// A missing pager sets page count to -1, which makes the scroll handler report
					// no more content.
					mPagination.setPageCount(-1);
				}
				if (adapter instanceof WrapperListAdapter) {
					((EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
					((EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(), true);
				} else {
					((EXBaseAdapter<E>) ((AdapterView<?>) view).getAdapter()).clear();
					((EXBaseAdapter<E>) ((AdapterView<?>) view).getAdapter()).addAll(res.getResult(), true);
				}
			} else {
				if (res.getResult().size() > 0) {
					if (res.getPager() != null) {
						mPagination = res.getPager();
					} else {
						mPagination.setPageCount(-1);
					}
					if (adapter instanceof WrapperListAdapter) {
						((EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
						((EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(), true);
					} else {
						((EXBaseAdapter<E>) ((AdapterView<?>) view).getAdapter()).clear();
						((EXBaseAdapter<E>) ((AdapterView<?>) view).getAdapter()).addAll(res.getResult(), true);
					}
				} else {
					mPagination.setPageNo(mPageNoBeforeRefresh);
				}
			}
			if (hasFooterView()) {
				// The footer shows only while the pager reports pages beyond the current one.
				if (res.getPager() == null || res.getPager().getPageCount() <= res.getPager().getPageNo()) {
					mFooter.setVisibility(View.GONE);
				} else {
					mFooter.setVisibility(View.VISIBLE);
				}
			}
			checkEmpty();
		}
	}

	/**
	 * First-page and next-page request whose results are appended to the adapter; mShowLoading
	 * controls the loading dialog.
	 */
	class RequestDataRequest extends ObjectRequest<E, QXResponse<List<E>>> {

		private boolean mShowLoading = true;
		private boolean mPaging = false;

		public RequestDataRequest(Class<?> clazz) {
			super(clazz);
		}

		public RequestDataRequest(Class<?> clazz, boolean showLoading) {
			super(clazz);
			mShowLoading = showLoading;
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
			mIsReqeusting = false;
			Log.d("xgw2", "======" + response.getResult().size());
			// setChecked runs on the new items before they are stored and added.
			setChecked(response.getResult());
			setData(response.getResult());
			if (mShowLoading) {
				dismissLoading();
			}
			// onGetRsCount and responseData are called here only when a pager is present, unlike
			// RefreshRequest, which always calls responseData.
			if (response.getPager() != null) {
				mPagination = response.getPager();
				int rsCount = response.getPager().getRsCount();
				onGetRsCount(rsCount);
				responseData(response);
			} else {
				mPagination.setPageCount(-1);
			}
			// Asks the subclass for its list view again instead of using the stored field.
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) onCreateAbsListView()).getAdapter();
			if (adapter instanceof WrapperListAdapter) {
				((EXBaseAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(response.getResult());
			} else {
				((EXBaseAdapter<E>) adapter).addAll(response.getResult());
			}
			// Only ever made visible here; hiding is left to RefreshRequest and checkEmpty.
			if (hasFooterView() && response.getPager() != null
					&& response.getPager().getPageCount() > response.getPager().getPageNo()) {
				mFooter.setVisibility(View.VISIBLE);
			}
			checkEmpty();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mIsReqeusting = false;
			// Undoes the page increment that onScrollStateChanged made before this paged request.
			if (mPaging) {
				mPagination.setPageNo(mPagination.getPageNo() - 1);
			}
			if (mShowLoading) {
				dismissLoading();
			}
			checkEmpty();
		}
	}

	protected boolean isShowDelete() {
		return false;
	}

	public void setChecked(List<E> data) {
		
	}

	/**
	 * 请求出来的数据数量
	 * 
	 * @param rsCount
	 */
	protected void onGetRsCount(int rsCount) {
	}

	/**
	 * 请求返回后回调原始响应
	 * 
	 * @param response
	 */
	protected void responseData(QXResponse response) {

	}

	protected boolean hideEmptyView() {
		return false;
	}

	/**
	 * 删除
	 * 
	 */
	protected void deleteItem(int type) {

	}

	private View deleteActionBar;
	private ViewGroup actionBar;
	private LinearLayout delete_more;
	protected DeleteBaseInterface deleteBaseInterface;

	/**
	 * 展示actionbar
	 */
	public void showDeleteActionBar() {
		// The bar view is inflated and wired once, then reused with a fresh animation on each
		// later show.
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
			// The bar takes the list view's layout params object with width and height set to
			// MATCH_PARENT.
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			deleteActionBar.setLayoutParams(layoutParams);
		} else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim);
			deleteActionBar.startAnimation(animation);
		}
		// Nothing is added when the fragment has no action bar; dismissDeleteActionBar removes it
		// from the same group.
		if (actionBar != null) {
			actionBar.addView(deleteActionBar);
		}
	}

	public void dismissDeleteActionBar() {
		if (actionBar != null) {
			actionBar.removeView(deleteActionBar);
		}
	}

}
