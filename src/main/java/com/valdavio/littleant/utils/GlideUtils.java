/*
 * Loads images into ImageViews through Glide. Every call caches on disk with DiskCacheStrategy.ALL
 * and cross-fades the image in. The overloads differ in where the context comes from and whether a
 * RequestListener is attached. loadQiBaoImg also turns relative server paths into full URLs first.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.valdavio.littleant.App;

public class GlideUtils {



    public static void loadImg(Context context, String url, ImageView imageView){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    public static  void loadImg(ImageView imageView,String path){
        // The context comes from UiUtils.getContext() rather than from the caller.
        Glide.with(UiUtils.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    public static void loadImg(Context context, String url, ImageView imageView, RequestListener<String,GlideDrawable> requestListener){
        // The listener receives Glide's success and failure callbacks for this one request, before
        // the image is set on the view.
        Glide.with(context).load(url)
                .listener(requestListener).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }
    /**
     * Paths starting with upload/ or handouts/, with or without a leading slash, get
     * App.VALDAVIO_FOR_EDUCATION_ROOT prefixed. For example, "upload/a.png" becomes root +
     * "/upload/a.png". Other URIs pass through unchanged, and uri must not be null.
     */
    public static void loadQiBaoImg(Context context, String uri, ImageView imageView){
        if (uri.startsWith("/upload/")||uri.startsWith("/handouts/"))
            uri= App.VALDAVIO_FOR_EDUCATION_ROOT +uri;
        else if (uri.startsWith("upload/")||uri.startsWith("handouts/"))
            uri= App.VALDAVIO_FOR_EDUCATION_ROOT +"/"+uri;
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }
}
