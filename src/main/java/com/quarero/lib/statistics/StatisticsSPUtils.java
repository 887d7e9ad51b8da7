/*
 * Provides static helpers that read and write booleans and strings in one private
 * SharedPreferences file named by SP_NAME. Each call looks the file up again by name. Writes use
 * apply(), so they update memory at once and reach disk asynchronously. Reads fall back to false
 * or an empty string when a key is absent.
 */
package com.quarero.lib.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsSPUtils {

    /**
     * Every method opens this same file, so keys written by any caller are visible to all others.
     */
    private static final String SP_NAME = "sp_statistics";

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An absent key returns false, so a stored false and a missing key look the same.
        return sp.getBoolean(key, false);
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putString(key, value)
                .apply();
    }

    public static String getValue(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An absent key returns "" rather than null.
        return sp.getString(key, "");
    }
}
