package com.valdavio.littleant.select.date.Utils;

/**
 * 字符串判断。
 */
public class TextUtil {

    /**
     * True for null, "" or text of blanks only.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
