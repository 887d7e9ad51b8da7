/*
 * Persists per-device alarm and monitor lists as JSON in SharedPreferences, one preferences file
 * per device, named a fixed prefix plus the device name and holding a single key. A lazily created
 * singleton owns one Gson instance and the reflected list types that the load and save methods
 * share. Loads return an empty list when nothing is stored, saving null removes the stored list,
 * and clear wipes every file with either prefix.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.MonitorItem;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBKit {
    private static DBKit instance;

    /**
     * Falls back to ContextForever when init has not been called, so early callers still get a
     * working instance.
     */
    public static DBKit getInstance() {
        if (instance == null) {
            init(ContextForever.get());
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DBKit(context);
        }
    }

    private Context context;
    private Gson gson;
    private Type monitorListType;
    private Type alarmListType;

    /**
     * The TypeToken subclasses capture the generic List element types, which Gson needs to rebuild
     * AlarmItem and MonitorItem lists instead of generic maps.
     */
    private DBKit(Context context) {
        this.context = context;
        gson = new GsonBuilder().create();
        alarmListType = new TypeToken<List<AlarmItem>>() {
        }.getType();
        monitorListType = new TypeToken<List<MonitorItem>>() {
        }.getType();
    }

    private static final String monitorsPrefix = "db_monitors_";
    private static final String alertsPrefix = "db_alerts_";

    private static final String monitorItemsKey = "monitor_items";
    private static final String alertItemsKey = "alert_items";

    @SuppressLint("CommitPrefEdits")
    public void clear(){
        context.getSharedPreferences(monitorsPrefix, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(alertsPrefix, Context.MODE_PRIVATE).edit().clear().commit();

        // Per-device files are named prefix plus serial, so every file with either prefix is cleared.
        String[] prefFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (prefFiles != null) {
            for (String prefFile : prefFiles) {
                if (prefFile.endsWith(".xml") && (prefFile.startsWith(monitorsPrefix) || prefFile.startsWith(alertsPrefix))) {
                    // getSharedPreferences wants the name without its extension, so the last four
                    // characters are cut: db_alerts_ABC.xml becomes db_alerts_ABC.
                    context.getSharedPreferences(prefFile.substring(0, prefFile.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
    }

    public List<AlarmItem> loadAlarms(String deviceName) {
        SharedPreferences sp = context.getSharedPreferences(alertsPrefix + deviceName, Context.MODE_PRIVATE);
        String json = sp.getString(alertItemsKey, null);
        List<AlarmItem> alarms = new ArrayList<>();
        // isEmpty covers both a missing key and an empty string, and both keep the empty list.
        if (!TextUtils.isEmpty(json)) {
            alarms = gson.fromJson(json, alarmListType);
        }
        return alarms;
    }

    public List<MonitorItem> loadMonitors(String deviceName) {
        SharedPreferences sp = context.getSharedPreferences(monitorsPrefix + deviceName, Context.MODE_PRIVATE);
        String json = sp.getString(monitorItemsKey, null);
        List<MonitorItem> monitors = new ArrayList<>();
        // Same rule as loadAlarms, against the monitor file and key.
        if (!TextUtils.isEmpty(json)) {
            monitors = gson.fromJson(json, monitorListType);
        }
        return monitors;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAlarms(List<AlarmItem> alarms, String deviceName) {
        SharedPreferences sp = context.getSharedPreferences(alertsPrefix + deviceName, Context.MODE_PRIVATE);
        String json = null;
        if (alarms != null) {
            json = gson.toJson(alarms);
        }
        // commit writes synchronously before returning. A null json removes the key, so the next
        // load yields an empty list.
        sp.edit().putString(alertItemsKey, json).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMonitors(List<MonitorItem> monitors, String deviceName) {
        SharedPreferences sp = context.getSharedPreferences(monitorsPrefix + deviceName, Context.MODE_PRIVATE);
        String json = null;
        if (monitors != null) {
            json = gson.toJson(monitors);
        }
        sp.edit().putString(monitorItemsKey, json).commit();
    }
}
