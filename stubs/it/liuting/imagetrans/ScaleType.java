// Stand-in for it.liuting.imagetrans (an image viewer library), not served by any registry:
// how a thumbnail is cropped.
package it.liuting.imagetrans;

public enum ScaleType {
    CENTER_CROP, START_CROP
}
