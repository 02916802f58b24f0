package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片：同 CircleImageView 的裁剪方式，形状是 8dp 圆角的矩形。
 */
public class RoundAngleImageView extends CircleImageView {
    private static final float RADIUS_DP = 8f;

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addShape(Path path, RectF rect) {
        float r = RADIUS_DP * getResources().getDisplayMetrics().density;
        path.addRoundRect(rect, r, r, Path.Direction.CW);
    }
}
