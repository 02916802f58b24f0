/*
 * Decodes, shrinks, rotates and re-encodes bitmaps while limiting memory use. scaleBitmap and
 * parseBitmap follow the same plan. They read the source size with inJustDecodeBounds and get an
 * aspect-preserving target from getResizedDimension. They then decode with a power-of-two
 * inSampleSize from findBestSampleSize and scale exactly if the result is still too large. Every
 * method here that takes a non-null Bitmap recycles it, so callers must not use it afterwards.
 */
package com.valdavio.littleant.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap scaleBitmap(Bitmap bit, int maxWidth, int maxHeight) {


        Bitmap bitmap = null;
        if (bit == null)
            return bitmap;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        // Compressing to JPEG at quality 100 gives BitmapFactory bytes to measure and decode.
        // bitmap2Bytes also recycles bit here.
        byte[] bts = bitmap2Bytes(bit);
        if (bts == null)
            return bitmap;

        BitmapFactory.decodeByteArray(bts, 0, bts.length, decodeOptions);
        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        // Swapping the arguments computes the height by the same rule. Limits of 800x800 on a
        // 4000x3000 source give 800x600.
        int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

        decodeOptions.inJustDecodeBounds = false;
        // In that example both ratios are 5, so the sample size is 4 and decoding yields 1000x750.
        decodeOptions.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(bts, 0, bts.length, decodeOptions);
        // A sampled image still above the target, like 1000x750, is scaled exactly to 800x600, and
        // the intermediate bitmap is recycled.
        if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
            bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
            if (!tempBitmap.isRecycled())
                tempBitmap.recycle();
        } else {
            bitmap = tempBitmap;
        }
        if (!bit.isRecycled()) bit.recycle();
        System.gc();

        return bitmap;
    }

    public static Bitmap parseBitmap(String path, int maxWidth, int maxHeight) {

        Bitmap bitmap = null;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        decodeOptions.inJustDecodeBounds = true;


        // This call only fills outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(path, decodeOptions);


        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
        Bitmap tempBitmap = BitmapFactory.decodeFile(path, decodeOptions);
        if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
            bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
            if (!tempBitmap.isRecycled())
                tempBitmap.recycle();
        } else {
            bitmap = tempBitmap;
        }

        int rotate = needRotate(path);
        // A result of -1 means no rotation. Otherwise the bitmap is redrawn through a rotation
        // matrix and the unrotated copy is recycled.
        if (rotate != -1) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap bit = bitmap;

            if (bitmap != null) {
                bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, false);
                if (!bit.isRecycled())
                    bit.recycle();
            }
        }


        System.gc();

        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
	private static int needRotate(String path) {
        int rotate = -1;
        try {

        ExifInterface exifInterface = new ExifInterface(path);

 
        String oretation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

        // EXIF orientation 6 maps to 90 degrees, 8 to 270 and 3 to 180, and any other value leaves
        // -1. Without the tag, getAttribute returns null. The exception from equals is then
        // swallowed, which also gives -1.
        if (oretation.equals("6"))
            rotate = 90;
        else if (oretation.equals("8"))
            rotate = 270;
        else if (oretation.equals("3"))
            rotate = 180;
        } catch (Exception e) {
        }


        return rotate;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        return bitmap2Bytes(bm, 100);
    }


    public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
        return bitmap2Bytes(bm, null, quality);
    }

    public static byte[] bitmap2Bytes(Bitmap bm, Bitmap.CompressFormat format, int quality) {


        byte[] bts = null;
        if (bm == null)
            return bts;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();


        // A null format falls back to JPEG.
        bm.compress(format == null ? Bitmap.CompressFormat.JPEG : format, quality, baos);
        bts = baos.toByteArray();
        // The input bitmap is recycled once its bytes are taken.
        if (!bm.isRecycled())
            bm.recycle();
        if (baos != null)
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();

        return bts;
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        return bitmap2InputStream(bitmap, 100);
    }


    public static InputStream bitmap2InputStream(Bitmap bitmap, int quality) {
        return bitmap2InputStream(bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {


        InputStream is = null;

        if (bitmap == null)
            return is;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        is = new ByteArrayInputStream(baos.toByteArray());
        if (!bitmap.isRecycled())
            bitmap.recycle();
        if (baos != null)
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();


        return is;
    }


    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format, int maxWidth, int maxHeight, int quality) {


        InputStream is = null;

        if (bitmap == null)
            return is;
        Bitmap bit;
        // Only bitmaps larger than a limit go through scaleBitmap. Smaller ones are compressed as
        // they are.
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            bit = ImageUtils.scaleBitmap(bitmap, maxWidth, maxHeight);
            bitmap.recycle();
            bitmap = bit;
        }


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(format, quality, baos);
        is = new ByteArrayInputStream(baos.toByteArray());
        if (!bitmap.isRecycled())
            bitmap.recycle();
        if (baos != null)
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();


        return is;
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format, int maxWidth, int maxHeight) {


        InputStream is = null;

        if (bitmap == null)
            return is;
        Bitmap bit;
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            bit = ImageUtils.scaleBitmap(bitmap, maxWidth, maxHeight);
            bitmap.recycle();
            bitmap = bit;
        }


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // This overload always compresses at quality 75.
        bitmap.compress(format, 75, baos);
        is = new ByteArrayInputStream(baos.toByteArray());
        if (!bitmap.isRecycled())
            bitmap.recycle();
        if (baos != null)
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();


        return is;
    }

    /**
     * Returns the largest power of two not above the smaller of the width and height ratios. The
     * decoded image therefore stays at least as large as the target on both sides. For example,
     * ratios of 5 and 3.2 give 2.
     */
    static int findBestSampleSize(
            int actualWidth,
            int actualHeight,
            int desiredWidth,
            int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {

        // With both limits 0 the original size is kept.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // With only the secondary limit set, the primary side follows the same ratio. A height
        // limit of 300 on a 4000x3000 image gives a width of 400.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            // With only the primary limit set, that limit is returned as it is, even when it
            // exceeds the actual size.
            return maxPrimary;
        }

        // With both limits set, the method starts from maxPrimary. It shrinks that value if the
        // other side would exceed its limit, which keeps the aspect ratio.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

}
