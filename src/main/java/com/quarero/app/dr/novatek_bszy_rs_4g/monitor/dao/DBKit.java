/*
 * Stores each device's monitor list and alarm list as Gson JSON strings in SharedPreferences, with
 * one file per device named by a prefix plus the device code. A single lazily created instance
 * holds the Context, the Gson object and the list types that every load and save call uses.
 * getInstance creates the instance from ContextForever.get() when init has not run yet. The load
 * methods return a new empty list when nothing is stored, and clear wipes the bare-prefix files
 * and every per-device file that carries either prefix.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.MonitorItem;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBKit {
    private static final String monitorsPrefix = "db_monitors_";
    private static final String alertsPrefix = "db_alerts_";
    private static final String monitorItemsKey = "monitor_items";
    private static final String alertItemsKey = "alert_items";
    /**
     * Set once by init; it is not replaced after that.
     */
    private static DBKit instance;

    private Context context;
    private Gson gson;
    /**
     * Gson needs the full parameterized type here because of generic erasure, so that it builds a
     * List of MonitorItem rather than a list of maps.
     */
    private Type monitorListType;
    private Type alarmListType;

    private DBKit(Context context) {
        this.context = context;
        gson = new GsonBuilder().create();
        alarmListType = new TypeToken<List<AlarmItem>>(){}.getType();
        monitorListType = new TypeToken<List<MonitorItem>>(){}.getType();
    }

    public static DBKit getInstance() {
        if (instance == null) {
            DBKit.init(ContextForever.get());
        }
        return instance;
    }

    /**
     * Only the first call takes effect, and a Context passed later is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBKit(context);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {
        // Empties the files named by the bare prefix before the per-device files are found by
        // their names on disk.
        SharedPreferences sharedPreferences = context.getSharedPreferences(monitorsPrefix, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();

        sharedPreferences = context.getSharedPreferences(alertsPrefix, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();

        // Per-device files are named prefix plus serial, so every file with either prefix is cleared.
        String[] prefFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        // File.list returns null when the directory is missing or cannot be read, and in that case
        // only the two bare-prefix files are cleared.
        if (prefFiles != null) {
            for (String prefFile : prefFiles) {
                if (prefFile.endsWith(".xml") && (prefFile.startsWith(monitorsPrefix) || prefFile.startsWith(alertsPrefix))) {
                    // Cuts the 4-character ".xml" suffix to get the preferences name, so
                    // "db_alerts_123.xml" is opened as "db_alerts_123".
                    context.getSharedPreferences(prefFile.substring(0, prefFile.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
    }

    public List<AlarmItem> loadAlarms(String deviceCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(alertsPrefix + deviceCode, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(alertItemsKey, null);
        // Null and "" both count as nothing stored, and the caller then gets a fresh mutable empty
        // list.
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, alarmListType);
        } else {
            return new ArrayList<>();
        }
    }

    public List<MonitorItem> loadMonitors(String deviceCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(monitorsPrefix + deviceCode, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(monitorItemsKey, null);
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, monitorListType);
        } else {
            return new ArrayList<>();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAlarms(List<AlarmItem> alerts, String deviceCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(alertsPrefix + deviceCode, Context.MODE_PRIVATE);
        // Android treats putString with a null value as removing the key, so saving a null list
        // makes loadAlarms return an empty list afterwards.
        String json = alerts != null ? gson.toJson(alerts) : null;
        // commit writes synchronously, so the data is on disk before the method returns.
        sharedPreferences.edit().putString(alertItemsKey, json).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMonitors(List<MonitorItem> monitors, String deviceCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(monitorsPrefix + deviceCode, Context.MODE_PRIVATE);
        String json = monitors != null ? gson.toJson(monitors) : null;
        sharedPreferences.edit().putString(monitorItemsKey, json).commit();
    }
}
