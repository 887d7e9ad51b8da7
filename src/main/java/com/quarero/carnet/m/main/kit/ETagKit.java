/*
 * Keeps one HTTP ETag per request URI in the "api_etag" preferences, so a later request can reuse
 * it; load gives null when none is stored.
 */
package com.quarero.carnet.m.main.kit;

import android.content.Context;
import android.content.SharedPreferences;

public class ETagKit {

    private static String PREFS_NAME = "api_etag";

    public static String load(String uri) {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(uri, null);
    }

    public static void save(String uri, String etag) {
        SharedPreferences preferences = ContextForever.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(uri, etag).apply();
    }

    public static void saveIfNotNull(String uri, String etag) {
        // A response without an ETag leaves the previously stored one in place, whereas save would
        // overwrite it.
        if (null == etag || etag.isEmpty()) {
            return;
        }
        save(uri, etag);
    }
}
