/*
 * Pull-to-refresh layout using the app's colours, with a large spinner on tablets. setRefreshing
 * is always queued through post, so the refreshing state does not change at the moment of the
 * call. autoRefresh waits one second after its post runs, then shows the spinner and calls the
 * stored listener itself, because setting refreshing from code does not notify the listener.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

public class ExSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Copy of the listener given to setOnRefreshListener, kept so that autoRefresh can call it.
     */
    private OnRefreshListener mOnRefreshListener;

    @SuppressLint("ResourceAsColor")
    public ExSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.white);
        setProgressBackgroundColor(R.color.refreshbar_color);
        if (App.isTablet(context)) {
            this.setSize(LARGE);
        }
    }

    public void setCanRefresh(boolean isCan) {
        setEnabled(isCan);
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mOnRefreshListener = listener;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {

        post(new Runnable() {
            @Override
            public void run() {
                ExSwipeRefreshLayout.super.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            // Exceptions thrown by the superclass are caught, and the event is reported as
            // handled.
            return true;
        }
    }
}
