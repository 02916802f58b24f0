// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the preview window shown above a pressed gif.
package com.keyboard.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup holding rootView, shown centred above the anchor view and moved along as the finger
 * goes over other cells.
 */
public class GifWindowUtils {

    private final View rootView;
    private final PopupWindow window;

    public GifWindowUtils(Context context, View rootView) {
        this.rootView = rootView;
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setTouchable(false);
        window.setOutsideTouchable(false);
    }

    public View getRootView() {
        return rootView;
    }

    public void show(View anchor) {
        int[] xy = position(anchor);
        if (window.isShowing()) {
            window.update(xy[0], xy[1], -1, -1);
        } else {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
        }
    }

    /** Moves the window over another cell (showing it if hidden). */
    public void updateGifPopwindow(View anchor) {
        if (anchor != null) {
            show(anchor);
        }
    }

    public void hide() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    private int[] position(View anchor) {
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - rootView.getMeasuredWidth() / 2;
        int y = location[1] - rootView.getMeasuredHeight();
        return new int[]{Math.max(0, x), Math.max(0, y)};
    }
}
