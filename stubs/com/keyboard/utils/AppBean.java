// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: one entry of the keyboard's function grid.
package com.keyboard.utils;

/**
 * icon is the name of a drawable of the app.
 */
public class AppBean {

    private int id;
    private String icon;
    private String funcName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }
}
