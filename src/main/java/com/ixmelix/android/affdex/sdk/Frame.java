package com.ixmelix.android.affdex.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * An image handed to a detector, either as a Bitmap or as raw pixel bytes.
 */
public abstract class Frame {

    /**
     * Layout of the pixel bytes of a frame.
     */
    public enum COLOR_FORMAT {
        /**
         * Four bytes per pixel: red, green, blue, alpha.
         */
        RGBA
    }

    /**
     * The full-size picture this frame was scaled from, if any; detectors scale face points back
     * to its size.
     */
    private Bitmap originalBitmapFrame;

    public abstract int getWidth();

    public abstract int getHeight();

    public Bitmap getOriginalBitmapFrame() {
        return originalBitmapFrame;
    }

    public void setOriginalBitmapFrame(Bitmap originalBitmapFrame) {
        this.originalBitmapFrame = originalBitmapFrame;
    }

    public static class BitmapFrame extends Frame {
        private Bitmap bitmap;
        private COLOR_FORMAT colorFormat;

        public BitmapFrame(Bitmap bitmap, COLOR_FORMAT colorFormat) {
            this.bitmap = bitmap;
            this.colorFormat = colorFormat;
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }

        /**
         * The same picture as RGBA bytes, keeping this frame's original bitmap.
         */
        public ByteArrayFrame toByteArrayFrame() {
            Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                    ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = ByteBuffer.allocate(rgba.getByteCount());
            rgba.copyPixelsToBuffer(buffer);
            ByteArrayFrame frame = new ByteArrayFrame(buffer.array(), getWidth(), getHeight(), colorFormat);
            frame.setOriginalBitmapFrame(getOriginalBitmapFrame());
            return frame;
        }
    }

    public static class ByteArrayFrame extends Frame {
        private byte[] byteArray;
        private int width;
        private int height;
        private COLOR_FORMAT colorFormat;

        public ByteArrayFrame(byte[] byteArray, int width, int height, COLOR_FORMAT colorFormat) {
            this.byteArray = byteArray;
            this.width = width;
            this.height = height;
            this.colorFormat = colorFormat;
        }

        public byte[] getByteArray() {
            return byteArray;
        }

        public COLOR_FORMAT getColorFormat() {
            return colorFormat;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
