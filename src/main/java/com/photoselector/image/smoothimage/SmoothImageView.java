package com.photoselector.image.smoothimage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图的进出动画：transformIn 从缩略图的位置和大小（居中裁剪）放大到整屏（完整显示），背景由透明变黑；
 * transformOut 反向缩回缩略图。图片还没加载好时，动画等到图片到了再开始。
 */
public class SmoothImageView extends ImageView {
    private static final int STATE_NORMAL = 0;
    /**
     * Modes reported to the TransformListener.
     */
    private static final int STATE_TRANSFORM_IN = 1;
    private static final int STATE_TRANSFORM_OUT = 2;
    private static final int DURATION = 300;

    public interface TransformListener {
        void onTransformComplete(int mode);

        void onAnimationStart(int mode);
    }

    private int mOriginalLocationX;
    private int mOriginalLocationY;
    private int mOriginalWidth;
    private int mOriginalHeight;

    private int mState = STATE_NORMAL;
    private boolean mTransformPending;
    /**
     * 0 = drawn over the thumbnail, 1 = drawn over the whole view.
     */
    private float mFraction = 1;
    private int mBgAlpha;
    private ValueAnimator mAnimator;
    private TransformListener mTransformListener;

    private final int[] mSelfLocation = new int[2];
    private final RectF mRect = new RectF();
    private final Rect mSavedBounds = new Rect();

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalInfo(ImgLocation location) {
        mOriginalLocationX = location.getLocationX();
        mOriginalLocationY = location.getLocationY();
        mOriginalWidth = location.getWidth();
        mOriginalHeight = location.getHeight();
    }

    public void setOnTransformListener(TransformListener listener) {
        this.mTransformListener = listener;
    }

    public void transformIn() {
        mState = STATE_TRANSFORM_IN;
        mFraction = 0;
        mBgAlpha = 0;
        mTransformPending = true;
        invalidate();
    }

    public void transformOut() {
        mState = STATE_TRANSFORM_OUT;
        mTransformPending = true;
        invalidate();
    }

    private boolean hasImageSize() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_NORMAL) {
            if (mBgAlpha > 0) {
                canvas.drawColor(Color.argb(mBgAlpha, 0, 0, 0));
            }
            super.onDraw(canvas);
            return;
        }
        if (!hasImageSize() || getWidth() == 0 || getHeight() == 0) {
            // Waits for the picture; setting it invalidates this view again.
            return;
        }
        if (mTransformPending) {
            mTransformPending = false;
            startTransform(mState);
        }
        Drawable d = getDrawable();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        getLocationOnScreen(mSelfLocation);
        float startLeft = mOriginalLocationX - mSelfLocation[0];
        float startTop = mOriginalLocationY - mSelfLocation[1];
        float startScale = Math.max(mOriginalWidth / dw, mOriginalHeight / dh);
        float endScale = Math.min(getWidth() / dw, getHeight() / dh);
        float t = mFraction;
        mRect.set(startLeft + (0 - startLeft) * t,
                startTop + (0 - startTop) * t,
                startLeft + mOriginalWidth + (getWidth() - startLeft - mOriginalWidth) * t,
                startTop + mOriginalHeight + (getHeight() - startTop - mOriginalHeight) * t);
        float scale = startScale + (endScale - startScale) * t;

        canvas.drawColor(Color.argb(mBgAlpha, 0, 0, 0));
        int save = canvas.save();
        canvas.clipRect(mRect);
        canvas.translate(mRect.centerX() - dw * scale / 2f, mRect.centerY() - dh * scale / 2f);
        canvas.scale(scale, scale);
        mSavedBounds.set(d.getBounds());
        d.setBounds(0, 0, (int) dw, (int) dh);
        d.draw(canvas);
        d.setBounds(mSavedBounds);
        canvas.restoreToCount(save);
    }

    private void startTransform(final int mode) {
        stopAnimator();
        float from = mode == STATE_TRANSFORM_IN ? 0 : 1;
        float to = mode == STATE_TRANSFORM_IN ? 1 : 0;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                mBgAlpha = (int) (255 * mFraction);
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mTransformListener != null) {
                    mTransformListener.onAnimationStart(mode);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After growing in, the picture is shown as a plain full-size image; after
                // shrinking out, the last frame stays until the screen closes.
                if (mode == STATE_TRANSFORM_IN) {
                    mState = STATE_NORMAL;
                    invalidate();
                }
                if (mTransformListener != null) {
                    mTransformListener.onTransformComplete(mode);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Stops a running animation without reporting it as complete.
     */
    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }
}
