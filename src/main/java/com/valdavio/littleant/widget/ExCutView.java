/*
 * Draws a single red rectangle outline, or nothing at all when the sign flag is set. setSeat
 * stores the corners and setSign switches between drawing and clearing. Neither setter calls
 * invalidate, so a change only shows on the next redraw.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valdavio.littleant.R;

/**
 * 自定义View可以在上面画图
 */

public class ExCutView extends View {
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int x, y, right, bottom;
    private boolean sign;

    public ExCutView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stroke_width));
    }

    public ExCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stroke_width));
        // Starts with an empty rectangle in drawing mode. The one-argument constructor gets the
        // same state from the field defaults.
        setSeat(0, 0, 0, 0);
        setSign(false);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // When sign is true, only the paint colour changes and no rectangle is drawn.
        if (sign){
            paint.setColor(Color.TRANSPARENT);
        }else {
            paint.setColor(Color.RED);
            Rect rect = new Rect(x, y, right, bottom);
            canvas.drawRect(rect, paint);
        }
        super.onDraw(canvas);

    }

    /**
     * x屏幕的左
     * y屏幕上边
     * right屏幕右
     * bottom屏幕底部
     */
    public void setSeat(int x, int y, int right, int bottom) {
        // Orders the corners so that left is at most right and top is at most bottom. For example,
        // setSeat(50, 80, 10, 20) stores the rectangle 10, 20, 50, 80.
        if (x <= right) {
            this.x = x;
            this.right = right;
        } else {
            this.x = right;
            this.right = x;
        }
        if (y <= bottom) {
            this.y = y;
            this.bottom = bottom;
        } else {
            this.y = bottom;
            this.bottom = y;
        }
    }

    public boolean isSign() {
        return sign;
    }

    /**
     * false 为画图
     * true 为清除
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }
}
