// Stand-in for com.flask.floatingactionmenu (a floating action menu library), not served by any registry:
// the button that opens and closes the menu.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Opens the menu it belongs to (its parent FloatingActionMenu, or else a FloatingActionMenu
 * beside it) and closes it again; the icon turns by 45 degrees while the menu is open.
 */
public class FloatingActionToggleButton extends FloatingActionButton {

    private boolean mToggleOn;

    public FloatingActionToggleButton(Context context) {
        this(context, null);
    }

    public FloatingActionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingActionMenu menu = findMenu();
                if (mToggleOn) {
                    toggleOff();
                } else {
                    toggleOn();
                }
                if (menu != null) {
                    menu.onButtonSelected(FloatingActionToggleButton.this);
                }
            }
        });
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    private void setToggle(boolean on) {
        mToggleOn = on;
        setRotation(on ? 45 : 0);
        FloatingActionMenu menu = findMenu();
        if (menu != null) {
            menu.showItems(on);
        }
    }

    private FloatingActionMenu findMenu() {
        ViewParent parent = getParent();
        if (parent instanceof FloatingActionMenu) {
            return (FloatingActionMenu) parent;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof FloatingActionMenu) {
                    return (FloatingActionMenu) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
