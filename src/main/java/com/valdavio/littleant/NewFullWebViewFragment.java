/*
 * A WebViewFragment shown full screen with no action bar or refresh. setmUrl loads a new address
 * one second after being called.
 */
package com.valdavio.littleant;

import android.os.Handler;

public class NewFullWebViewFragment extends WebViewFragment {
    public NewFullWebViewFragment(String url) {
        super(url);
    }

    public void setmUrl(final String url){
        // new Handler() binds to the calling thread's Looper, so setmUrl must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        },1000);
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
}
