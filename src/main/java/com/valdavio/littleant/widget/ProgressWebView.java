/*
 * A WebView that draws its own load-progress bar as a child view and reports when a page finishes
 * loading. The constructor installs an internal WebChromeClient. setWebChromeClient is overridden
 * to only store the caller's client, and the internal client forwards each overridden callback to
 * it except onProgressChanged, which it handles itself. Progress updates show, fill and fade out
 * the bar, and scrolling moves the bar so it stays at the visible top. setProgressVisiblity
 * decides whether the bar reappears on the next load.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.valdavio.littleant.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ProgressWebView extends WebView {

    @Override
    public void setWebChromeClient(WebChromeClient client) {

        // Super is not called, so the forwarding client installed in the constructor stays in
        // place. A null client makes every forwarder fall back to the base behavior: void ones do
        // nothing and boolean ones return false.
        chromeClient = client;
    }

    /**
     * This is a child of the WebView, which is an AbsoluteLayout, so its x and y layout params
     * place it over the page.
     */
    private ProgressBar progressbar;
    /**
     * Decides whether the bar may be shown again when a new load begins; only setProgressVisiblity
     * changes it.
     */
    private boolean isVisiblity = true;

    public ProgressWebView(Context context) {
        super(context);
        progressbar = new CircularProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width, takes its height from the dp_3_4 dimension and starts at x
        // 0, y 0; onScrollChanged later moves these coordinates.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_3_4), 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.webvew_loading);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
        // Forward every callback to the client set by the caller, but keep progress handling here
        super.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                if (chromeClient != null)
                    chromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                if (chromeClient != null)
                    chromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                if (chromeClient != null)
                    chromeClient.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                if (chromeClient != null)
                    chromeClient.onShowCustomView(view, callback);
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {

                if (chromeClient != null)
                    chromeClient.onShowCustomView(view, requestedOrientation, callback);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false when no client is set matches the base WebChromeClient default,
                // which leaves the WebView to handle the event itself.
                return chromeClient == null ? false : chromeClient.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                return chromeClient == null ? false : chromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return chromeClient == null ? false : chromeClient.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

                return chromeClient == null ? false : chromeClient.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return chromeClient == null ? false : chromeClient.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return chromeClient == null ? false : chromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return chromeClient == null ? false : chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (chromeClient != null)
                    chromeClient.onCloseWindow(window);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                if (chromeClient != null)
                    chromeClient.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (chromeClient != null)
                    chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onHideCustomView() {
                if (chromeClient != null)
                    chromeClient.onHideCustomView();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {

                if (chromeClient != null)
                    chromeClient.onPermissionRequest(request);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {

                if (chromeClient != null)
                    chromeClient.onPermissionRequestCanceled(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Any value of 100 or above counts as finished. The bar is filled, hidden and
                // given a 400 ms fade from full to zero opacity, and the page-load listener is
                // notified each time this branch runs.
                if (newProgress >= 100) {

                    progressbar.setProgress(100);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    // GONE is the state the else branch checks to tell that a new load has begun.
                    progressbar.setVisibility(View.GONE);
                    alphaAnimation.setDuration(400);
                    progressbar.clearAnimation();
                    progressbar.startAnimation(alphaAnimation);
                    if (onPageLoadListener != null)onPageLoadListener.onPageLoaded();

                } else {
                    // Example: after a finished load the bar is GONE, and a report of 30 makes it
                    // VISIBLE again only if the last setProgressVisiblity call passed true (the
                    // default), then sets 30. While the bar is already visible, only the value
                    // changes.
                    if (progressbar.getVisibility() == View.GONE) {
                        if (isVisiblity) progressbar.setVisibility(View.VISIBLE);
                        else progressbar.setVisibility(View.GONE);
                    }
                    progressbar.setProgress(newProgress);
                }
                // Only the base no-op is called, so the client passed to setWebChromeClient never
                // receives progress updates.
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (chromeClient != null)
                    chromeClient.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (chromeClient != null)
                    chromeClient.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                if (chromeClient != null)
                    chromeClient.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onRequestFocus(WebView view) {
                if (chromeClient != null)
                    chromeClient.onRequestFocus(view);
            }

            @Override
            public boolean onJsTimeout() {
                return chromeClient == null ? false : chromeClient.onJsTimeout();
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Keep the progress bar pinned to the visible top-left corner
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // LayoutParams here resolves to AbsoluteLayout.LayoutParams through WebView's superclass,
        // the type set in the constructor. Children scroll with the content, so placing the bar at
        // the new scroll offsets keeps it at the viewport's top edge. Example: scrolled 500 px
        // down, the bar moves to y 500.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * This reflects only the bar's visibility. It returns false for a whole load after
     * setProgressVisiblity(false), and false once progress reaches 100.
     */
    public boolean isLoading() {
        return progressbar.getVisibility() == View.VISIBLE;
    }

    /**
     * The new visibility applies at once and is also remembered, so the progress callback honors
     * it on later loads.
     */
    public void setProgressVisiblity(boolean isVisiblity) {
        progressbar.setVisibility(isVisiblity ? View.VISIBLE : View.GONE);
        this.isVisiblity = isVisiblity;
    }

    /**
     * Stays null until setWebChromeClient is called, and every forwarder checks it before use.
     */
    private WebChromeClient chromeClient;

    /**
     * Optional; onProgressChanged notifies it when progress reaches 100.
     */
    private OnPageLoadListener onPageLoadListener;
    public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
        this.onPageLoadListener = onPageLoadListener;
    }
    /**
     * Takes no arguments, so the callback carries no URL or page data.
     */
    public interface OnPageLoadListener{
        void onPageLoaded();
    }
}
