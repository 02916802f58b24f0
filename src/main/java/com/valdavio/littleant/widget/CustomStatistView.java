/*
 * A label view that inflates a small layout and shows the name passed to its constructor. The
 * constructors without a name leave the field null, so the label is set to null and shows empty
 * text.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class CustomStatistView extends LinearLayout {
    private TextView textView;

    private String name;
    /**
     * The name is stored before initView runs, because initView reads it right away.
     */
    public CustomStatistView(Context context ,String name) {
        super(context);
        this.name=name;
        initView(context);
    }

    public CustomStatistView(Context context) {
        super(context);
        initView(context);
    }

    public CustomStatistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {
        // Inflating with a null root drops any layout params declared on the layout's root.
        View view = View.inflate(context, R.layout.custom_statist_layout, null);
        textView = (TextView) view.findViewById(R.id.name);
        textView.setText(name);
        addView(view);
    }
}
