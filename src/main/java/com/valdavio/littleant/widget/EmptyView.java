/*
 * Placeholder with an icon and a message, shown in place of missing content. The child views are
 * looked up by id once inflation finishes, so the setters only work on an instance inflated from a
 * layout that contains empty_text and empty_image. setIsTransverse resizes the icon and moves
 * margins on phones for landscape or portrait. isScreenChange reports which orientation the
 * current configuration has.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

public class EmptyView extends LinearLayout {


    private TextView mText;
    private ImageView mImage;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.empty_text);
        mImage = (ImageView) findViewById(R.id.empty_image);
    }

    public void setEmptyMessage(String message) {
        mText.setText(message);
    }

    public void setEmptyIcon(int res) {
        mImage.setImageResource(res);
    }

    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Returns true only for landscape; portrait and any other value give false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Expects this view to sit inside a FrameLayout and the text to be a direct child of this
     * layout, because both layout params are cast to those types. On tablets only the icon's
     * unchanged params are reapplied.
     */
    public void setIsTransverse(boolean isTransverse) {
        FrameLayout.LayoutParams frameParams;
        ViewGroup.LayoutParams layoutParams;
        LinearLayout.LayoutParams tvParams;
        layoutParams = mImage.getLayoutParams();
        if (isTransverse) {
            if (!App.isTablet(getContext())) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_180);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_128_180);
                frameParams = (FrameLayout.LayoutParams) getLayoutParams();
                // Landscape sets a top margin on this view and portrait sets a bottom margin.
                // Neither branch clears the margin the other branch set.
                frameParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                tvParams = (LayoutParams) mText.getLayoutParams();
                tvParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);
                mText.setLayoutParams(tvParams);
                this.setLayoutParams(frameParams);
            }
        } else {
            if (!App.isTablet(getContext())) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_240_350);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_150_200);
                frameParams = (FrameLayout.LayoutParams) getLayoutParams();
                frameParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
                tvParams = (LayoutParams) mText.getLayoutParams();
                tvParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_15_20);
                mText.setLayoutParams(tvParams);
                this.setLayoutParams(frameParams);
            }
        }
        mImage.setLayoutParams(layoutParams);
    }
}
