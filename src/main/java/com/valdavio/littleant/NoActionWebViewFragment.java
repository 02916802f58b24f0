/*
 * A WebViewFragment with sharing and note creation turned off, for either a string or a byte-array
 * URL.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;

@SuppressLint("ValidFragment")
public class NoActionWebViewFragment extends WebViewFragment {
    public NoActionWebViewFragment(String url) {
        super(url);
    }

    public NoActionWebViewFragment(byte[] url) {
        super(url);
    }

    @Override
    protected boolean shareAble() {
        return false;
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }
}
