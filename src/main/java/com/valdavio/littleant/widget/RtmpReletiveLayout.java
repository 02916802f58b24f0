/*
 * A RelativeLayout that resizes its first child, whenever its own size changes, to a square whose
 * side is the smaller of its width and height.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RtmpReletiveLayout extends RelativeLayout {
	public RtmpReletiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final View surface = getChildAt(0);
		if(surface!=null) {
			// Resize the first child to a square of the smaller side
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (w < h) {
						ViewGroup.LayoutParams pr = surface.getLayoutParams();
						pr.width = w;
						pr.height = w;
						surface.setLayoutParams(pr);
						surface.requestLayout();
						surface.invalidate();
					} else {
						ViewGroup.LayoutParams pr = surface.getLayoutParams();
						pr.width = h;
						pr.height = h;
						surface.setLayoutParams(pr);
						surface.requestLayout();
						surface.invalidate();
					}
				}
			});
		}
	}

	/**
	 * This handler is bound to the looper of the thread that constructs the view.
	 */
	private Handler handler=new Handler();
}
