/*
 * A topic entry that shows a fixed prefix plus a given value in an edit field. Its cancel icon
 * removes the entry from its parent. setView inflates the layout, wires the icon and fills the
 * field once. Later changes are made through the exposed EditText.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class DiscussView extends LinearLayout {
    private ImageView guandian_cancel;

    public ImageView getGuandian_cancel() {
        return guandian_cancel;
    }

    private EditText guanDianEditText;
    public TextView guandianTextView;
    /**
     * Only read once, while setView fills the field.
     */
    private String value;

    public DiscussView(Context context, String value) {
        super(context);
        // The value is stored before setView runs, because setView reads it to fill the field.
        this.value = value;
        setView();
    }

    public TextView getGuandianTextView() {
        return guandianTextView;
    }

    public EditText getGuanDianEditText() {
        return guanDianEditText;
    }

    public DiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView();
    }

    public void setView() {
        // Uses the topic layout instead of the viewpoint one, but has the same inflate-then-add
        // order.
        View guanDianLayout = LayoutInflater.from(getContext()).inflate(R.layout.guandian_talk_layout, this, false);
        guandian_cancel = (ImageView) guanDianLayout.findViewById(R.id.guandian_cancel);
        guandian_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects a LinearLayout parent; the entry removes itself from it.
                LinearLayout parent = (LinearLayout) getParent();
                parent.removeView(DiscussView.this);
            }
        });
        guanDianEditText = (EditText) guanDianLayout.findViewById(R.id.guandian_editText);
        // A value of "abc" shows "话题内容abc". With the XML constructor the value is null, and only
        // the prefix is shown.
        guanDianEditText.setText("话题内容" + (value == null ? "" : value));
        addView(guanDianLayout);
    }

    /**
     * Has an empty body, so calling it has no effect on the entry.
     */
    public void onDelete(int position) {

    }
}
