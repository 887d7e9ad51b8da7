package com.quarero.app.main.sns.dao.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * sns 模块缓存 使用 SharedPreference 实现
 *
 */
public class CacheManager {
    private static Context appContext;
    private static CacheManager instance;
    private SharedPreferences prefs;

    /**
     * getInstance runs it with the application on first use. Later calls keep the first instance
     * but replace appContext.
     */
    public static void init(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new CacheManager(context, "sns_cache_db");
        }
    }

    public static CacheManager getInstance() {
        if (instance == null) init(ContextForever.get());
        return instance;
    }

    /**
     * 论坛列表缓存的key
     */
    public static String getCacheKey(String forumType) {
        return "forum_list_" + forumType;
    }


    private CacheManager(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String load(String key) {
        CacheEntry entry = getEntry(key);
        return entry != null ? entry.value : null;
    }

    public void save(String key, String value) {
        // A null value removes the key, so load returns null both for removed keys and for
        // keys never set.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            // Stored as "<millis>_<value>", for example "123_abc". getEntry splits at the first
            // underscore, so the value itself may contain underscores.
            String v = System.currentTimeMillis() + "_" + value;
            prefs.edit().putString(key, v).apply();
        }
    }

    public CacheEntry getEntry(String key) {
        String v = prefs.getString(key, null);
        if (v == null) return null;
        CacheEntry entry = null;
        // A stored string without an underscore yields a null entry. A non-numeric prefix makes
        // parseLong throw NumberFormatException.
        int pos = v.indexOf("_");
        if (pos != -1) {
            entry = new CacheEntry();
            entry.timestamp = Long.parseLong(v.substring(0, pos));
            entry.value = v.substring(pos + 1);
        }

        return entry;
    }
}
