/*
 * Inflates barrage_layout as this view's single child and keeps handles to its text view and
 * avatar image so a caller can fill in one barrage item.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

/**
 * 弹幕框
 */

public class BarrageLinearlayout extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public BarrageLinearlayout(Context context) {
        super(context);
        initView();
    }

    public BarrageLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // The null parent means the root's layout_* attributes from XML are not applied, and
        // addView below gives it default LinearLayout params.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.barrage_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.barrage_textview);
        ImageView imageView = (ImageView) view.findViewById(R.id.barrage_avatar);
        // The setters only replace the stored references; a later setTextView or setImageView
        // changes what the getters return but not the child already shown.
        setTextView(textView);
        setImageView(imageView);
        addView(view);
    }

}
