// Stand-in for com.flask.floatingactionmenu (a floating action menu library), not served by any registry:
// the shade behind an open menu.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translucent dark view that fades in while the menu is open; touching it closes the menu.
 */
public class FadingBackgroundView extends View {

    private FloatingActionMenu mMenu;

    public FadingBackgroundView(Context context) {
        this(context, null);
    }

    public FadingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenu != null) {
                    mMenu.close();
                }
            }
        });
    }

    void setMenu(FloatingActionMenu menu) {
        mMenu = menu;
    }

    void fade(boolean in) {
        animate().cancel();
        if (in) {
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(200).start();
        } else {
            setVisibility(GONE);
        }
    }
}
