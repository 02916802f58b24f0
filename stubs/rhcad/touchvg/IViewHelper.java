// Stand-in for the TouchVG vector drawing SDK (rhcad.touchvg), whose shapes, commands, undo records
// and .vg files all live in its native C++ engine that can't be had here: a plain stand-in with only
// the members the app uses. See ViewFactory for what the helper does without the engine.
package rhcad.touchvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

public interface IViewHelper {

    void createSurfaceView(Context context, ViewGroup layout, Bundle savedInstanceState);

    void close();

    void onDestroy();

    boolean setCommand(String name);

    void setZoomEnabled(boolean enabled);

    int getLineColor();

    void setLineColor(int argb);

    int getStrokeWidth();

    void setStrokeWidth(int width);

    void setBackgroundColor(int color);

    void setBackgroundDrawable(Drawable drawable);

    boolean startUndoRecord(String path);

    void undo();

    void redo();

    boolean loadFromFile(String vgfile);

    boolean saveToFile(String vgfile);

    void clearShapes();

    void eraseView();

    Bitmap snapshot();

    Bitmap snapshot(boolean transparent);
}
