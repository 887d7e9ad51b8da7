/*
 * Keeps string pairs in an in-memory map and stores the whole map as one JSON string under
 * tableKey in the private SharedPreferences file prefsName. put and get touch only memory. save
 * serialises the map with Gson and writes it with commit, which blocks until written. load reads
 * the string back and swaps in a new map instead of merging, so entries put before a load that
 * finds stored content are dropped. Call load first and save after changes. clean empties both the
 * map and the stored entry.
 */
package com.quarero.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 不缓存list和set
 */
public class CommonKVCache {
    /**
     * Public, and replaced by load, so a reference taken from outside before load no longer
     * reflects the cache afterwards.
     */
    public HashMap<String, String> cache;
    /**
     * Both defaults are always overwritten by the only constructor.
     */
    private String prefsName="Common_DB_SP";
    private String tableKey="Common_Table_SP";

    private CommonKVCache(String prefsName, String tableKey) {
        this.prefsName=prefsName;
        this.tableKey=tableKey;
        cache=new HashMap<String, String>();
    }

    /**
     * 创建一个实例
     *
     * @param prefsName 不同业务缓存的db名称
     * @param tableKey  不同业务该db的table的key
     */
    public static CommonKVCache newInstance(String prefsName, String tableKey) {
        return new CommonKVCache(prefsName, tableKey);
    }

    /**
     * A repeated stamp overwrites the earlier value. Returns this so calls can be chained before
     * save.
     */
    public CommonKVCache put(String stamp, String value) {
        cache.put(stamp, value);
        return this;
    }

    public String get(String stamp) {
        return cache.get(stamp);
    }

    /**
     * 持久化
     */
    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        // The map becomes a JSON object, e.g. {"a":"b"}, which load parses back with the same map
        // type.
        String content = gson.toJson(cache);
        // commit runs synchronously on the calling thread; its boolean result is not checked.
        preferences.edit().putString(tableKey, content).commit();
    }


    /**
     * 再加载
     */
    public void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String content = preferences.getString(tableKey, null);
        // A missing (null) or empty stored string leaves the current map as it is.
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new GsonBuilder().create();
            // The TypeToken gives Gson the generic HashMap<String, String> type; without it the
            // result would not be typed as this map.
            cache = gson.fromJson(content, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        // Gson returns null for a stored JSON literal null; a fresh empty map keeps get and put
        // usable.
        if (cache == null)
            cache = new HashMap<String, String>();
    }

    /**
     * 清理指定缓存
     */
    @SuppressLint("CommitPrefEdits")
    public void clean(Context context) {
        // Memory is cleared first, then the stored key is removed with a synchronous commit.
        if (cache != null)
            cache.clear();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Only tableKey is removed; other keys kept in the preferences file named prefsName stay.
        preferences.edit().remove(tableKey).commit();
    }
}
