/*
 * A Volley NetworkImageView subclass that adds no behavior of its own and only provides the
 * constructor used when inflating from XML.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class AutoFitNetworkImageView extends NetworkImageView {

    public AutoFitNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
