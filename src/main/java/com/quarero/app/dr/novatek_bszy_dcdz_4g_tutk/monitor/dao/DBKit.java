/*
 * Persists per-device lists of alarm and monitor items as Gson JSON strings in SharedPreferences,
 * with one preferences file per device serial for each kind. A single lazily created instance
 * keeps the context, the Gson object and the list type tokens, and getInstance builds it from
 * ContextForever.get() when init has not run first. Each save replaces the whole stored list for
 * that serial, each load rebuilds it from the JSON or returns a new empty list, and clear empties
 * every file carrying either prefix.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.MonitorItem;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存 类
 */

public class DBKit {
    private static DBKit instance;
    private Context context;
    private Gson gson;

    /**
     * Gson needs these TypeTokens because List<AlarmItem> loses its element type at runtime;
     * parsing with a plain List would yield maps instead of items.
     */
    private Type alarmListType;
    private Type monitorListType;

    /**
     * A device's file name is a prefix plus its serial, e.g. serial "A1" gives "db_alerts_A1" and
     * "db_monitors_A1", and inside each file the list sits under one fixed key.
     */
    private static final String MONITORS_PREFIX = "db_monitors_";
    private static final String ALERTS_PREFIX = "db_alerts_";
    private static final String MONITOR_ITEMS_KEY = "monitor_items";
    private static final String ALERT_ITEMS_KEY = "alert_items";

    private DBKit(Context context) {
        this.context = context;
        this.gson = new GsonBuilder().create();
        this.alarmListType = new TypeToken<List<AlarmItem>>() {
        }.getType();
        this.monitorListType = new TypeToken<List<MonitorItem>>() {
        }.getType();
    }

    public static DBKit getInstance() {
        if (instance == null) {
            DBKit.init(ContextForever.get());
        }
        return instance;
    }

    /**
     * Only the first call creates the instance, so a context passed on a later call is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBKit(context);
        }
    }


    @SuppressLint("CommitPrefEdits")
    public void clear() {
        SharedPreferences sp = context.getSharedPreferences(MONITORS_PREFIX, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        sp = context.getSharedPreferences(ALERTS_PREFIX, Context.MODE_PRIVATE);
        sp.edit().clear().commit();

        // Per-device files are named prefix plus serial, so every file with either prefix is cleared.
        String[] prefFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (prefFiles != null) {
            for (String prefFile : prefFiles) {
                if (prefFile.endsWith(".xml") && (prefFile.startsWith(MONITORS_PREFIX) || prefFile.startsWith(ALERTS_PREFIX))) {
                    // Preference names are file names without ".xml", so the last 4 characters are
                    // cut, e.g. "db_alerts_A1.xml" becomes "db_alerts_A1".
                    context.getSharedPreferences(prefFile.substring(0, prefFile.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
    }

    public List<AlarmItem> loadAlarms(String sn) {
        SharedPreferences sp = context.getSharedPreferences(ALERTS_PREFIX + sn, Context.MODE_PRIVATE);
        String json = sp.getString(ALERT_ITEMS_KEY, null);
        // isEmpty covers both a missing key, which returns the null default, and an empty string,
        // so either case yields a fresh mutable empty list.
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, alarmListType);
        } else {
            return new ArrayList<>();
        }
    }

    public List<MonitorItem> loadMonitors(String sn) {
        SharedPreferences sp = context.getSharedPreferences(MONITORS_PREFIX + sn, Context.MODE_PRIVATE);
        String json = sp.getString(MONITOR_ITEMS_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, monitorListType);
        } else {
            return new ArrayList<>();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAlarms(List<AlarmItem> list, String sn) {
        SharedPreferences sp = context.getSharedPreferences(ALERTS_PREFIX + sn, Context.MODE_PRIVATE);
        // A null list stores null, which SharedPreferences treats as removing the key, so the next
        // load returns an empty list; an empty list is stored as "[]" and also loads back empty.
        String json = list != null ? gson.toJson(list) : null;
        sp.edit().putString(ALERT_ITEMS_KEY, json).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMonitors(List<MonitorItem> list, String sn) {
        SharedPreferences sp = context.getSharedPreferences(MONITORS_PREFIX + sn, Context.MODE_PRIVATE);
        String json = list != null ? gson.toJson(list) : null;
        sp.edit().putString(MONITOR_ITEMS_KEY, json).commit();
    }

}
