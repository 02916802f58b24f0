/*
 * Loads images and grabs single frames from videos. Image paths that start with upload/ or
 * handouts/, with or without a leading slash, are prefixed with App.VALDAVIO_FOR_EDUCATION_ROOT;
 * null or blank URLs are ignored. GIFs are loaded through Glide, other images through
 * ExUploadImageUtils, and the listener variants go through ExImageLoader. getNetVideoBitmap
 * extracts a frame on a background thread via ExAsyncTask and hands it to a callback, while
 * getLocalVideoBitmap does the same work on the calling thread.
 */
package com.valdavio.littleant.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.App;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.util.ExImageLoader;
import com.utils.ExUploadImageUtils;

import java.util.HashMap;

/**
 * Bitmap工具类
 *
 */
public class ExBitmapUtils {
    /**
     * @param url           图片路径
     * @param container     容器
     */
    public <T extends ImageView> void display(T container, String url) {
        if (url != null && !url.trim().equals("")) {
            // Example: "/upload/a.jpg" becomes ROOT + "/upload/a.jpg", and "upload/a.jpg" gets the
            // same result through the branch below; any other URL is left unchanged.
            if (url.startsWith("/upload/") || url.startsWith("/handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + url;
            } else if (url.startsWith("upload/") || url.startsWith("handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + url;
            }

            // The extension check ignores case, so ".GIF" also goes to Glide, but only when the
            // container and its context are non-null.
            if (url.toLowerCase().endsWith(".gif")) {
                if (container != null && container.getContext() != null)
                    Glide.with(container.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(container);
            } else {
                // Calls container.getContext() without a null check, so non-GIF images need a
                // non-null container.
                ExUploadImageUtils.getInstance(container.getContext()).display(url, container);
            }
        }
    }

    public <T extends ImageView> void display(T container, String url, ImageLoadingListener listener) {
        if (url != null && !url.trim().equals("")) {
            if (url.startsWith("/upload/") || url.startsWith("/handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + url;
            } else if (url.startsWith("upload/") || url.startsWith("handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + url;
            }
            // No GIF branch here: every URL, animated or not, goes to ExImageLoader.
            ExImageLoader.getInstance().displayImage(url, container, listener);
        }
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        if (url != null && !url.trim().equals("")) {
            if (url.startsWith("/upload/") || url.startsWith("/handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + url;
            } else if (url.startsWith("upload/") || url.startsWith("handouts/")) {
                url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + url;
            }
            // Loads the image without a target view; the result reaches only the listener.
            ExImageLoader.getInstance().loadImage(url, listener);
        }
    }

    /**
     * 获取视频截图的回调接口
     */
    public interface OnGetBitmaoListener {
        void onGet(Bitmap bitmap);
    }

    /**
     * 获取网络视屏的一个截图
     *
     * @param videoUrl
     * @param listener
     */
    public static void getNetVideoBitmap(final String videoUrl, final OnGetBitmaoListener listener) {
        // ExAsyncTask binds its Handler to the thread it is created on, so this method must be
        // called on a thread with a Looper, and the callback runs on that thread.
        ExAsyncTask<Bitmap> task = new ExAsyncTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    //根据文件路径获取缩略图
                    retriever.setDataSource(videoUrl, new HashMap());
                    //获得一帧图片
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException e) {
                    // On an IllegalArgumentException the bitmap stays null, and the listener
                    // receives null.
                    e.printStackTrace();
                } finally {
                    try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The listener is called without a null check.
                listener.onGet(bitmap);
            }
        };
        task.execute();
    }

    /**
     * 获取本地视屏的一个截图
     *
     * @param videoUrl
     * @return
     */
    public static Bitmap getLocalVideoBitmap(String videoUrl) {
        // Blocks the calling thread while the frame is read; returns null on an
        // IllegalArgumentException.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(videoUrl);
            //获得一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
}
