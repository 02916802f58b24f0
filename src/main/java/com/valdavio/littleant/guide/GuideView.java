package com.valdavio.littleant.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 新手引导层：盖住整个界面的半透明底色，在目标控件处挖出一个洞（圆、椭圆或圆角矩形），
 * 说明视图放在洞的上方或下方，点击任意处回调 OnClickCallback。
 */
public class GuideView extends FrameLayout {
    private static final float HOLE_PADDING_DP = 8f;

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View mTargetView;
    private View mCustomGuideView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.CIRCULAR;
    private int mBgColor = Color.argb(0xcc, 0, 0, 0);
    private OnClickCallback mOnClickCallback;

    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mHole = new RectF();
    private final int[] mLocation = new int[2];
    private final int[] mSelfLocation = new int[2];
    private final int[] mLastTarget = new int[4];

    private final ViewTreeObserver.OnGlobalLayoutListener mTargetLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The hole follows the target when it is laid out, moves or changes size.
            mTargetView.getLocationInWindow(mLocation);
            if (mLocation[0] != mLastTarget[0] || mLocation[1] != mLastTarget[1]
                    || mTargetView.getWidth() != mLastTarget[2] || mTargetView.getHeight() != mLastTarget[3]) {
                mLastTarget[0] = mLocation[0];
                mLastTarget[1] = mLocation[1];
                mLastTarget[2] = mTargetView.getWidth();
                mLastTarget[3] = mTargetView.getHeight();
                requestLayout();
                invalidate();
            }
        }
    };

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCallback != null) {
                    mOnClickCallback.onClickedGuideView();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * Lays the guide over the whole activity window.
     */
    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if (mCustomGuideView != null && mCustomGuideView.getParent() == null) {
            addView(mCustomGuideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mTargetView != null) {
            mTargetView.getViewTreeObserver().addOnGlobalLayoutListener(mTargetLayoutListener);
        }
    }

    public void hide() {
        if (mTargetView != null) {
            mTargetView.getViewTreeObserver().removeGlobalOnLayoutListener(mTargetLayoutListener);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
    }

    /**
     * Computes the hole around the target in this view's coordinates; empty when there is no
     * target or it has no size yet.
     */
    private boolean computeHole() {
        if (mTargetView == null || mTargetView.getWidth() == 0 || mTargetView.getHeight() == 0) {
            mHole.setEmpty();
            return false;
        }
        mTargetView.getLocationInWindow(mLocation);
        getLocationInWindow(mSelfLocation);
        float padding = HOLE_PADDING_DP * getResources().getDisplayMetrics().density;
        float left = mLocation[0] - mSelfLocation[0];
        float top = mLocation[1] - mSelfLocation[1];
        float right = left + mTargetView.getWidth();
        float bottom = top + mTargetView.getHeight();
        if (mShape == MyShape.CIRCULAR) {
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            float radius = Math.max(mTargetView.getWidth(), mTargetView.getHeight()) / 2f + padding;
            mHole.set(cx - radius, cy - radius, cx + radius, cy + radius);
        } else {
            mHole.set(left - padding, top - padding, right + padding, bottom + padding);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mCustomGuideView == null || mCustomGuideView.getParent() != this) {
            return;
        }
        int cw = mCustomGuideView.getMeasuredWidth();
        int ch = mCustomGuideView.getMeasuredHeight();
        int width = r - l;
        int height = b - t;
        int left;
        int top;
        if (computeHole()) {
            // Centred on the target, kept inside the screen, above or below the hole.
            left = (int) (mHole.centerX() - cw / 2f);
            left = Math.max(0, Math.min(left, width - cw));
            top = mDirection == Direction.TOP ? (int) mHole.top - ch : (int) mHole.bottom;
        } else {
            left = (width - cw) / 2;
            top = (height - ch) / 2;
        }
        mCustomGuideView.layout(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mBgColor);
        if (computeHole()) {
            switch (mShape) {
                case CIRCULAR:
                    canvas.drawCircle(mHole.centerX(), mHole.centerY(), mHole.width() / 2f, mHolePaint);
                    break;
                case ELLIPSE:
                    canvas.drawOval(mHole, mHolePaint);
                    break;
                case RECTANGULAR:
                    float radius = HOLE_PADDING_DP * getResources().getDisplayMetrics().density;
                    canvas.drawRoundRect(mHole, radius, radius, mHolePaint);
                    break;
            }
        }
        canvas.restoreToCount(layer);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.mCustomGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.mShape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.mBgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.mOnClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
