/*
 * Pager page that shows one image, loaded from the path given at construction, and has no action
 * bar.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.utils.ExUploadImageUtils;

public class PlayVideoContentFragment extends PagerItemFragment {

    private ImageView mIv;
    private String path;

    public PlayVideoContentFragment(String path) {
        this.path = path;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so layout attributes on the layout's root are ignored.
        View view = inflater.inflate(R.layout.video_content_fragment, null);
        mIv = (ImageView) view.findViewById(R.id.play_iv);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // A null or empty path leaves the image view blank; otherwise ExUploadImageUtils loads it
        // into mIv, which onCreateContentView must already have set.
        if (path != null && !path.equals("")) {
            initImage();
        }
    }

    private void initImage() {

        ExUploadImageUtils.getInstance(getActivity()).display(path, mIv);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
