/*
 * Stores per-device lists of alarm and monitor items as JSON strings in SharedPreferences, with
 * one preferences file per device serial and list kind. A single lazily created instance holds the
 * Context, one Gson and the two reflected list types. The load methods turn the stored string back
 * into a list, the save methods replace it whole, and clear empties every file carrying either
 * prefix. Because each file is named prefix plus serial, a save for one serial never touches
 * another serial's items.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.MonitorItem;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBKit {
    /**
     * Created at most once. If getInstance is called before init, it falls back to
     * ContextForever.get(), and whichever Context arrives first is kept from then on.
     */
    private static DBKit sInstance;
    private Context context;

    /**
     * The device serial is appended to these prefixes to form the file name; for example, serial
     * ABC gives the file db_monitors_ABC.
     */
    private static final String MONITORS_DB_PREFIX = "db_monitors_";
    private static final String ALERTS_DB_PREFIX = "db_alerts_";

    private static final String MONITOR_ITEMS_KEY = "monitor_items";
    private static final String ALERT_ITEMS_KEY = "alert_items";

    private Gson gson;
    private Type alarmListType;
    private Type monitorListType;

    private DBKit(Context context) {
        this.context = context;
        gson = new GsonBuilder().create();
        // TypeToken keeps the generic element type, so Gson builds AlarmItem and MonitorItem
        // objects rather than untyped maps.
        alarmListType = new TypeToken<List<AlarmItem>>() {
        }.getType();
        monitorListType = new TypeToken<List<MonitorItem>>() {
        }.getType();
    }

    public static DBKit getInstance() {
        if (sInstance == null) {
            init(ContextForever.get());
        }
        return sInstance;
    }

    /**
     * Once an instance exists, further calls are ignored, so a Context passed to a later init has
     * no effect.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DBKit(context);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {
        SharedPreferences sharedPreferencesMonitors = context.getSharedPreferences(MONITORS_DB_PREFIX, Context.MODE_PRIVATE);
        // commit writes synchronously, so the file is emptied on disk before clear returns.
        sharedPreferencesMonitors.edit().clear().commit();

        SharedPreferences sharedPreferencesAlerts = context.getSharedPreferences(ALERTS_DB_PREFIX, Context.MODE_PRIVATE);
        sharedPreferencesAlerts.edit().clear().commit();

        // Per-device files are named prefix plus serial, so every file with either prefix is cleared.
        String[] prefFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        // list() returns null when the directory is absent, and then only the two files cleared
        // above are emptied. Android stores each preferences file as name.xml here, so dropping
        // the last four characters recovers the name: db_alerts_ABC.xml gives db_alerts_ABC.
        if (prefFiles != null) {
            for (String prefFile : prefFiles) {
                if (prefFile.endsWith(".xml") && (prefFile.startsWith(MONITORS_DB_PREFIX) || prefFile.startsWith(ALERTS_DB_PREFIX))) {
                    context.getSharedPreferences(prefFile.substring(0, prefFile.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
    }

    public List<AlarmItem> loadAlarms(String devSn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALERTS_DB_PREFIX + devSn, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(ALERT_ITEMS_KEY, null);
        List<AlarmItem> result;
        // A missing or empty stored string yields a new empty list, so an unknown serial loads as
        // an empty list.
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, alarmListType);
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    public List<MonitorItem> loadMonitors(String devSn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MONITORS_DB_PREFIX + devSn, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(MONITOR_ITEMS_KEY, null);
        List<MonitorItem> result;
        if (!TextUtils.isEmpty(json)) {
            // This uses the same scheme as loadAlarms, under the monitors prefix and key.
            result = gson.fromJson(json, monitorListType);
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAlarms(List<AlarmItem> alarmItems, String devSn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALERTS_DB_PREFIX + devSn, Context.MODE_PRIVATE);
        String json = null;
        // A null list stores null, which SharedPreferences treats as removing the key, so the next
        // load returns an empty list. Otherwise the whole list overwrites what was stored.
        if (alarmItems != null) {
            json = gson.toJson(alarmItems);
        }
        sharedPreferences.edit().putString(ALERT_ITEMS_KEY, json).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMonitors(List<MonitorItem> monitorItems, String devSn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MONITORS_DB_PREFIX + devSn, Context.MODE_PRIVATE);
        String json = null;
        // This follows the same replace-whole scheme as saveAlarms, under the monitors prefix and
        // key.
        if (monitorItems != null) {
            json = gson.toJson(monitorItems);
        }
        sharedPreferences.edit().putString(MONITOR_ITEMS_KEY, json).commit();
    }
}
