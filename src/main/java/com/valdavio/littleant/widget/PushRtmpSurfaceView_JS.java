package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Preview surface of the stream pusher started from a web page; it can also be created in code
 * when the preview is replaced.
 */
public class PushRtmpSurfaceView_JS extends SurfaceView {

    public PushRtmpSurfaceView_JS(Context context) {
        super(context);
    }

    public PushRtmpSurfaceView_JS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
