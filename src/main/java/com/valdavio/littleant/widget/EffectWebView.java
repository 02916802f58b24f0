/*
 * WebView with JavaScript enabled that turns JavaScript alerts into toasts and does not handle
 * touches itself. The WebView is built on the application context, while the toast uses the
 * context that was passed in.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdavio.littleant.utils.ToastUtils;

public class EffectWebView extends WebView {

    public EffectWebView(final Context context) {
        super(context.getApplicationContext());
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                ToastUtils.getInstance(context).show(message);
                result.cancel();
                return true;
            }
        });
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every requested URL itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                EffectWebView.this.stopLoading();
            }

        });
        getSettings().setJavaScriptEnabled(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means this view consumes no touches itself, so it does not scroll or
        // react to taps on its own.
        return false;
    }
}
