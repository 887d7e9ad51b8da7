/*
 * Reads the signed-in user from PreferenceHelper and the device id from system settings. Every
 * call reads again, and nothing is cached here.
 */
package com.quarero.carnet.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Who uses the oldest host: the account (phone number) and user id saved at sign-in, and the
 * phone's own id.
 */
public class AccountUtils {
    public static String getAccount(Context context) {
        return PreferenceHelper.getInstance(context).getString("account");
    }

    public static String getAccountId(Context context) {
        // The account id is the same value as the account.
        return getAccount(context);
    }

    public static String getUserId(Context context) {
        return PreferenceHelper.getInstance(context).getString("user_id");
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from Settings.Secure; the lint warning about hardware ids is suppressed
        // for this read.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        // Returns the same ANDROID_ID as getDeviceId, not a value read from telephony.
        return getDeviceId(context);
    }
}
