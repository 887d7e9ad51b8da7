/*
 * Validates form input with regular expressions compiled on each call, and wraps image URLs for
 * Glide with a Referer header.
 */
package com.quarero.app.main.login.utils;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Eleven digits starting with 1.
     */
    private static String mobile = "^1\\d{10}$";// 手机号码
    /**
     * 4 to 30 characters from the CJK range, letters, digits, underscore or hyphen.
     */
    private static String nick_name = "^[\\u4e00-\\u9fa5_a-zA-Z0-9\\-]{4,30}+$";//昵称
    /**
     * 6 to 16 letters or digits, with no other symbols.
     */
    private static String password = "^[a-zA-Z0-9]{6,16}+$";//密码
    /**
     * With matches() this requires only digits and at least one non-zero digit, so "007" passes
     * but "0" and "" fail.
     */
    private static String number = "[0-9]*[1-9][0-9]*$";//数字

    public static boolean isMobileNumber(String number) {
        Pattern p = Pattern.compile(mobile);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    public static boolean isNickName(String input) {
        Pattern p = Pattern.compile(nick_name);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static boolean isPassword(String input) {
        Pattern p = Pattern.compile(password);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static boolean isNumber(String input) {
        Pattern p = Pattern.compile(number);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * 用于在加载网络图片时，加上防盗链header Referer
     */
    public static GlideUrl buildGlideUrl (String url) {
        // Returns null for a null or empty URL instead of a GlideUrl; the header is attached
        // lazily when Glide loads the image.
        return TextUtils.isEmpty(url) ? null : new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "*.referer-host.example")
                .build());
    }
}
