/*
 * A SurfaceView that, after normal measuring, shrinks its measured size to a square of its smaller
 * side.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class PushRtmpSurfaceView extends SurfaceView {

    public PushRtmpSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1280x720 measurement becomes 720x720, while a zero side leaves the
        // measurement unchanged.
        int wd = getMeasuredWidth();
        int ht = getMeasuredHeight();
        // Force a square using the smaller side
        if (wd > 0 && ht > 0) {
            if (wd > ht) {
                setMeasuredDimension(ht, ht);
            } else {
                setMeasuredDimension(wd, wd);
            }
        }
    }
}
