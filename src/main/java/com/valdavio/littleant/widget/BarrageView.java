package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一条弹幕：加入父容器后从右向左匀速移出，移出后把自己从父容器删掉。
 */
public class BarrageView extends TextView {
    /**
     * Speed in dp per second.
     */
    private static final float SPEED_DP = 80f;
    private boolean mPaused;
    private boolean mRunning;
    private long mLastTime;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPaused) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            float speed = SPEED_DP * getResources().getDisplayMetrics().density;
            setTranslationX(getTranslationX() - speed * (now - mLastTime) / 1000f);
            mLastTime = now;
            if (getTranslationX() + getWidth() < 0) {
                // Fully out on the left: the barrage is done.
                mRunning = false;
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(BarrageView.this);
                }
                return;
            }
            postOnAnimation(this);
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        if (attrs == null) {
            setTextColor(Color.WHITE);
        }
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts just outside the right edge of the parent, once the parent has its size.
        post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) getParent();
                if (parent == null) {
                    return;
                }
                setTranslationX(parent.getWidth());
                mRunning = true;
                mLastTime = SystemClock.uptimeMillis();
                if (!mPaused) {
                    postOnAnimation(mStep);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRunning = false;
        removeCallbacks(mStep);
    }

    /**
     * 暂停移动
     */
    public void pause() {
        mPaused = true;
        removeCallbacks(mStep);
    }

    /**
     * 继续移动
     */
    public void resume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        if (mRunning) {
            mLastTime = SystemClock.uptimeMillis();
            postOnAnimation(mStep);
        }
    }
}
