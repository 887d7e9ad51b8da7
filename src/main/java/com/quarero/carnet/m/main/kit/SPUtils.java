/*
 * Thin wrapper over a private SharedPreferences file. Each getInstance builds a new wrapper, but
 * the platform hands back the same preferences object for a name, so wrappers of one name share
 * data. Writes use apply(): they are visible in memory at once and reach disk later.
 */
package com.quarero.carnet.m.main.kit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One preferences file per name; getInstance() without a name uses the file "spUtils".
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = ContextForever.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    public static SPUtils getInstance(String name) {
        // Not cached; a new wrapper on every call.
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        // Each put opens and applies its own editor, so several puts are separate writes, not one
        // batch.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        // A missing key reads as -1, so callers can't tell a missing key from a stored -1.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
