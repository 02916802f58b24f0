package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片显示（网络地址、本地路径、文件、资源），交给 Glide。
 * 加载跟随应用的上下文，所以界面关闭后完成的加载不会出错。
 */
public class ExUploadImageUtils {
    private static Map<Context, ExUploadImageUtils> sMap = new HashMap<Context, ExUploadImageUtils>();
    private Context mContext;

    private ExUploadImageUtils(Context context) {
        mContext = context;
    }

    /**
     * One instance per application context.
     */
    public static ExUploadImageUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (!sMap.containsKey(appContext)) {
            sMap.put(appContext, new ExUploadImageUtils(appContext));
        }
        return sMap.get(appContext);
    }

    /**
     * An address or a local path; null or blank shows nothing.
     */
    public void display(String url, ImageView imageView) {
        if (isBlank(url)) {
            return;
        }
        Glide.with(mContext).load(url).crossFade().into(imageView);
    }

    /**
     * Shows defaultRes while loading, when the load fails and for a null or blank address.
     */
    public void display(String url, ImageView imageView, int defaultRes) {
        if (isBlank(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Glide.with(mContext).load(url).placeholder(defaultRes).error(defaultRes).crossFade().into(imageView);
    }

    /**
     * isGif plays the picture as an animated GIF.
     */
    public void display(String url, ImageView imageView, boolean isGif) {
        if (isBlank(url)) {
            return;
        }
        if (isGif) {
            Glide.with(mContext).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            display(url, imageView);
        }
    }

    public void display(int resId, ImageView imageView) {
        Glide.with(mContext).load(resId).into(imageView);
    }

    public void display(int resId, ImageView imageView, boolean isGif) {
        if (isGif) {
            Glide.with(mContext).load(resId).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            display(resId, imageView);
        }
    }

    public void display(File file, ImageView imageView) {
        Glide.with(mContext).load(file).crossFade().into(imageView);
    }

    /**
     * Loads the picture as a bitmap and tells the listener: success and successForResult with the
     * bitmap once shown, failed when it can't be loaded (also for a null or blank address).
     */
    public void display(String url, ImageView imageView, final OnImageLoadListener listener) {
        if (isBlank(url)) {
            if (listener != null) {
                listener.failed();
            }
            return;
        }
        Glide.with(mContext).load(url).asBitmap().into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                if (listener != null) {
                    listener.success();
                    listener.successForResult(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (listener != null) {
                    listener.failed();
                }
            }
        });
    }

    /**
     * Loads into the view, reporting to Glide's own request listener.
     */
    public void loadImg(String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        Glide.with(mContext).load(url).listener(listener).into(imageView);
    }

    private boolean isBlank(String url) {
        return url == null || url.trim().length() == 0;
    }

    public interface OnImageLoadListener {
        void success();

        void failed();

        void successForResult(Bitmap bitmap);
    }
}
