// Stand-in for it.liuting.imagetrans (an image viewer library), not served by any registry:
// the hooks of the viewer.
package it.liuting.imagetrans.listener;

/**
 * onSaveClick is called when the user picks 保存图片 after a long press on an image.
 */
public abstract class ImageTransAdapter {

    public void onSaveClick(String url) {
    }
}
