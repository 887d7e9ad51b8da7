/*
 * Each check returns false for null and otherwise matches the whole string against one regular
 * expression.
 */
package com.quarero.carnet.m.main.util;

/**
 * The input rules of the oldest account screens: a nick name of 4-30 characters (Chinese and
 * English letters, digits, "_" or "-"), an 11-digit mobile number starting with 1, a password of
 * 6-16 letters or digits.
 */
public class Validator {
    public static boolean isValidNickName(String nickName) {
        // Trimmed first, so surrounding spaces pass but are not counted. Length counts characters,
        // so four Chinese characters are enough.
        return nickName != null && nickName.trim().matches("[\\u4e00-\\u9fa5A-Za-z0-9_-]{4,30}");
    }

    public static boolean isAllDigits(String text) {
        // Needs at least one digit, so an empty string gives false.
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }
}
