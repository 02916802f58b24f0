/*
 * A frame layout that reports light taps to an OnClickPPTListener without changing normal event
 * handling. Both methods always return the superclass result. A tap is detected in
 * onInterceptTouchEvent, which sees events on their way to children, and in onTouchEvent, which
 * handles events this layout receives itself. Each path compares the release point with its own
 * recorded down point. A release less than 50 pixels from the down point counts as a tap,
 * horizontally in onTouchEvent and on both axes in the intercept path.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 轻点PPT时回调 OnClickPPTListener
 */
public class PPTFrameLayout extends FrameLayout {
    /**
     * 记录触摸时 X轴坐标
     */
    private int onTouchEventDownX;
    /**
     * 记录劫持时 X轴Y轴坐标
     */
    private int onInterceptTouchEventDownX;
    private int onInterceptTouchEventDownY;
    private OnClickPPTListener listener;


    public PPTFrameLayout(@NonNull Context context) {
        super(context);
    }

    public PPTFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                onTouchEventDownX = (int) event.getRawX();
                Log.d("xgw2", "onTouch ACTION_DOWN:" + onTouchEventDownX + "----" + event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                Log.d("xgw2", "onTouch ACTION_UP:" + onTouchEventDownX + "----" + event.getRawX());
                int cut = (int) (event.getRawX() - onTouchEventDownX);
                int cut2 = (int) (onTouchEventDownX - event.getRawX());
                // Either difference falling in 0 to 49 means the horizontal movement was under 50
                // pixels in either direction. Example: down 400 and up 430 gives cut 30, a tap; up
                // 360 gives cut2 40, a tap; up 460 gives neither.
                if ((cut < 50 && cut >= 0) || (cut2 < 50 && cut2 >= 0)) {
                    if (listener != null) {
                        listener.onClickPPt();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEventDownX = (int) event.getRawX();
                onInterceptTouchEventDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                int cutX = (int) (event.getRawX() - onInterceptTouchEventDownX);
                int cutY = (int) (event.getRawY() - onInterceptTouchEventDownY);

                int cutX2 = (int) (onInterceptTouchEventDownX - event.getRawX());
                int cutY2 = (int) (onInterceptTouchEventDownY - event.getRawY());
                // Both axes must have moved under 50 in the same direction. Example: down
                // (100,100) and up (120,130) is a tap. Up (120,80) gives cutX 20 and cutY -20, so
                // the first test fails; cutX2 -20 fails the second, so it is not a tap.
                if ((cutX < 50 && cutX >= 0 && cutY < 50 && cutY >= 0) || (cutX2 < 50 && cutX2 >= 0 && cutY2 < 50 && cutY2 >= 0)) {
                    if (listener != null) {
                        listener.onClickPPt();
                    }
                }
                break;
            default:
                break;
        }
        // The superclass result is returned unchanged, so tap detection never steals events from
        // children.
        return super.onInterceptTouchEvent(event);
    }

    public interface OnClickPPTListener {
        void onClickPPt();
    }

    public void setOnClickPPTListener(OnClickPPTListener listener) {
        this.listener = listener;
    }
}
