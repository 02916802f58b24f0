/*
 * An editable viewpoint entry whose cancel icon deletes the entry from the list holding it.
 * setView inflates the layout, wires the icon and caches the edit field for setPoint and the
 * getters.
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

public class DiscussGuanDianView extends LinearLayout {
    private ImageView guandian_cancel;

    public ImageView getGuandian_cancel() {
        return guandian_cancel;
    }

    private EditText guanDianEditText;
    /**
     * Exposed by a getter, but setView never assigns it.
     */
    public TextView guandianTextView;

    public DiscussGuanDianView(Context context) {
        super(context);
        setView();
    }

    public TextView getGuandianTextView() {
        return guandianTextView;
    }

    public EditText getGuanDianEditText() {
        return guanDianEditText;
    }

    public DiscussGuanDianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView();
    }

    public void setView() {
        // Inflated without attaching, so the layout's root params are kept, then added as the only
        // child.
        View guanDianLayout = LayoutInflater.from(getContext()).inflate(R.layout.guandian_layout, this, false);
        guandian_cancel = (ImageView) guanDianLayout.findViewById(R.id.guandian_cancel);
        guandian_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the entry to sit directly inside a LinearLayout; the entry
                // removes itself from that parent.
                LinearLayout parent = (LinearLayout) getParent();
                parent.removeView(DiscussGuanDianView.this);
            }
        });
        guanDianEditText = (EditText) guanDianLayout.findViewById(R.id.guandian_editText);
        addView(guanDianLayout);
    }

    /**
     * Replaces whatever the user has typed with the given text.
     */
    public void setPoint(String value) {
        guanDianEditText.setText(value);
    }
}
