/*
 * Same coordinate-keyed place-name cache as LocationCacheLong, but stored in its own
 * "location_short_db_sp" file. The key name "location_cache" is the same, but the file differs, so
 * the two caches never see each other's entries. The key is latitude text plus longitude text,
 * e.g. 31.2 and 121.5 give "31.2121.5". Its single instance is also created on first use, and load
 * must run before stored entries are visible.
 */
package com.quarero.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class LocationCacheShort {

    private static final String dbSpName="location_short_db_sp";
    private static final String cacheKey="location_cache";
    private CommonKVCache cache ;

    private static LocationCacheShort instance;
    /**
     * Created lazily on the first call and then always returned.
     */
    public static LocationCacheShort getInstance(){
        if(instance == null){
            instance = new LocationCacheShort();
        }
        return instance;
    }
    private LocationCacheShort() {
        cache = CommonKVCache.newInstance(dbSpName, cacheKey);
    }

    public LocationCacheShort put(double lat,double lng,String location) {
        // The double and String overloads reach the same entry only when the strings equal
        // String.valueOf of the doubles.
        String stamp = String.valueOf(lat) + String.valueOf(lng);
        cache.put(stamp, location);
        return this;
    }

    public LocationCacheShort put(String lat, String lng, String location) {
        String stamp = lat + lng;
        cache.put(stamp, location);
        return this;
    }


    public String get(double lat, double lng) {
        String stamp = String.valueOf(lat) + String.valueOf(lng);
        return cache.get(stamp);
    }

    public String get(String lat, String lng) {
        String stamp = lat + lng;
        return cache.get(stamp);
    }

    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        cache.save(context);
    }

    public void load(Context context) {
        cache.load(context);
    }

    @SuppressLint("CommitPrefEdits")
    public void clean(Context context) {
        cache.clean(context);
    }
}
