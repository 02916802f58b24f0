/*
 * Web view page whose script can open images natively by calling showImage through the interface
 * registered as phone. That call builds a NotesPhotoFragment over the given paths and adds it as
 * content. The last fragment built is kept so that onCreateUrl and onCreateCover can use its
 * current image; before any call, both return an empty string.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;

import java.util.ArrayList;

public class NotesWebViewFragment extends WebViewFragment {
    private NotesPhotoFragment fragment;

    public NotesWebViewFragment(String uri) {
        super(uri);
    }

    public NotesWebViewFragment(byte[] postData) {
        super(postData);
    }

    @Override
    public String onCreateUrl() {
        // Puts the photo fragment's current image path into the image_path query parameter of the
        // show address.
        return this.fragment != null ? App.PHONE_SERVICE_ROOT + "/resource/image/show?image_path=" + this.fragment.getPagerCurrentUrl() : "";
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        this.addJavascriptInterface(new PhotoJSInterface(this), "phone");
    }

    @Override
    public String onCreateCover() {
        return this.fragment != null ? this.fragment.getPagerCurrentUrl() : "";
    }

    private class PhotoJSInterface extends JSInterface{
        public PhotoJSInterface(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        @JavascriptInterface
        public void showImage(String path, String pathCurrent) {
            // Paths arrive as one string separated by #, so a.png#b.png becomes [a.png, b.png];
            // pathCurrent picks the starting page.
            String[] paths = path.split("#");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                list.add(paths[i]);
            }
            NotesWebViewFragment.this.fragment = new NotesPhotoFragment(list, pathCurrent);
            NotesWebViewFragment.this.addContentFragment(NotesWebViewFragment.this.fragment);
        }
    }

}
