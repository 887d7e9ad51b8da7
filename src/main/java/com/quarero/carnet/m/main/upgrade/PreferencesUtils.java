/*
 * Reads and writes booleans in one private preferences file, with the caller's default returned
 * when a key has never been written.
 */
package com.quarero.carnet.m.main.upgrade;

import android.content.Context;

/**
 * Boolean flags of the upgrade and transition steps, kept in the preferences file "upgrade".
 */
public class PreferencesUtils {
    private static final String NAME = "upgrade";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so an immediate
        // getBoolean already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
