// Stand-in for com.flask.floatingactionmenu (a floating action menu library), not served by any registry:
// the listener of its menu.
package com.flask.floatingactionmenu;

public interface OnFloatingActionMenuSelectedListener {
    /** A button of the menu (the toggle included) was clicked. */
    void onFloatingActionMenuSelected(FloatingActionButton fab);
}
