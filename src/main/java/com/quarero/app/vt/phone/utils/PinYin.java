/*
 * Turns text into tone-free pinyin through jpinyin. Null gives an empty string, and a failed
 * conversion gives the input back.
 */
package com.quarero.app.vt.phone.utils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class PinYin {
    /**
     * The text with each Chinese character written as its pinyin, without tones, in lower case;
     * other characters stay. Null gives "".
     */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        try {
            // The empty separator joins syllables directly, so "张三" becomes "zhangsan".
            return PinyinHelper.convertToPinyinString(text, "", PinyinFormat.WITHOUT_TONE);
        } catch (PinyinException e) {
            // On failure the original text comes back unchanged, not an empty string.
            return text;
        }
    }
}
