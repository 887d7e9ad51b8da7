/*
 * Wraps one private SharedPreferences file. Each getInstance call gives a new wrapper over the
 * same file, and every put is written with apply. Readers go through getAll, so a value stored
 * under another type is converted rather than read as its stored type.
 */
package com.quarero.carnet.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The oldest version's settings store: one preferences file, every write applied at once.
 */
public class PreferenceHelper {
    private static final String NAME = "carnet_prefs";
    /**
     * Both the upper-case and the lower-case user id and token keys are listed, so clearUser drops
     * whichever form was stored.
     */
    private static final String[] USER_KEYS = {"GENDER", "INTRODUCTION", "LOGO_URL", "USER_NICK_NAME",
            "REAL_NAME", "USER_ID", "USER_NAME", "USER_TOKEN", "user_id", "token"};
    private final SharedPreferences sp;

    private PreferenceHelper(Context context) {
        // The application context is used, so a wrapper made from an activity does not hold on to
        // that activity.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // A new wrapper per call adds little cost, because the platform caches one
        // SharedPreferences object per file name.
        return new PreferenceHelper(context);
    }

    /** Every write is applied when it is made, so there is nothing left to commit. */
    public static void commit(Context context) {
    }

    public static void saveAccount(Context context, String account) {
        getInstance(context).putString("account", account);
    }

    /** Kept for the monitor page, which reads the pushed parameters under "monitor_param". */
    public static void saveMonitorParam(Context context, String param) {
        getInstance(context).putString("monitor_param", param);
    }

    public static void clearUser(Context context) {
        PreferenceHelper helper = getInstance(context);
        for (String key : USER_KEYS) {
            helper.remove(key);
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        // Any stored type comes back as text, e.g. an int 5 gives "5". Only a missing key yields
        // defValue.
        Object value = sp.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = sp.getAll().get(key);
        // A string such as "5" is not parsed and gives defValue. A long stored under the key is
        // narrowed by intValue.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getLong(String key) {
        Object value = sp.getAll().get(key);
        // There is no default parameter here. A missing or non-number value gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Unlike the other getters, this reads the typed value directly, so a non-boolean under
        // the key throws ClassCastException, as SharedPreferences does.
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        // Stored as a long, which getLong and getInt both read back through Number.
        sp.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** A number kept under a text key stays a number, as put(key, int) keeps it. */
    public void putString(String key, int value) {
        putInt(key, value);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
