/*
 * Process-wide key-value store of string flags, backed by one CommonKVCache opened with a fixed
 * preference name and table name. Every method forwards to that cache. put returns the singleton
 * so writes can be chained, and save, load and clean take a Context for the storage step.
 */
package com.quarero.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class ReadFlagCache {

    private static ReadFlagCache instance;

    private static final String PREF_NAME = "New_Flag_DB_sp";
    private static final String TABLE_NAME = "Flag_Table";
    private CommonKVCache kvCache;

    /**
     * Created lazily on the first call, then the same instance is returned from then on.
     */
    public static ReadFlagCache getInstance() {
        if (instance == null) {
            instance = new ReadFlagCache();
        }
        return instance;
    }

    private ReadFlagCache() {
        kvCache = CommonKVCache.newInstance(PREF_NAME, TABLE_NAME);
    }

    public ReadFlagCache put(String key, String value) {
        kvCache.put(key, value);
        return this;
    }

    public String get(String key) {
        return kvCache.get(key);
    }

    @SuppressLint("CommitPrefEdits")
    public void save(Context c) {
        kvCache.save(c);
    }

    public void load(Context c){
        kvCache.load(c);
    }

    @SuppressLint("CommitPrefEdits")
    public void clean(Context c) {
        kvCache.clean(c);
    }
}
