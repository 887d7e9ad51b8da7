/*
 * Null, or anything not exactly 11 characters long, comes back unchanged. 13812345678 becomes
 * 138****5678, and the characters are not checked to be digits.
 */
package com.quarero.carnet.m.main.util;

/**
 * Shows an 11-digit phone number with its middle four digits hidden: 138****0001.
 */
public class PhoneFormatter {
    public static String format(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
