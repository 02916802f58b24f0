/*
 * Full-screen image slide screen that can turn the visible content into a note. The slide view
 * from the base class is placed inside this layout. The right-hand menu snapshots that view to a
 * bitmap, writes it to a uniquely named ".jpg" file in the app's save folder and opens
 * NotesFragment with the same name. Fragments started here replace the whole window content and go
 * on the back stack.
 */
package com.valdavio.littleant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.StatusBarCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PhotoSlideActivity extends ExImageSlideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_slide_layout);
        // The status bar is tinted opaque black.
        StatusBarCompat.compat(this, Color.parseColor("#000000"));
        findViewById(R.id.logo_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View contentView = getContentView();
        ViewGroup layout_content = (ViewGroup) findViewById(R.id.layout_photoSlide);
        // getContentView comes from the base slide activity; it is the view later captured as the
        // note image.
        layout_content.addView(contentView);
        final ImageView right_logo = (ImageView) findViewById(R.id.right_logo);
        right_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenuCompat menu1 = PopupMenuCompat.newInstance(PhotoSlideActivity.this,
                        right_logo);
                menu1.inflate(R.menu.menu_public);
                menu1.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menu_create_notes) {
                            // A random UUID gives each snapshot a distinct file name;
                            // NotesFragment receives only the name, without the extension.
                            String uuidname = UUID.randomUUID().toString();
                            saveBitmap(createViewBitmap(contentView), uuidname);
                            // saveBitmap swallows write errors, so the file's existence is the
                            // only success check before the notes screen opens.
                            if (new File(App.getSaveFolder(), uuidname + ".jpg").exists()) {
                                startFragment(new NotesFragment(uuidname));
                            }
                        }
                        return true;
                    }
                });
                menu1.show();
            }
        });
    }

    /**
     * Write errors are printed and not rethrown, and a partly written file is deleted. The stream
     * is closed in finally in every case.
     */
    protected void saveBitmap(Bitmap bitmap, String imgPath) {
        FileOutputStream fos = null;
        File file = new File(App.getSaveFolder(), imgPath + ".jpg");
        try {
            try {
                fos = new FileOutputStream(file);
                fos.write(ImageUtils.bitmap2Bytes(bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the view into a new bitmap sized to its current width and height. ARGB_4444 uses two
     * bytes per pixel, so a 1080×1920 view takes about 4 MB. Bitmap.createBitmap throws if either
     * size is zero, so the view must already be laid out.
     */
    @Override
    protected Bitmap createViewBitmap(View view) {
        invalidateView(view);
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }

    /**
     * Invalidates the view and then, depth first, every descendant.
     */
    @Override
    protected void invalidateView(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View child = group.getChildAt(i);
                    invalidateView(child);
                }
            }
        }
    }

    /**
     * Ignores null fragments and calls made while the activity is finishing. The fragment replaces
     * android.R.id.content, the activity's whole content area, under a back-stack entry named by a
     * fresh UUID. commitAllowingStateLoss lets the commit go through even after state has been
     * saved, though the change is lost if the activity is later restored.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        fragment.setStartType("WINDOW");
        fragment.setUUID(UUID.randomUUID().toString());
        getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID())
                .replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }


    @Override
    public void finish() {
        super.finish();
    }
}
