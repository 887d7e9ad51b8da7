/*
 * Holds the current tachograph code and its per-code details (IC chip, solution, manufacturer,
 * identification code) in static fields, backed by two SharedPreferences files. code(String,
 * Application) is the setter: it records the Application, looks up the stored details for that
 * code in the "Tachograph" prefs, mirrors them into the static cache and commits them all under
 * PREFS_NAME. The no-arg getters return the cached value, loading it lazily from PREFS_NAME only
 * while app is set, and return "" instead of null. Every access to the cache fields happens in
 * static synchronized methods, so they share the class lock.
 */
package com.quarero.lib.dr.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;

public class DRApplication {

    /**
     * Set by the setter; until then the getters skip the preferences and return "".
     */
    public static Application app;
    private static final String PREFS_NAME = "com.quarero.lib.dr.res.DRApplication";

    // cache
    private static String cachedCode;
    private static String cachedIcChip;
    private static String cachedSolution;
    private static String cachedManufacturer;
    private static String cachedIdentificationCode;

    /**
     * Neither read nor written in this class.
     */
    public static boolean isDrExiting = false;

    /**
     * Gson form of one entry in the "Tachograph" prefs, keyed by code; its fields default to "" so
     * a missing entry yields empty details.
     */
    public static class Tachograph {
        private Tachograph() {
        }

        public String code;
        public String icChip = "";
        public String solution = "";
        public String manufacturer = "";
        public String identificationCode = "";
    }

    /**
     * A missing or empty entry gives a fresh Tachograph with "" fields; malformed JSON makes Gson
     * throw instead.
     */
    private static Tachograph readTachograph(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences("Tachograph", Context.MODE_PRIVATE);
        String value = sp.getString(code, "");
        Tachograph tg = null;
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            tg = gson.fromJson(value, Tachograph.class);
        }
        if (tg == null) {
            tg = new Tachograph();
        }
        return tg;
    }

    public synchronized static String code() {
        // The stored code defaults to null, so until a code is saved every call re-reads the
        // prefs; the other getters default to "" and cache after their first read.
        if (cachedCode == null && app != null) {
            // query
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cachedCode = sp.getString("code", null);
        }
        return cachedCode == null ? "" : cachedCode;
    }

    public synchronized static String icChip() {
        if (cachedIcChip == null && app != null) {
            // query
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cachedIcChip = sp.getString("icChip", "");
        }
        return cachedIcChip == null ? "" : cachedIcChip;
    }

    public synchronized static String identificationCode() {
        if (cachedIdentificationCode == null && app != null) {
            // query
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cachedIdentificationCode = sp.getString("identificationCode", "");
        }
        return cachedIdentificationCode == null ? "" : cachedIdentificationCode;
    }

    public synchronized static String manufacturer() {
        if (cachedManufacturer == null && app != null) {
            // query
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cachedManufacturer = sp.getString("manufacturer", "");
        }
        return cachedManufacturer == null ? "" : cachedManufacturer;
    }

    public synchronized static String solution() {
        if (cachedSolution == null && app != null) {
            // query
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cachedSolution = sp.getString("solution", "");
        }
        return cachedSolution == null ? "" : cachedSolution;
    }

    @SuppressLint("ApplySharedPref")
    public synchronized static void code(String code, Application context) {
        LogUtils.d("DRApplication", "code:" + code);
        app = context;

        NetworkMgr.check(context);

        // load stored tachograph info
        Tachograph tg = readTachograph(context, code);
        // update cache
        cachedIcChip = tg.icChip;
        cachedSolution = tg.solution;
        cachedManufacturer = tg.manufacturer;
        cachedIdentificationCode = tg.identificationCode;
        // save
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes before returning, unlike apply(), which is why the ApplySharedPref lint
        // is suppressed.
        sp.edit()
                .putString("code", code)
                .putString("icChip", cachedIcChip)
                .putString("solution", cachedSolution)
                .putString("manufacturer", cachedManufacturer)
                .putString("identificationCode", cachedIdentificationCode)
                .commit();
        // update cache
        cachedCode = code;
    }
}
