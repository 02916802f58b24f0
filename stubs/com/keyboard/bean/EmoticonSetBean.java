// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: a set of emoticons, one tab of the keyboard.
package com.keyboard.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A downloaded expression set is named "title#id" and shows its cover (iconUri) on the tab.
 */
public class EmoticonSetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String iconUri;
    private final ArrayList<EmoticonBean> emoticonList;

    public EmoticonSetBean(String name, String iconUri, ArrayList<EmoticonBean> emoticonList) {
        this.name = name;
        this.iconUri = iconUri;
        this.emoticonList = emoticonList;
    }

    public String getName() {
        return name;
    }

    public String getIconUri() {
        return iconUri;
    }

    public ArrayList<EmoticonBean> getEmoticonList() {
        return emoticonList;
    }
}
