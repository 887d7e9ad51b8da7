/*
 * Persists per-device lists of alarm items and monitor items as JSON in SharedPreferences. Each
 * device gets its own preferences file, named by a prefix plus its serial number, with one key per
 * list. A lazily created singleton holds the Context, one Gson instance and the two list types,
 * and getInstance creates it from ContextForever if init has not run first. Load methods return an
 * empty list when nothing is stored, save methods write synchronously with commit, and clear wipes
 * every file with either prefix.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorItem;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBKit {

    /**
     * File-name prefixes that get the serial number appended, e.g. serial ABC gives the file
     * db_alerts_ABC.
     */
    private static final String MONITOR_PREFS_PREFIX = "db_monitors_";
    private static final String ALERT_PREFS_PREFIX = "db_alerts_";

    private static final String MONITOR_ITEMS_KEY = "monitor_items";
    private static final String ALERT_ITEMS_KEY = "alert_items";

    private static DBKit instance;
    private Context context;
    private Gson gson;

    private Type monitorListType;
    private Type alarmListType;

    private DBKit(Context context) {
        this.context = context;
        this.gson = new GsonBuilder().create();
        // Anonymous TypeToken subclasses keep the generic element type, so Gson builds AlarmItem
        // and MonitorItem objects instead of generic maps; they are built once and reused by every
        // load.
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
     * Only the first call has any effect; later calls keep the Context held by the existing
     * instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBKit(context);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {
        context.getSharedPreferences(MONITOR_PREFS_PREFIX, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(ALERT_PREFS_PREFIX, Context.MODE_PRIVATE).edit().clear().commit();

        // Per-device files are named prefix plus serial, so every file with either prefix is cleared.
        String[] prefFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        // File.list returns null when the directory is missing or cannot be read, in which case
        // only the two bare-prefix files above are cleared.
        if (prefFiles != null) {
            for (String prefFile : prefFiles) {
                if (prefFile.endsWith(".xml") && (prefFile.startsWith(MONITOR_PREFS_PREFIX) || prefFile.startsWith(ALERT_PREFS_PREFIX))) {
                    // Strips the four-character .xml suffix so the name matches what
                    // getSharedPreferences expects, e.g. db_alerts_ABC.xml becomes db_alerts_ABC.
                    context.getSharedPreferences(prefFile.substring(0, prefFile.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
    }

    public List<AlarmItem> loadAlarms(String seriaNo) {
        List<AlarmItem> items;
        String content = context.getSharedPreferences(
                ALERT_PREFS_PREFIX + seriaNo, Context.MODE_PRIVATE).getString(ALERT_ITEMS_KEY, null);
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike and returns a
        // new mutable empty list; malformed JSON makes Gson throw instead.
        if (!TextUtils.isEmpty(content)) {
            items = gson.fromJson(content, alarmListType);
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    public List<MonitorItem> loadMonitors(String seriaNo) {
        List<MonitorItem> items;
        String content = context.getSharedPreferences(
                MONITOR_PREFS_PREFIX + seriaNo, Context.MODE_PRIVATE).getString(MONITOR_ITEMS_KEY, null);
        if (!TextUtils.isEmpty(content)) {
            items = gson.fromJson(content, monitorListType);
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAlarms(List<AlarmItem> items, String serialNo) {
        SharedPreferences sp = context.getSharedPreferences(
                ALERT_PREFS_PREFIX + serialNo,
                Context.MODE_PRIVATE);

        // A null list stores null, which SharedPreferences treats as removing the key, so the next
        // load for this serial returns an empty list.
        String content = null;
        if (items != null) {
            content = gson.toJson(items);
        }
        sp.edit().putString(ALERT_ITEMS_KEY, content).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMonitors(List<MonitorItem> items, String serialNo) {
        SharedPreferences sp = context.getSharedPreferences(
                MONITOR_PREFS_PREFIX + serialNo,
                Context.MODE_PRIVATE);

        String content = null;
        if (items != null) {
            content = gson.toJson(items);
        }
        sp.edit().putString(MONITOR_ITEMS_KEY, content).commit();
    }
}
