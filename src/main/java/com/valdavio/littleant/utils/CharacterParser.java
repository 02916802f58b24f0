package com.valdavio.littleant.utils;

/**
 * 汉字转拼音，联系人按拼音首字母分组时使用。
 */
public class CharacterParser {

    private static CharacterParser sInstance = new CharacterParser();

    public static CharacterParser getInstance() {
        return sInstance;
    }

    /**
     * Replaces every Chinese character with its upper-case pinyin and keeps all other characters.
     * For example, "张san" gives "ZHANGsan".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = PinyinUtils.getPinyin(c);
            if (pinyin == null) {
                buffer.append(c);
            } else {
                buffer.append(pinyin);
            }
        }
        return buffer.toString();
    }
}
