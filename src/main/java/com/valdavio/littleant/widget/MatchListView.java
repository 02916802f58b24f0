/*
 * Lets a list nested inside a MatchScrollView share vertical drags with that scroll view. When
 * attached, it walks up its parents to find the nearest MatchScrollView. On each touch it then
 * calls setControl on that view. While the list is empty, or scrolled fully up with the finger
 * moving down, the outer view gets control and the list returns false. Otherwise the list keeps
 * the gesture and scrolls itself.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MatchListView extends RefreshListView {
    private MatchScrollView scrollParent;
    /**
     * Set only on ACTION_DOWN, so each move measures the total drag since the finger went down,
     * not the step since the last move.
     */
    private float mLastMotionY;

    public MatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchListView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            searchParent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no ancestor is a MatchScrollView, the walk ends in an exception from the cast or a null
     * parent. onAttachedToWindow catches it, scrollParent stays null, and touches fall back to
     * plain list handling.
     */
    private void searchParent(View view) throws Exception {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof MatchScrollView) {
            scrollParent = (MatchScrollView) parent;
        } else {
            searchParent(parent);
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);
        if (emptyView != null) {
            // Touches on the empty placeholder go through the same logic, so dragging over it
            // still hands control to the outer scroll view.
            emptyView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return MatchListView.this.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollParent == null) {
            return super.onTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mLastMotionY = ev.getY();
            }
            // With no rows the list has nothing to scroll, so the outer view takes the drag and
            // the list consumes nothing.
            if (getAdapter() == null || getAdapter().getCount() == 0) {
                scrollParent.setControl(true);
                return false;
            } else if (getChildAt(0) != null && scrollParent != null && getFirstVisiblePosition() == 0
                    && getChildAt(0).getTop() >= 0) {
                // Reached when the first row is showing and its top is at or below the list's top
                // edge, so the list is scrolled fully up. Example: down at y=300 then move to
                // y=340 gives yDiff=40, and the outer view takes over; moving to y=260 gives -40,
                // so the list keeps control and scrolls its rows.
                boolean onTouch = false;
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    float yDiff = ev.getY() - mLastMotionY;
                    if (yDiff < 0) {
                        scrollParent.setControl(false);
                    } else if (yDiff > 0) {
                        scrollParent.setControl(true);
                        return false;
                    }
                }
                onTouch = super.onTouchEvent(ev);
                return onTouch;
            } else {
                // Once the list has scrolled away from its top, it keeps the whole gesture so it
                // can scroll back.
                scrollParent.setControl(false);
                return super.onTouchEvent(ev);
            }
        }
    }
}
