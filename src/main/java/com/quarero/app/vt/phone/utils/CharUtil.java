/*
 * A thin wrapper that reports whether the text holds any Chinese character, delegating entirely to
 * jpinyin's ChineseHelper.
 */
package com.quarero.app.vt.phone.utils;

import com.github.stuxuhai.jpinyin.ChineseHelper;

public class CharUtil {
    public static boolean isContainChinese(String text) {
        return ChineseHelper.containsChinese(text);
    }
}
