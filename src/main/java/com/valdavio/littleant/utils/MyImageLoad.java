package com.valdavio.littleant.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valdavio.littleant.App;

import it.liuting.imagetrans.listener.ImageLoad;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 大图浏览的图片加载，交给 Glide。
 */
public class MyImageLoad implements ImageLoad {

    /**
     * Loads still running, by address, so they can be cancelled.
     */
    private Map<String, SimpleTarget<GlideDrawable>> loading = new HashMap<String, SimpleTarget<GlideDrawable>>();
    /**
     * Addresses already loaded once, which Glide now serves from its cache.
     */
    private Set<String> loaded = new HashSet<String>();

    @Override
    public void loadImage(final String url, final LoadCallback callback, ImageView imageView) {
        SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                loading.remove(url);
                loaded.add(url);
                callback.loadFinish(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                loading.remove(url);
            }
        };
        loading.put(url, target);
        Glide.with(App.getContext()).load(url).into(target);
    }

    @Override
    public boolean isCache(String url) {
        return loaded.contains(url);
    }

    @Override
    public void destroy() {
        for (SimpleTarget<GlideDrawable> target : loading.values()) {
            Glide.clear(target);
        }
        loading.clear();
    }

    @Override
    public void cancel(String url) {
        SimpleTarget<GlideDrawable> target = loading.remove(url);
        if (target != null) {
            Glide.clear(target);
        }
    }
}
