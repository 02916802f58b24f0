/*
 * A box that the user drags by its margins inside a FrameLayout parent, with itself as its own
 * touch listener. A drag moves the box so the finger stays on the same point of it, clamped at the
 * top and right edges. A second touch down within 500 ms toggles between the box's saved size and
 * a fixed enlarged square. That square depends on App.isTablet and on whether the logged-in user's
 * type is 2. While enlarged, dragging is turned off. On a configuration change all margins are
 * reset to zero.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valdavio.littleant.App;

public class MoveLinearLayout extends LinearLayout implements OnTouchListener {
    /**
     * This is the distance from the finger's raw X to the left margin at touch down. Example: down
     * at raw X 500 with leftMargin 300 gives 200; a move to 550 then sets leftMargin to 350.
     */
    private int _xDelta;
    private int _yDelta;
    ViewGroup _root;
    private boolean isCanMove = true;
    private boolean isSmall = true;
    private int width;
    private int height;
    private long mLastTime;
    private long mCurTime;
    private FrameLayout.LayoutParams layoutParams;
    private int screenWidth;
    private int screenheight;

    public MoveLinearLayout(Context context) {
        this(context, null);
    }

    public MoveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the constructor the view has no parent yet, so getRootView returns this layout
        // itself.
        _root = (ViewGroup) this.getRootView();
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // mCurTime starts at 0, so the first touch gives a huge gap and never counts as a
                // double tap.
                mLastTime = mCurTime;
                mCurTime = System.currentTimeMillis();
                // 双击在放大与原尺寸之间切换
                if (mCurTime - mLastTime < 500) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (isSmall) {
                        // The current size is saved before enlarging so that the next double tap
                        // can restore it exactly.
                        width = view.getWidth();
                        height = view.getHeight();
                        // Sizes are in pixels: on a tablet, 1000 for user type 2 and 700
                        // otherwise; elsewhere, 1500 for user type 2 and 1000 otherwise.
                        if (App.isTablet(getContext())) {
                            if (App.getInstance(getContext()).getLoginUsers().getColUtype().equals(2)) {
                                layoutParams.width = 1000;
                                layoutParams.height = 1000;
                            } else {
                                layoutParams.width = 700;
                                layoutParams.height = 700;
                            }
                        } else {
                            if (App.getInstance(getContext()).getLoginUsers().getColUtype().equals(2)) {
                                layoutParams.width = 1500;
                                layoutParams.height = 1500;
                            } else {
                                layoutParams.width = 1000;
                                layoutParams.height = 1000;

                            }
                        }
                        view.setLayoutParams(layoutParams);
                        isCanMove = false;
                        isSmall = !isSmall;
                        // Returning here skips recording the drag offsets. Moves are ignored
                        // anyway while isCanMove is false.
                        return true;
                    } else {                        //恢复原状
                        layoutParams.width = width;
                        layoutParams.height = height;
                        isCanMove = true;
                        view.setLayoutParams(layoutParams);
                        isSmall = !isSmall;
                        return true;
                    }

                }
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanMove) {
                    screenWidth = getResources().getDisplayMetrics().widthPixels;
                    screenheight = getResources().getDisplayMetrics().heightPixels;
                    layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // rightMargin becomes minus the left margin, then is clamped to 0 to
                    // screenWidth; topMargin is clamped to 0 to screenheight. Example: leftMargin
                    // -50 gives rightMargin 50.
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = _xDelta - X;
                    if (layoutParams.topMargin < 0) {
                        layoutParams.topMargin = 0;
                    }
                    if (layoutParams.rightMargin < 0) {
                        layoutParams.rightMargin = 0;
                    }
                    if (layoutParams.rightMargin > screenWidth) {
                        layoutParams.rightMargin = screenWidth;
                    }
                    if (layoutParams.topMargin > screenheight) {
                        layoutParams.topMargin = screenheight;
                    }
                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        _root.invalidate();
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Zeroing all margins returns the box to its unshifted place after the screen size
        // changes.
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        setLayoutParams(layoutParams);
    }
}
