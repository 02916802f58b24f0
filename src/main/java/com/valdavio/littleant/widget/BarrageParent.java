/*
 * A FrameLayout that holds floating barrage items, sends taps on BarrageView children to one
 * registered listener, and pauses, resumes or removes them as a group. Children added through
 * addBarrage get the click hook. pauseBarrage and resumeBarrage walk the current children and skip
 * anything that is not a BarrageView.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 弹幕的父容器
 */

public class BarrageParent extends FrameLayout{

    /**
     * Only one listener is held; while it is null, taps on barrage items do nothing.
     */
    private OnBarrageClickListener clickListener;

    /**
     * 设置弹幕的监听
     */
    public interface OnBarrageClickListener {
        void onBarrageClick(BarrageView barrageView);
    }

    public BarrageParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加子视图
     */
    public void addBarrage(final View child) {
        // Children that are not BarrageView are still added but get no click hook.
        addView(child);
        if (child instanceof BarrageView) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after a barrage was
                    // added still receives its clicks.
                    if (clickListener != null) {
                        clickListener.onBarrageClick((BarrageView) child);
                    }
                }
            });
        }
    }

    public void setOnBarrageClickListener(OnBarrageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 停止弹幕动画
     */
    public void pauseBarrage() {
        BarrageView barrageView;
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof BarrageView) {
                barrageView = (BarrageView) child;
                barrageView.pause();
            }
        }
    }

    /**
     * 恢复弹幕动画
     */
    public void resumeBarrage() {
        BarrageView barrageView;
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof BarrageView) {
                barrageView = (BarrageView) child;
                barrageView.resume();
            }
        }
    }

    /**
     * 清除所有弹幕，包括未消失的。
     */
    public void clearBarrage() {
        // Removes every child, BarrageView or not, without pausing it first.
        removeAllViews();
    }

}
