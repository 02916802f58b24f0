// Stand-in for the single-thumb fork of com.edmodo.rangebar.RangeBar (the served 1.0.0 has two
// thumbs and another listener), not served by any registry: a bar of ticks with one draggable
// thumb.
package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five ticks (indices 0 to 4) on a line; the thumb sits on one of them. Dragging or tapping moves
 * it to the nearest tick and calls onIndexChangeListener once the finger is lifted, a tap on the
 * tick it shows included.
 */
public class RangeBar extends View {

    private static final int TICK_COUNT = 5;

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex);
    }

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener mListener;
    private int mLeftIndex;
    private float mDragX = -1;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setColor(Color.parseColor("#cccccc"));
        mBarPaint.setStrokeWidth(dp(2));
        mThumbPaint.setColor(Color.parseColor("#33b5e5"));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /** Puts the thumb on this tick. */
    public void setmLeftIndex(int index) {
        mLeftIndex = Math.max(0, Math.min(TICK_COUNT - 1, index));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(48), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float left() {
        return getPaddingLeft() + dp(16);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dp(16);
    }

    private float tickX(int index) {
        return left() + (right() - left()) * index / (TICK_COUNT - 1);
    }

    private int nearestIndex(float x) {
        float step = (right() - left()) / (TICK_COUNT - 1);
        int index = Math.round((x - left()) / step);
        return Math.max(0, Math.min(TICK_COUNT - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, right(), y, mBarPaint);
        for (int i = 0; i < TICK_COUNT; i++) {
            canvas.drawLine(tickX(i), y - dp(6), tickX(i), y + dp(6), mBarPaint);
        }
        float x = mDragX >= 0 ? Math.max(left(), Math.min(right(), mDragX)) : tickX(mLeftIndex);
        canvas.drawCircle(x, y, dp(12), mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int index = nearestIndex(event.getX());
                mDragX = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                mLeftIndex = index;
                if (mListener != null) {
                    mListener.onIndexChangeListener(this, index);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragX = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
