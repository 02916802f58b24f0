package com.valdavio.littleant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频录制按钮：长按开始录制，按钮放大并沿外圈画出录制进度，松开结束；进度满时结束本次手势。
 */
public class RecordedButton extends View {
    private static final int LONG_PRESS_TIME = 300;
    private static final int ZOOM_DURATION = 200;

    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSplitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private float mMax = 100;
    private float mProgress;
    private final List<Float> mSplits = new ArrayList<Float>();
    private boolean mDeleteMode;
    /**
     * 0 = normal size, 1 = fully opened while recording.
     */
    private float mZoom;
    private ValueAnimator mZoomAnimator;

    private OnGestureListener mOnGestureListener;
    private boolean mIsLongPress;
    private boolean mIsOver;

    public interface OnGestureListener {
        void onLongClick();

        void onClick();

        void onLift();

        void onOver();
    }

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mIsLongPress = true;
            mIsOver = false;
            zoomTo(1f);
            if (mOnGestureListener != null) {
                mOnGestureListener.onLongClick();
            }
        }
    };

    public RecordedButton(Context context) {
        this(context, null);
    }

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mOuterPaint.setColor(Color.argb(160, 255, 255, 255));
        mInnerPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setColor(Color.rgb(47, 175, 233));
        mDeletePaint.setStyle(Paint.Style.STROKE);
        mDeletePaint.setStrokeWidth(4 * density);
        mDeletePaint.setColor(Color.rgb(240, 60, 60));
        mSplitPaint.setStyle(Paint.Style.STROKE);
        mSplitPaint.setStrokeWidth(4 * density);
        mSplitPaint.setColor(Color.WHITE);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.mOnGestureListener = listener;
    }

    public void setMax(int max) {
        this.mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
        // A full bar ends the gesture: the later lift is not reported.
        if (progress >= mMax && mIsLongPress && !mIsOver) {
            mIsOver = true;
            mIsLongPress = false;
            if (mOnGestureListener != null) {
                mOnGestureListener.onOver();
            }
        }
    }

    /**
     * Marks the current progress as the start of a new segment.
     */
    public void setSplit() {
        mSplits.add(mProgress);
        invalidate();
    }

    public void cleanSplit() {
        mSplits.clear();
        invalidate();
    }

    /**
     * In delete mode the last segment is drawn in red.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.mDeleteMode = deleteMode;
        invalidate();
    }

    /**
     * Shrinks the button back to its normal size.
     */
    public void closeButton() {
        mIsLongPress = false;
        zoomTo(0f);
    }

    private void zoomTo(float target) {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        mZoomAnimator = ValueAnimator.ofFloat(mZoom, target);
        mZoomAnimator.setDuration(ZOOM_DURATION);
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mZoom = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mZoomAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsLongPress = false;
                mIsOver = false;
                postDelayed(mLongPressRunnable, LONG_PRESS_TIME);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                if (mIsLongPress) {
                    mIsLongPress = false;
                    if (mOnGestureListener != null) {
                        mOnGestureListener.onLift();
                    }
                } else if (!mIsOver && event.getAction() == MotionEvent.ACTION_UP) {
                    if (mOnGestureListener != null) {
                        mOnGestureListener.onClick();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mLongPressRunnable);
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = radius * (0.75f + 0.25f * mZoom);
        float inner = radius * (0.55f - 0.2f * mZoom);
        canvas.drawCircle(cx, cy, outer, mOuterPaint);
        canvas.drawCircle(cx, cy, inner, mInnerPaint);

        if (mProgress <= 0 || mMax <= 0) {
            return;
        }
        float half = mProgressPaint.getStrokeWidth() / 2f;
        mOval.set(cx - outer + half, cy - outer + half, cx + outer - half, cy + outer - half);
        float sweep = 360f * Math.min(mProgress, mMax) / mMax;
        canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        if (mDeleteMode && !mSplits.isEmpty()) {
            float start = 360f * mSplits.get(mSplits.size() - 1) / mMax;
            canvas.drawArc(mOval, -90 + start, sweep - start, false, mDeletePaint);
        }
        for (Float split : mSplits) {
            if (split > 0) {
                float angle = 360f * split / mMax;
                canvas.drawArc(mOval, -90 + angle - 1, 2, false, mSplitPaint);
            }
        }
    }
}
