/*
 * A PhotoView, with its zoom behaviour, usable from XML through its single attribute-set
 * constructor.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class ImageCuttingPhotoView extends PhotoView {

	public ImageCuttingPhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

}
