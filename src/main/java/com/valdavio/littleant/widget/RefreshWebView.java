/*
 * A WebView subclass that only adds the constructor used when inflating from XML.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RefreshWebView extends WebView {
    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



}
