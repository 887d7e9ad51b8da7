/*
 * Returns the pinyin initials of a string through jpinyin, or the input unchanged if the library
 * throws.
 */
package com.quarero.app.vt.phone.utils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class UnicodeGBK2Alpha {
    /**
     * The text with each Chinese character written as the first letter of its pinyin, e.g.
     * "张三" gives "zs"; other characters stay.
     */
    public static String getSimpleCharsOfString(String text) {
        try {
            // There is no null check here, unlike PinYin.getPinYin, so a null argument goes
            // straight to the library.
            return PinyinHelper.getShortPinyin(text);
        } catch (PinyinException e) {
            return text;
        }
    }
}
