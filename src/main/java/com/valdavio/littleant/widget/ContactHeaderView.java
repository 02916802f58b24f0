package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ExUploadImageUtils;
import com.valdavio.littleant.R;

/**
 * 联系人顶部的一项：圆形头像，下面是名字。
 */
public class ContactHeaderView extends LinearLayout {
    private CircleImageView mAvatar;
    private TextView mTitle;

    public ContactHeaderView(Context context) {
        this(context, null);
    }

    public ContactHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        int size = (int) (48 * density);
        mAvatar = new CircleImageView(context);
        mAvatar.setImageResource(R.drawable.header_default);
        addView(mAvatar, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setMaxWidth((int) (64 * density));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (4 * density);
        addView(mTitle, lp);
    }

    public void setAvatar(String url) {
        ExUploadImageUtils.getInstance(getContext()).display(url, mAvatar, R.drawable.header_default);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
