package com.valdavio.littleant.utils;

import com.valdavio.littleant.modle.PinyinUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;

/**
 * 汉字转拼音（pinyin4j），生成联系人排序用的 sortKey。
 */
public class PinyinUtils {

    private static HanyuPinyinOutputFormat sFormat;

    static {
        sFormat = new HanyuPinyinOutputFormat();
        sFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        sFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        sFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Splits the text into units: every Chinese character becomes one unit holding its first
     * pinyin reading, and each run of other characters becomes one unit holding that run. A null
     * or empty text adds nothing.
     */
    public static void chineseStringToPinyinUnit(String chineseString, List<PinyinUnit> pinyinUnits) {
        if (chineseString == null || chineseString.length() == 0 || pinyinUnits == null) {
            return;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < chineseString.length(); i++) {
            char c = chineseString.charAt(i);
            String pinyin = getPinyin(c);
            if (pinyin == null) {
                other.append(c);
            } else {
                if (other.length() > 0) {
                    pinyinUnits.add(createUnit(false, other.toString(), other.toString()));
                    other.setLength(0);
                }
                pinyinUnits.add(createUnit(true, String.valueOf(c), pinyin));
            }
        }
        if (other.length() > 0) {
            pinyinUnits.add(createUnit(false, other.toString(), other.toString()));
        }
    }

    /**
     * Builds the sort key in the form "ZHANG 张 SAN 三": each Chinese unit gives its pinyin followed
     * by the character, other units give their text. An empty list gives "".
     */
    public static String getSortKey(List<PinyinUnit> pinyinUnits) {
        StringBuilder sortKey = new StringBuilder();
        if (pinyinUnits != null) {
            for (PinyinUnit unit : pinyinUnits) {
                if (sortKey.length() > 0) {
                    sortKey.append(' ');
                }
                if (unit.isChinese()) {
                    sortKey.append(unit.getPinyin()).append(' ').append(unit.getOriginalString());
                } else {
                    sortKey.append(unit.getOriginalString());
                }
            }
        }
        return sortKey.toString();
    }

    /**
     * The first reading of a Chinese character in upper case without tone, or null for any
     * character that has no pinyin.
     */
    static String getPinyin(char c) {
        if (c < 0x4E00 || c > 0x9FA5) {
            return null;
        }
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, sFormat);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PinyinUnit createUnit(boolean isChinese, String originalString, String pinyin) {
        PinyinUnit unit = new PinyinUnit();
        unit.setChinese(isChinese);
        unit.setOriginalString(originalString);
        unit.setPinyin(pinyin);
        return unit;
    }
}
