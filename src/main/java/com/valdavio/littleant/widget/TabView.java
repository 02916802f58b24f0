/*
 * A tab with a title and an optional icon that keeps an index for the caller. Click handling fans
 * out: setOnClickListener is overridden to append to a list, and the single listener registered in
 * initClickEvent calls every listener in the order added. The one-argument constructor creates its
 * own centred TextView, while the XML constructors rely on onFinishInflate to find the views with
 * ids text and image.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;

import java.util.ArrayList;
import java.util.List;

public class TabView extends FrameLayout {
    public int mIndex;
    private TextView mText;
    /**
     * Set only by onFinishInflate, so for a tab built in code it stays null and setIcon does
     * nothing.
     */
    private ImageView mImage;
    private List<OnClickListener> listeners = new ArrayList<OnClickListener>();


    public TabView(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(getResources().getColorStateList(R.color.indicator_color));
        setFocusable(true);

        setBackgroundResource(R.drawable.indicator_bg);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    public TextView getmText() {
        return mText;
    }


    /**
     * Listeners accumulate instead of replacing each other, and none can be removed.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listeners.add(l);
    }

    private void initClickEvent() {
        // Calls the superclass setter directly, because this class's override would only add to
        // the list.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnClickListener lis : listeners) {
                    lis.onClick(v);
                }
            }
        });
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    /**
     * Has no effect; the label size is left unchanged.
     */
    public void setTextSize(int sp) {
    }

    public void setTitle(String title) {
        if (mText != null) mText.setText(title);
    }

    public void setIcon(int icon) {
        if (mImage != null) mImage.setImageResource(icon);
    }

    @SuppressLint("NewApi")
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces mText with the inflated child; if the layout has no view with id text, mText
        // becomes null and setTitle does nothing.
        mText = (TextView) findViewById(R.id.text);
        mImage = (ImageView) findViewById(R.id.image);
    }

    public ImageView getIconImageView() {
        return mImage;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

}
