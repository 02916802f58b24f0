/*
 * Subclass of the library PhotoView that adds no behaviour. Each of its three constructors passes
 * its arguments straight to the matching PhotoView constructor.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class ExPhotoView extends PhotoView{
    public ExPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public ExPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ExPhotoView(Context context) {
        super(context);
    }
}
