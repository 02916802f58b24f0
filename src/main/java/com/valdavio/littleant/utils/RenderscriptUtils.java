/*
 * Blurs images with the RenderScript intrinsic Gaussian blur and sets the result as a view's
 * background. setImageVague turns a relative server path into a full URL and passes it to
 * getBitmapFromNet. That method downloads the image with a Volley request, calls blur with radius
 * 18 and hands the result to setImage. One instance is cached statically, and the context passed
 * first is the one kept.
 */
package com.valdavio.littleant.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valdavio.littleant.App;

public class RenderscriptUtils {
    private final static String TAG = "RenderscriptUtils";
    private Context context = null;
    /**
     * Holds the first instance created; its context is reused for all later calls.
     */
    private static RenderscriptUtils instance = null;

    public RenderscriptUtils(Context context) {
        this.context = context;
    }

    public static RenderscriptUtils getInstance(Context context) {
        // The context argument is used only when no instance exists yet; later calls ignore it.
        if (instance == null) {
            instance = new RenderscriptUtils(context);
            return instance;
        } else {
            return instance;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blur(Bitmap bkg, float radius) {
        if (bkg == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        // The input bitmap is left unchanged and a new bitmap gets the blurred pixels; null is
        // returned for a null input, a missing context or an IllegalArgumentException.
        Bitmap newBit = null;
        try {
            // createBitmap(bkg) gives an output bitmap of the same size and config, so both
            // allocations below line up pixel for pixel.
            newBit = Bitmap.createBitmap(bkg);
            RenderScript rsContext = RenderScript.create(context);
            // U8_4 is four 8-bit channels per pixel, which matches the ARGB_8888 bitmaps that
            // getBitmapFromNet requests.
            final ScriptIntrinsicBlur gaussianBlue = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
            Allocation allIn = Allocation.createFromBitmap(rsContext, bkg);
            Allocation allOut = Allocation.createFromBitmap(rsContext, newBit);
            gaussianBlue.setRadius(radius);
            gaussianBlue.setInput(allIn);
            // Runs the blur over every pixel of the output allocation, reading from the input one.
            gaussianBlue.forEach(allOut);
            // The result lives in the RenderScript allocation until it is copied back into the
            // Java bitmap here.
            allOut.copyTo(newBit);
            rsContext.destroy();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return newBit;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setImage(View v, Bitmap bitmap) {
        // Replaces the view's whole background with the blurred image, scaled by the view.
        v.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * 网络异步加载
     *
     * @param v   view
     * @param url 地址
     */
    private void getBitmapFromNet(final View v, String url) {
        // Uses the app-wide Volley queue, so requests share its cache and thread pool.
        VolleyUtils volleyUtils = App.getInstance(context).getVolleyUtils();
        RequestQueue requestQueue = volleyUtils.getRequestQueue();
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Blurs on the response callback; if blur returns null the view's
                        // background is left as it was.
                        Bitmap bitmap = blur(response, 18);
                        if (bitmap != null) {
                            // Passing 500 and 300 below caps the decoded size, which keeps the
                            // blur cheap.
                            setImage(v, bitmap);
                        }
                    }
                }, 500, 300, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Failures are only logged; the view keeps its current background.
                        Log.e(TAG, "onErrorResponse: " + error.getErrorInfo().getMessage());
                    }
                });
        requestQueue.add(imageRequest);
    }

    /**
     * 设置背景图模糊
     *
     * @param v   需要设置的View
     * @param uri 地址
     */
    @SuppressWarnings("deprecation")
    public void setImageVague(final View v, String uri) {
        if (context == null) {
            return;
        }
        // "/upload/a.png" becomes ROOT + "/upload/a.png"; "upload/a.png" gets the slash added and
        // ends up the same; any other string, such as a full URL, is used unchanged.
        if (uri.startsWith("/upload/") || uri.startsWith("/handouts/")) {
            uri = App.VALDAVIO_FOR_EDUCATION_ROOT + uri;
        } else if (uri.startsWith("upload/") || uri.startsWith("handouts/")) {
            uri = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + uri;
        }
        getBitmapFromNet(v, uri);
    }
}
