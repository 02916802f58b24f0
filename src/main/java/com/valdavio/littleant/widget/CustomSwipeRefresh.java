/*
 * A swipe-refresh layout that intercepts a drag only when the drag is vertical and the current
 * list is at its top. onInterceptTouchEvent records the DOWN point, then on each MOVE compares
 * horizontal and vertical distance. A horizontal drag is left to the pager for the rest of the
 * gesture. A vertical one is passed to the superclass only when isFirst is set. isFirst is set by
 * the checks on the list that getCurrentListView finds through pagerFragment. UP clears both
 * flags.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.valdavio.littleant.KnowledgeListFragment;
import com.valdavio.littleant.PagerFragment;
import com.valdavio.littleant.base.BaseFragment;

/**
 * 自定义刷新，用于解决知识生成的listview和viewpager滑动冲突
 */
public class CustomSwipeRefresh extends ExSwipeRefreshLayout {

    private long startTime;
    private long endTime;
    private int startX;
    private int startY;
    /**
     * Once set on a horizontal MOVE, it makes every later MOVE return false until the next DOWN or
     * UP clears it.
     */
    private boolean isViewPagerDragger;
    private PagerFragment pagerFragment;
    /**
     * Once true, it stays true until UP, even if the list later scrolls away from the top.
     */
    boolean isFirst=false;//是否在listview为第一个item时滑动
    public CustomSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An UP less than 5 s (5*1000 ms) after DOWN still reaches the superclass but returns false.
     * Only presses held at least 5 s return the superclass result on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis();
        }else if(action==MotionEvent.ACTION_UP){
            endTime=System.currentTimeMillis();
            long l = endTime - startTime;
            if (l<5*1000){
                super.onTouchEvent(ev);
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean result=false;
        if (action==MotionEvent.ACTION_DOWN){
            isViewPagerDragger=false;
            startX = (int) ev.getX();
            startY = (int) ev.getY();
        }else if(action==MotionEvent.ACTION_MOVE) {
            if (isViewPagerDragger) {
                // Returns false without asking the superclass, so the horizontal gesture reaches
                // the children.
                return result;
            }
            float endX=ev.getX();
            float endY=ev.getY();
            int xDiff = (int) Math.abs(startX - endX);
            int yDiff = (int) Math.abs(startY - endY);
            // For example, a start point of (100,100) and a move to (130,110) give xDiff 30 and
            // yDiff 10, which counts as horizontal. A tie counts as vertical.
            if (xDiff > yDiff) {
                isViewPagerDragger = true;
                return result;
            } else {
                // Null when no PagerFragment was set or its current fragment is not a
                // KnowledgeListFragment. In that case the vertical move goes straight to the
                // superclass.
                final RefreshListView currentListView = getCurrentListView();
                if (currentListView != null) {
                    // Every vertical MOVE installs a new scroll listener, replacing the list's
                    // previous one. isFirst becomes true when the list is empty or already shows
                    // item 0 at top 0, or once it goes idle in that position.
                    currentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        int firstVisiblePosition = 0;

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                // Reads child 0 without checking that it exists.
                                if (firstVisiblePosition == 0 && currentListView.getChildAt(0).getTop() == 0) {
                                    isFirst=true;
                                }

                            }


                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            this.firstVisiblePosition = firstVisibleItem;
                        }
                    });
                    if (currentListView.getChildCount() == 0 || (currentListView.getFirstVisiblePosition() == 0
                            && currentListView.getChildAt(0).getTop() == 0)) {
                        isFirst = true;
                    }
                    // Blocks the refresh interception while the list is away from its top, so the
                    // list scrolls instead.
                    if (!isFirst){
                        return result;
                    }
                }
            }

        }else if(action==MotionEvent.ACTION_UP){
            isViewPagerDragger=false;
            isFirst=false;

        }
        // DOWN, UP and any vertical move that passes the top checks all reach the superclass here.
        result= super.onInterceptTouchEvent(ev);
        return result;
    }

    /**
     * Must be called before gestures start; until then, getCurrentListView returns null and only
     * the horizontal check applies.
     */
    public void setPagerFragment(PagerFragment pagerFragment){
        this.pagerFragment=pagerFragment;
    }

    private RefreshListView getCurrentListView(){
        RefreshListView listView=null;
        if (pagerFragment!=null) {
            BaseFragment currentFragment = pagerFragment.getCurrentFragment();
            if (currentFragment instanceof KnowledgeListFragment) {
                listView = ((KnowledgeListFragment) currentFragment).getListView();
            }
        }

        return listView;
    }


}
