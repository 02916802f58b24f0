/*
 * Wraps a WebView in a FrameLayout at full width and content height, and passes loading, settings
 * and listener calls through to it. By default, a link clicked in the inner WebView is not loaded
 * in place. It is handed to the hosting LittleAntActivity as a new WebViewFragment for that URL.
 * Inside that fragment, once mTitle is set, further navigation is allowed only to hosts that pass
 * isWhiteUrl; other links show a toast and are blocked. With the two-argument constructor,
 * setOpenNewPage(false) lets the WebView follow links itself. removeAllViews destroys the inner
 * WebView.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.utils.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WrapcontentWebView extends FrameLayout {
    /**
     * Every pass-through method calls this view, and it is null after removeAllViews.
     */
    private WebView webview;
    /**
     * Read only by the client that the AttributeSet constructor installs: true sends clicks to a
     * new fragment, false lets the WebView load them itself.
     */
    private boolean openNewPage=true;

    private boolean isWhiteUrl(String url) {
        boolean isWhiteUrl = false;
        URL asURL = null;
        try {
            asURL = new URL(url);
            String host = asURL.getHost().toLowerCase(Locale.ROOT);
            // The leading dot in the suffix test stops a host such as "myschool-site.example" from
            // matching.
            if (host.equals("school-site.example") || host.endsWith(".school-site.example") || host.equals("203.0.113.10") || host.equals("203.0.113.11"))
                isWhiteUrl = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return isWhiteUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WrapcontentWebView(Context context) {
        super(context);
        webview = new WebView(context.getApplicationContext());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ((LittleAntActivity) context).startFragment(new WebViewFragment(url) {

                    @Override
                    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // While mTitle is null the fragment handles the URL as usual, and only
                        // after that is the whitelist applied.
                        if (mTitle == null)
                            return super.shouldOverrideUrlLoading(view, url);
                        else {
                            if (!WrapcontentWebView.this.isWhiteUrl(url))
                                ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址，不能进入第二层");
                            else
                                return super.shouldOverrideUrlLoading(view, url);
                            // Returning true cancels the load, so the fragment stays on its
                            // current page.
                            return true;
                        }
                    }
                });
                // Returning true stops this embedded WebView from loading the clicked URL itself.
                return true;
            }
        });
        addView(webview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOpenNewPage(boolean openNewPage) {
        this.openNewPage = openNewPage;
    }


    /**
     * This replaces the constructor's client, so clicks no longer open fragments, and neither the
     * whitelist nor openNewPage applies any more.
     */
    public void setWebViewClient(WebViewClient client){
        webview.setWebViewClient(client);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollbarEnabled) {
        webview.setHorizontalScrollBarEnabled(horizontalScrollbarEnabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollbarEnabled) {
        webview.setVerticalScrollBarEnabled(verticalScrollbarEnabled);
    }

    public void addJavascriptInterface(Object object, String name){
        webview.addJavascriptInterface(object, name);
    }

    public boolean canGoBack(){
        return webview.canGoBack();
    }


    public void goBack(){
        webview.goBack();
    }

    public void loadUrl(String url){
        webview.loadUrl(url);
    }

    public void setDownloadListener(DownloadListener listener){
        webview.setDownloadListener(listener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WrapcontentWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        webview = new WebView(context.getApplicationContext());
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The flag is read on each click, so setOpenNewPage affects later clicks without
                // installing a new client.
                if(openNewPage) {
                    ((LittleAntActivity) context).startFragment(new WebViewFragment(url) {
                        @Override
                        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (mTitle == null)
                                return super.shouldOverrideUrlLoading(view, url);
                            else {
                                if (!WrapcontentWebView.this.isWhiteUrl(url))
                                    ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址，不能进入第二层");
                                else
                                    return super.shouldOverrideUrlLoading(view, url);
                                return true;
                            }
                        }
                    });
                    return true;
                }else {
                    // Returning false lets the inner WebView load the URL in place.
                    return false;
                }

            }
        });
        addView(webview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void loadData(String text, String mineType, String utf_8) {
        webview.loadData(text, mineType, utf_8);
    }

    public void loadDataWithBaseURL(String baseUrl, String text, String mineType, String encoding, String historyUrl) {
        webview.loadDataWithBaseURL(baseUrl, text, mineType, encoding, historyUrl);
    }

    public void setDefaultTextEncodingName(String gbk) {
        webview.getSettings().setDefaultTextEncodingName(gbk);
    }

    @Override
    public void setBackgroundColor(int color) {
        webview.setBackgroundColor(color);
    }

    /**
     * Returns the WebView's own settings object, so changes take effect on it directly.
     */
    public WebSettings getWebSettings() {
        return webview.getSettings();
    }

    @Override
    public void removeAllViews() {
        // The WebView is detached from this layout first, then stopped and destroyed.
        super.removeAllViews();
        webview.stopLoading();
        webview.removeAllViews();
        webview.destroy();
        // After this, every pass-through method would throw NullPointerException, so this must be
        // the last call on the view.
        webview = null;
    }
}
