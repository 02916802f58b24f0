/*
 * Lets a web view nested inside a MatchScrollView share vertical drags with it. When attached, it
 * finds the nearest MatchScrollView ancestor. On touch down it records its own scroll offset and
 * the finger's y. If the page was at its top and the finger is now below the down point, the outer
 * view gets control and the event is refused. Otherwise the web view takes control and scrolls
 * itself.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MatchWebView extends WebView {

    private MatchScrollView mSollParent;
    private float mLastMotionY;
    /**
     * This is the page scroll offset at touch down, so the choice for the whole gesture depends on
     * where the page was when it began.
     */
    private float mDownScrollY;

    public MatchWebView(Context context) {
        super(context);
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

    private void searchParent(View view) throws Exception {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof MatchScrollView) {
            mSollParent = (MatchScrollView) parent;
        } else {
            searchParent(parent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSollParent == null) {
            return super.onTouchEvent(event);
        } else {
            float currentY = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownScrollY = getScrollY();
                mLastMotionY = event.getY();
            }

            // Example: down with scrollY 0 at y=200, then a move to y=230 gives +30, so the outer
            // view drags. If scrollY was 50 at down, the web view scrolls instead.
            if (mDownScrollY <= 0 && currentY - mLastMotionY > 0) {
                mSollParent.setControl(true);
                return false;
            } else {
                mSollParent.setControl(false);
                return super.onTouchEvent(event);
            }
        }
    }

}
