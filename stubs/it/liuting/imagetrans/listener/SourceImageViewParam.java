// Stand-in for it.liuting.imagetrans (an image viewer library), not served by any registry:
// tells the viewer where each image is shown on the screen below it.
package it.liuting.imagetrans.listener;

import android.view.View;

import it.liuting.imagetrans.ScaleType;

public interface SourceImageViewParam {
    /** The view showing the image at position, or null when it is not on screen. */
    View getSourceView(int position);

    ScaleType getScaleType(int position);
}
