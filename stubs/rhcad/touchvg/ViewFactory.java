// Stand-in for the TouchVG vector drawing SDK (rhcad.touchvg), whose shapes, commands, undo records
// and .vg files all live in its native C++ engine that can't be had here: a plain stand-in with only
// the members the app uses. The helper it makes puts a plain view (showing only the background it is
// given) into the layout; without the engine no command starts and no stroke is drawn, so there is
// nothing to undo, load or save (those calls answer false), and a snapshot shows just that view.
package rhcad.touchvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class ViewFactory {

    public static IViewHelper createHelper() {
        return new PlainViewHelper();
    }

    private static class PlainViewHelper implements IViewHelper {
        private View view;
        private int lineColor = Color.BLACK;
        private int strokeWidth;

        @Override
        public void createSurfaceView(Context context, ViewGroup layout, Bundle savedInstanceState) {
            view = new View(context);
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void close() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public boolean setCommand(String name) {
            return false;
        }

        @Override
        public void setZoomEnabled(boolean enabled) {
        }

        @Override
        public int getLineColor() {
            return lineColor;
        }

        @Override
        public void setLineColor(int argb) {
            lineColor = argb;
        }

        @Override
        public int getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public void setStrokeWidth(int width) {
            strokeWidth = width;
        }

        @Override
        public void setBackgroundColor(int color) {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setBackgroundDrawable(Drawable drawable) {
            if (view != null) {
                view.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public boolean startUndoRecord(String path) {
            return false;
        }

        @Override
        public void undo() {
        }

        @Override
        public void redo() {
        }

        @Override
        public boolean loadFromFile(String vgfile) {
            return false;
        }

        @Override
        public boolean saveToFile(String vgfile) {
            return false;
        }

        @Override
        public void clearShapes() {
        }

        @Override
        public void eraseView() {
        }

        @Override
        public Bitmap snapshot() {
            return snapshot(false);
        }

        /** The view as shown (its background), or an empty bitmap of its size when transparent. */
        @Override
        public Bitmap snapshot(boolean transparent) {
            if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            if (!transparent) {
                view.draw(new Canvas(bitmap));
            }
            return bitmap;
        }
    }
}
