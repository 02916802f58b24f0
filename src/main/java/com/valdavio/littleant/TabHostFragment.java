/*
 * Abstract base for screens that show child fragments as tabs. onCreateContentView inflates the
 * tab layout and an optional right action view. onActivityPrepared sets up the ExFragmentTabHost
 * with the child fragment manager, after which subclasses add tabs with addTab and react in
 * onTabChanged. Each tab indicator is a TabView kept by tab id; releasing a touch on one schedules
 * a scroll to top of the current tab's view, and a tab change cancels it. When a subclass returns
 * true from shouldScroll, the tab strip moves into a horizontal scroll view, each tab takes a
 * fifth of the screen width, and a more icon appears.
 */
package com.valdavio.littleant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExFragmentTabHost;
import com.valdavio.littleant.widget.TabView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TabHostFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Indicator views by tab id, used to retitle tabs and to resize every tab after a
     * configuration change; a repeated id replaces the earlier entry.
     */
    private Map<String, TabView> mTabViews = new HashMap<String, TabView>();
    public ViewGroup mRightActionContainer;
    public TabWidget mTabWidget;
    protected ExFragmentTabHost mHoast;
    protected ViewGroup mTabContent;
    private ImageView iv_more;
    private FrameLayout fl_scroll;
    private HorizontalScrollView scrollView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.new_tab_host_layout, container, false);
        mTabContent = (ViewGroup) rootView.findViewById(android.R.id.tabcontent);
        mHoast = (ExFragmentTabHost) rootView.findViewById(R.id.tabhost);
        mTabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
        mRightActionContainer = (ViewGroup) rootView.findViewById(R.id.right_action);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll);
        fl_scroll=(FrameLayout)rootView.findViewById(R.id.fl_scroll);
        iv_more=(ImageView) rootView.findViewById(R.id.iv_more);

        View rightAction = onCreateRightActionBar(inflater, mRightActionContainer);
        if (rightAction != null) {
            mRightActionContainer.addView(rightAction);
        }
        //判断是否需要显示滑动控件
        if (shouldScroll()) {
            // The tab widget is detached from its layout parent before it goes into the scroll
            // view, since a view can have only one parent.
            ViewGroup parent = (ViewGroup) mTabWidget.getParent();
            parent.removeView(mTabWidget);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.addView(mTabWidget);
            //更多按钮高度移到layout之后设置
            ViewTreeObserver viewTreeObserver=mTabWidget.getViewTreeObserver();
            // The listener is never removed, so on every layout pass the more icon's height is set
            // again to the tab widget's height, and the icon is shown.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height=mTabWidget.getHeight();
                    ViewGroup.LayoutParams lp=iv_more.getLayoutParams();
                    lp.height=height;
                    iv_more.setLayoutParams(lp);
                    iv_more.setVisibility(View.VISIBLE);
                }
            });

        }
        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        mHoast.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        mHoast.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // A pending scroll to top is dropped on tab change, so in effect it runs only when
                // the selected tab is tapped again: the touch listener posts it on release, before
                // the tab switch takes place.
                mHandler.removeCallbacks(toTopRunnable);
                TabHostFragment.this.onTabChanged(tabId);
            }
        });
    }

    protected View onCreateRightActionBar(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void addTab(String tabId, String title, Class<?> clazz) {
        // -1 means no icon, since getIndicatorView sets an icon only for values above zero.
        addTab(tabId, title, -1, clazz);
    }

    protected void addTab(String tabId, String title, int icon, Class<?> clazz) {
        TabView tabView = (TabView) getIndicatorView(title, icon, R.layout.tab_view_image);
        mTabViews.put(tabId, tabView);
        mHoast.addTab(mHoast.newTabSpec(tabId).setIndicator(tabView), clazz, null);
        // Called after mHoast.addTab because the indicator was inflated without a parent; it has
        // layout params to resize only once it sits inside the tab widget.
        reSetTabWeith(tabView);
        // Checked again after every tab: the first tab leaves the strip hidden, and the second
        // shows it.
        hideTabWidgetIfNecessary();
    }

    public void setTabTitle(String tabId, String title) {
        if (mTabViews.get(tabId) != null) {
            mTabViews.get(tabId).setTitle(title);
        }
    }

    public TabView getTabView(String tabId) {
        return mTabViews.get(tabId);
    }

    public void setCurrentTabByTag(String tag) {
        mHoast.setCurrentTabByTag(tag);
    }

    public Fragment getCurrentTabFragment() {
        return findTabFragment(mHoast.getCurrentTabTag());
    }

    public String getCurrentTabTag() {
        return mHoast.getCurrentTabTag();
    }

    protected Fragment findTabFragment(String tag) {
        return mHoast.findTabFragment(tag);
    }

    @Override
    public abstract void onTabChanged(String tabId);

    private void hideTabWidgetIfNecessary() {
        // One tab or none hides the strip; two or more show it.
        if (mHoast.mTabs.size() <= 1) {
            mTabWidget.setVisibility(View.GONE);
        } else {
            mTabWidget.setVisibility(View.VISIBLE);
        }
    }

    protected void showTabWidget(boolean show) {
        // In scroll mode, hiding makes the wrapping frame and the scroll view INVISIBLE, so they
        // keep their space, while the tab widget itself becomes GONE.
        if (shouldScroll()) {
            fl_scroll.setVisibility(show?View.VISIBLE:View.INVISIBLE);
            if(scrollView!=null)
                scrollView.setVisibility(show?View.VISIBLE:View.INVISIBLE);
            mTabWidget.setVisibility(show?View.VISIBLE:View.GONE);
        } else {
            mTabWidget.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    private View getIndicatorView(String title, int icon, int layoutRes) {
        TabView tab = (TabView) LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        tab.setTitle(title);
        if (icon > 0) {
            tab.setIcon(icon);
        }
        tab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP schedules the scroll. Returning false lets the tab handle the
                // touch as usual, so selection still happens.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Fragment current = getCurrentTabFragment();
                    if (current != null && current.getView() != null) {
                        toTopRunnable.setTargetView(current.getView());
                        // All tabs share one runnable and handler, so the target view is the one
                        // from the latest tap.
                        mHandler.postDelayed(toTopRunnable, 300);
                    }
                }
                return false;
            }
        });
        return tab;
    }

    private Handler mHandler = new Handler();
    private ToTopRunnable toTopRunnable = new ToTopRunnable();


    /**
     * Holds the view to scroll, so one runnable instance can be posted and later cancelled by
     * identity.
     */
    private class ToTopRunnable implements Runnable {

        private View targetView;

        public void setTargetView(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void run() {
            smoothScrollToTop(targetView);

        }
    }

    /**
     * Walks the view tree from root. The first AbsListView or ScrollView on each branch is
     * scrolled and not searched further, other view groups are searched child by child, and plain
     * views end the walk.
     */
    private void smoothScrollToTop(final View root) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        if (root instanceof AbsListView) {
            {
                ((AbsListView) root).smoothScrollToPosition(0);
                // If the smooth scroll has not reached the top after 200 ms, the list jumps there
                // with setSelection, then on the next post refreshes its adapter if that is a
                // BaseAdapter.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((AbsListView) root).getFirstVisiblePosition() != 0) {
                            ((AbsListView) root).setSelection(0);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Adapter adapter = ((AbsListView) root).getAdapter();
                                    if (adapter != null && adapter instanceof BaseAdapter) {
                                        ((BaseAdapter) adapter).notifyDataSetChanged();
                                    }
                                }
                            });
                        }

                    }
                }, 200);

            }
        } else if (root instanceof ScrollView) {
            ((ScrollView) root).fullScroll(ScrollView.FOCUS_UP);
        } else if (((ViewGroup) root).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = ((ViewGroup) root).getChildAt(i);
                smoothScrollToTop(view);
            }
        }
    }

    //重新设置标签的weith
    public void reSetTabWeith(TabView tabView) {
        if (shouldScroll()) {
            //获取屏幕宽度
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams lp = tabView.getLayoutParams();
            // Five tabs fill the screen width, e.g. a 1080 px screen gives each tab 216 px; any
            // further tabs are reached by scrolling.
            lp.width = screenWidth / 5;
            tabView.setLayoutParams(lp);
        }
    }

    /**
     * The value is read both when the views are built and on later resizing, so the layout assumes
     * it stays the same for the fragment's lifetime.
     */
    public boolean shouldScroll() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //更新标签的大小
        if (shouldScroll()) {
            Set<String> strings = mTabViews.keySet();
            for (String key : strings) {
                TabView tabView = mTabViews.get(key);
                reSetTabWeith(tabView);
            }
        }
    }
}
