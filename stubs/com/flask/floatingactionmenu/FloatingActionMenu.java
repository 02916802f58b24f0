// Stand-in for com.flask.floatingactionmenu (a floating action menu library), not served by any registry:
// the menu of floating buttons.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons (bottom-right aligned). The plain buttons show only while
 * the FloatingActionToggleButton is on; a click on any button, the toggle included, goes to the
 * OnFloatingActionMenuSelectedListener.
 */
public class FloatingActionMenu extends LinearLayout {

    private OnFloatingActionMenuSelectedListener mListener;
    private FadingBackgroundView mFadingBackgroundView;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.RIGHT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && !(child instanceof FloatingActionToggleButton)) {
                final FloatingActionButton fab = (FloatingActionButton) child;
                fab.setVisibility(GONE);
                fab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonSelected(fab);
                    }
                });
            }
        }
    }

    public void setOnFloatingActionMenuSelectedListener(OnFloatingActionMenuSelectedListener listener) {
        mListener = listener;
    }

    public void setFadingBackgroundView(FadingBackgroundView view) {
        mFadingBackgroundView = view;
        view.setMenu(this);
    }

    void onButtonSelected(FloatingActionButton fab) {
        if (mListener != null) {
            mListener.onFloatingActionMenuSelected(fab);
        }
    }

    /** Shows or hides the plain buttons and the shade. */
    void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && !(child instanceof FloatingActionToggleButton)) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
        if (mFadingBackgroundView != null) {
            mFadingBackgroundView.fade(show);
        }
    }

    /** Turns the toggle off, closing the menu. */
    void close() {
        FloatingActionToggleButton toggle = findToggle();
        if (toggle != null) {
            toggle.toggleOff();
        } else {
            showItems(false);
        }
    }

    private FloatingActionToggleButton findToggle() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionToggleButton) {
                return (FloatingActionToggleButton) getChildAt(i);
            }
        }
        if (getParent() instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) getParent();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof FloatingActionToggleButton) {
                    return (FloatingActionToggleButton) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
