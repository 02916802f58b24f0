/*
 * Shows a web page through WebViewFragment, loading its URL half a second after the load is
 * requested and keeping that URL in the fragment arguments so a recreated instance can read it
 * back. The URL constructor writes it under "mUrl", onCreate copies it into mUrl, and loadWebUrl
 * posts the delayed load. setmUrl loads a different URL after the same 500 ms delay. The screen
 * opts out of refresh, the action bar and context-menu handling, and reports itself as full-screen
 * capable.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

public class FullWebViewFragment extends WebViewFragment {
    public FullWebViewFragment() {
    }

    public FullWebViewFragment(String url){
        super(url);
        Log.d("kk", "url:" + url);
        Bundle args = new Bundle();
        args.putString("mUrl", url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mUrl keeps whatever value it already had.
        if (getArguments() != null) {
            mUrl = getArguments().getString("mUrl");
        }
    }

    public void setmUrl(final String url) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
                Log.d("xgw2", "url::::" + url);
            }
        }, 500);
    }

    @Override
    public void beforeClear() {
        // Runs the page's own clearScreen() JavaScript through a javascript: URL.
        loadUrl("javascript:clearScreen();");
    }

    @Override
    public void loadWebUrl() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                loadUrl(mUrl);
            }
        }, 500);
    }

    @Override
    public boolean refreshable() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public boolean fullAble() {
        return true;
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }
}
