/*
 * Holds the device identity passed to this module through a launch URI. code(Uri, Application)
 * reads the code query parameter and looks up a JSON record stored under that code in the
 * Tachograph preferences. It keeps the record's chip, solution, manufacturer and identification
 * values in static caches and in this class's own preferences. The getters return the cache,
 * reload it from those preferences when it is empty, and return an empty string instead of null.
 */
package com.quarero.lib.dr.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;

public class DRApplication {

    public static boolean isDrExiting;
    public static Application app;
    private static final String prefsName = "com.quarero.lib.dr.res.DRApplication";

    private static String cachedCode;
    private static String cachedIcChip;
    private static String cachedSolution;
    private static String cachedManufacturer;
    private static String cachedIdentificationCode;

    /**
     * Reloads only when the cache is null and app is set. With app still null it returns ""
     * without caching, so a call after code(Uri, Application) can still load the stored value.
     * This getter's stored default is null, which is mapped to "" here.
     */
    public static synchronized String code() {
        if (null == cachedCode && null != app) {
            final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedCode = prefs.getString("code", null);
        }
        return (cachedCode == null) ? "" : cachedCode;
    }
    public static synchronized String icChip() {
        if (null == cachedIcChip && null != app) {
            final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedIcChip = prefs.getString("icChip", "");
        }
        return (cachedIcChip == null) ? "" : cachedIcChip;
    }

    public static synchronized String solution() {
        if (null == cachedSolution && null != app) {
            final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedSolution = prefs.getString("solution", "");
        }
        return (cachedSolution == null) ? "" : cachedSolution;
    }

    public static synchronized String manufacturer() {
        if (null == cachedManufacturer && null != app) {
            final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedManufacturer = prefs.getString("manufacturer", "");
        }
        return (cachedManufacturer == null) ? "" : cachedManufacturer;
    }

    public static synchronized String identificationCode() {
        if (null == cachedIdentificationCode && null != app) {
            final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedIdentificationCode = prefs.getString("identificationCode", "");
        }
        return (cachedIdentificationCode == null) ? "" : cachedIdentificationCode;
    }

    /**
     * A null URI, or one without a code parameter, stores a null code. The caches are set before
     * the write, and commit writes synchronously, so the values are saved before this returns.
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void code(Uri intentUri, Application app) {
        Log.d("DRApplication", "code:" + intentUri);
        String code = null;
        if (intentUri != null) {
            code = intentUri.getQueryParameter("code");
        }
        DRApplication.app = app;
        NetworkMgr.check(app);
        Tachograph tachograph = readTachographInfo(app, code);
        cachedIcChip = tachograph.icChip;
        cachedSolution = tachograph.solution;
        cachedManufacturer = tachograph.manufacturer;
        cachedIdentificationCode = tachograph.identificationCode;
        final SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putString("code", code).putString("icChip", cachedIcChip).putString("solution", cachedSolution)
                .putString("manufacturer", cachedManufacturer).putString("identificationCode", cachedIdentificationCode)
                .commit();
        cachedCode = code;
    }

    /**
     * Returns a Tachograph with empty strings when nothing is stored for the id or the JSON parses
     * to null, so the caller never gets null. A field set to null in the JSON stays null, and the
     * getters turn it into "".
     */
    private static Tachograph readTachographInfo(Context context, String id) {
        Tachograph tachograph = null;
        SharedPreferences prefs = context.getSharedPreferences("Tachograph", Context.MODE_PRIVATE);
        String data = prefs.getString(id, "");
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            tachograph = gson.fromJson(data, Tachograph.class);
        }
        if (tachograph == null) {
            tachograph = new Tachograph();
        }
        return tachograph;
    }

    /**
     * Shape of the stored JSON record; fields missing from it keep their empty-string defaults.
     */
    private static class Tachograph {

        public String code;
        String icChip = "";
        String solution = "";
        String manufacturer = "";
        String identificationCode = "";

    }

}
