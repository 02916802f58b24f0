/*
 * Opens a full-screen image viewer over a list of image URLs or paths, starting at the entry that
 * matches the tapped image and animating from the source view described by the given parameters.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.widget.ImageView;

import com.valdavio.littleant.adapter.CsImageTransAdapter;

import it.liuting.imagetrans.ImageTrans;
import it.liuting.imagetrans.listener.SourceImageViewParam;

import java.util.List;

public class PhotoBrowserUtil {

    public static void browserWith(Context context, String currentData, List<String> datas, ImageView image, SourceImageViewParam param) {
        // Returns silently when there is no context to show the viewer from.
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        // indexOf uses equals, so currentData must match an entry exactly; if it is absent the
        // index is -1 and that value is passed to setNowIndex as is.
        int index = datas.indexOf(currentData);
        ImageTrans.with(context)
                .setImageList(datas).setSourceImageViewParam(param)
                .setImageLoad(new MyImageLoad()).setNowIndex(index).setAdapter(new CsImageTransAdapter(context)).show();
    }

}
