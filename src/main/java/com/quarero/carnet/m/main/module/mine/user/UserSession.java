/*
 * Static helpers over one private preferences file. Each save writes one key asynchronously with
 * apply, each getter reads its key back with an empty string when it is unset, and clear wipes the
 * whole file. The two validators only check sign-in input and touch no storage.
 */
package com.quarero.carnet.m.main.module.mine.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The oldest host's own signed-in user (preferences file "user_session"): the account (the mobile
 * number), user id, real name and gender ("MALE" or "FEMALE"); and the sign-in input rules.
 */
public class UserSession {

    /**
     * Looked up on every call rather than cached.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, String account) {
        sp(context).edit().putString("account", account).apply();
    }

    public static void saveUserId(Context context, String userId) {
        sp(context).edit().putString("userId", userId).apply();
    }

    public static void saveRealName(Context context, String realName) {
        sp(context).edit().putString("realName", realName).apply();
    }

    public static void saveGender(Context context, String gender) {
        sp(context).edit().putString("gender", gender).apply();
    }

    /**
     * The mobile number is the value saved by saveAccount under "account".
     */
    public static String getMobile(Context context) {
        return sp(context).getString("account", "");
    }

    public static String getUserName(Context context) {
        return sp(context).getString("realName", "");
    }

    public static String getGender(Context context) {
        return sp(context).getString("gender", "");
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isValidPhone(String phone) {
        // matches requires the whole string to fit: "1" plus ten digits passes, while twelve
        // digits or a leading "2" fails.
        return phone != null && phone.matches("1[0-9]{10}");
    }

    /** 6 to 16 characters. */
    public static boolean isValidPassword(String password) {
        // Counts characters as given, spaces included; 5 or 17 characters fail.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
