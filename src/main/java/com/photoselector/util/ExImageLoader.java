/*
 * Extends Universal Image Loader's ImageLoader as one lazily created shared instance that applies
 * a single fixed set of display options to every display and load call. It adds a file scheme to
 * absolute local paths before passing them on. Static helpers load a URL through Glide with full
 * disk caching and a cross-fade, outside these options, and a boolean camera flag is stored for
 * callers.
 */
package com.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;

public class ExImageLoader extends ImageLoader {
    /**
     * Built once per instance and shared by every display and load call.
     */
    private DisplayImageOptions imageOptions = initImageOpitions();
    private static ExImageLoader loader;
    private boolean isOpenCamera;
    /**
     * Created on first use and returned unchanged afterwards.
     */
    public static ExImageLoader getInstance() {
        if (loader == null) {
            loader = new ExImageLoader();
        }
        return loader;
    }
   

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {
        // A null or blank URI, or a missing view or context, drops the request silently, and the
        // view keeps its current content.
        if (uri != null && !uri.trim().equals("") && imageView != null && imageView.getContext() != null) {
            super.displayImage(checkUriValid(uri), imageView, imageOptions);
        }
    }

    @Override
    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        // Under the same guard, a dropped request never reaches the listener, so no callback
        // fires.
        if (uri != null && !uri.trim().equals("") && imageView != null && imageView.getContext() != null) {
            super.displayImage(checkUriValid(uri), imageView, imageOptions, listener);
        }
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        // This path has no guard: uri must be non-null, because checkUriValid calls startsWith on
        // it.
        super.loadImage(checkUriValid(uri), imageOptions, listener);
    }

    // absolute local paths get a file:// scheme
    private String checkUriValid(String uri) {
        return uri.startsWith("/") ? "file://" + uri : uri;
    }

    private DisplayImageOptions initImageOpitions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory. Resetting the view
        // before loading clears a recycled view's old image, and the 100 ms fade runs for network
        // and disk loads but not for memory-cache hits.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_default_ic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100, true, true, false))
                .build();
        return imageOptions;
    }
    /**
     * Bypasses imageOptions and checkUriValid, so a local path must already be in a form Glide
     * accepts.
     */
    public static void loadImg(Context context, String url,ImageView imageView){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }
    public static void loadImg(Context context,String url,ImageView imageView,RequestListener<String, GlideDrawable> listener ){
        Glide.with(context).load(url).listener(listener).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }
    //取消图片下载
    public void cancelImageTask(ImageView imageView) {
        super.cancelDisplayTask(imageView);
    }
}
