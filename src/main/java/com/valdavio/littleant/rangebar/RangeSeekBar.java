package com.valdavio.littleant.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 区间选择条：两个滑块在 [最小值, 最大值] 上选出一段，选中的值（保留一位小数）显示在滑块上方。
 */
public class RangeSeekBar extends View {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHeight;
    private final int mActiveColor = Color.rgb(47, 175, 233);

    private double mAbsoluteMin = 0;
    private double mAbsoluteMax = 100;
    /**
     * Selected values as fractions 0..1 of the whole range.
     */
    private double mNormalizedMin = 0;
    private double mNormalizedMax = 1;
    /**
     * 0 = none, 1 = min thumb, 2 = max thumb.
     */
    private int mPressedThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mLineHeight = 4 * density;
        mLinePaint.setStrokeWidth(mLineHeight);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setShadowLayer(2 * density, 0, density, Color.argb(80, 0, 0, 0));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.rgb(51, 51, 51));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    /**
     * Sets the whole range; the selection becomes the whole range.
     */
    public void setRangeValues(double min, double max) {
        mAbsoluteMin = min;
        mAbsoluteMax = max;
        mNormalizedMin = 0;
        mNormalizedMax = 1;
        invalidate();
    }

    private double getSelectedMinValue() {
        return toValue(mNormalizedMin);
    }

    public double getSelectedMaxValue() {
        return toValue(mNormalizedMax);
    }

    private double toValue(double normalized) {
        double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
        return Math.round(value * 10) / 10.0;
    }

    private float toScreenX(double normalized) {
        float start = getPaddingLeft() + mThumbRadius;
        float end = getWidth() - getPaddingRight() - mThumbRadius;
        return (float) (start + normalized * (end - start));
    }

    private double toNormalized(float x) {
        float start = getPaddingLeft() + mThumbRadius;
        float end = getWidth() - getPaddingRight() - mThumbRadius;
        if (end <= start) {
            return 0;
        }
        return Math.max(0, Math.min(1, (x - start) / (end - start)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mThumbRadius * 2 + mTextPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() - getPaddingBottom() - mThumbRadius - 2;
        float minX = toScreenX(mNormalizedMin);
        float maxX = toScreenX(mNormalizedMax);
        mLinePaint.setColor(Color.rgb(221, 221, 221));
        canvas.drawLine(toScreenX(0), cy, toScreenX(1), cy, mLinePaint);
        mLinePaint.setColor(mActiveColor);
        canvas.drawLine(minX, cy, maxX, cy, mLinePaint);
        canvas.drawCircle(minX, cy, mThumbRadius, mThumbPaint);
        canvas.drawCircle(maxX, cy, mThumbRadius, mThumbPaint);
        float textY = cy - mThumbRadius - mTextPaint.descent() - 2;
        canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, textY, mTextPaint);
        // The min label is left out when the thumbs are too close for two labels.
        if (maxX - minX > mThumbRadius * 2) {
            canvas.drawText(String.valueOf(getSelectedMinValue()), minX, textY, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when they overlap, the one that can still move is.
                float dMin = Math.abs(x - toScreenX(mNormalizedMin));
                float dMax = Math.abs(x - toScreenX(mNormalizedMax));
                if (dMin < dMax || (dMin == dMax && x < toScreenX(mNormalizedMin))) {
                    mPressedThumb = 1;
                } else {
                    mPressedThumb = 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        double value = toNormalized(x);
        if (mPressedThumb == 1) {
            mNormalizedMin = Math.min(value, mNormalizedMax);
        } else if (mPressedThumb == 2) {
            mNormalizedMax = Math.max(value, mNormalizedMin);
        }
        invalidate();
    }
}
