// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the set list a keyboard is built from.
package com.keyboard.utils;

import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;

public class EmoticonsKeyboardBuilder {

    public final Builder builder;

    public EmoticonsKeyboardBuilder(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private ArrayList<EmoticonSetBean> emoticonSetBeanList = new ArrayList<EmoticonSetBean>();

        public Builder setEmoticonSetBeanList(ArrayList<EmoticonSetBean> emoticonSetBeanList) {
            this.emoticonSetBeanList = emoticonSetBeanList;
            return this;
        }

        public ArrayList<EmoticonSetBean> getEmoticonSetBeanList() {
            return emoticonSetBeanList;
        }

        public EmoticonsKeyboardBuilder build() {
            return new EmoticonsKeyboardBuilder(this);
        }
    }
}
