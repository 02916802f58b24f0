// Stand-in for it.liuting.imagetrans (an image viewer library), not served by any registry:
// the loader the viewer gets its images from.
package it.liuting.imagetrans.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoad {

    interface LoadCallback {
        void loadFinish(Drawable drawable);
    }

    /** Loads url for imageView and hands the picture to callback. */
    void loadImage(String url, LoadCallback callback, ImageView imageView);

    boolean isCache(String url);

    /** The viewer closed: stop everything. */
    void destroy();

    /** The page of url went away: stop loading it. */
    void cancel(String url);
}
