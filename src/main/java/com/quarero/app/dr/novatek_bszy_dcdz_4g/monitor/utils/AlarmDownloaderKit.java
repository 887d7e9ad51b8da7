/*
 * Runs alarm downloads through one static DownloaderManager and records each finished download in
 * the stored alarm list. init(max) must run first. It creates the manager, installs an inner
 * listener and starts downloading. Until then add, remove, start, stop and setListener throw a
 * RuntimeException. updateAlarms supplies the in-memory list that completed downloads are matched
 * against by tag. When a download completes, the inner listener merges the matching alarm into the
 * list DBKit stores for the current device serial number, holding a static lock. It then forwards
 * the event to the single external listener, if one is set.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class AlarmDownloaderKit {
    /**
     * A shared monitor for the load, append and save of stored alarms. getLock exposes it so other
     * code can serialize with the same sequence.
     */
    private static final byte[] lock = new byte[0];
    private static DownloaderManager.OnDownloadItemListener listener;
    private static DownloaderManager downloaderManager;
    private static List<AlarmItem> alarms;

    public static DownloaderManager.OnDownloadItemListener getListener() {
        return listener;
    }

    public static void add(DownloadItem item) {
        checkInit();
        downloaderManager.add(item);
    }

    public static byte[] getLock() {
        return lock;
    }

    /**
     * Matches against whatever list updateAlarms last supplied. Before any call it returns null.
     */
    public static AlarmItem findAlarmItem(String tag) {
        return searchAlarm(tag);
    }

    private static void checkInit() {
        if (downloaderManager == null)
            throw new RuntimeException("Call AlarmDownloaderKit.init(max) first!");
    }

    /**
     * A linear scan that returns the first alarm whose tag equals the given one. It returns null
     * when no list was supplied or nothing matches. The tag must be non-null whenever the list has
     * entries.
     */
    private static AlarmItem searchAlarm(String tag) {
        if (alarms != null) {
            for (AlarmItem item : alarms) {
                if (tag.equals(item.tag))
                    return item;
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String tag) {
        return downloaderManager.findItem(tag);
    }

    /**
     * Each call builds a new manager and starts it at once, so items can be added right after this
     * returns.
     */
    public static void init(int max) {
        downloaderManager = DownloaderManager.create(max);
        DownloaderManager.OnDownloadItemListener innerListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {

                // Reload, append and save run as one step under the lock. This stops two
                // completions handled here from interleaving and dropping one of the appended
                // alarms.
                synchronized (AlarmDownloaderKit.getLock()) {
                    AlarmItem alarmItem = AlarmDownloaderKit.findAlarmItem(item.tag);
                    List<AlarmItem> newAlarms = DBKit.getInstance().loadAlarms(ApiCache.getInstance().getDeviceSeriesNo());
                    if (alarmItem != null) {
                        // An alarm is added only when its tag is in the current in-memory list.
                        // Otherwise the stored list is saved back unchanged apart from
                        // removeDuplicate.
                        newAlarms.add(alarmItem);
                    }
                    Utils.removeDuplicate(newAlarms);
                    DBKit.getInstance().saveAlarms(newAlarms, ApiCache.getInstance().getDeviceSeriesNo());
                }

                // The external listener is read when the event fires, so a listener set after init
                // still gets later events.
                if (AlarmDownloaderKit.getListener() != null) {
                    AlarmDownloaderKit.getListener().onItemDownloaded(item);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                if (AlarmDownloaderKit.getListener() != null) {
                    AlarmDownloaderKit.getListener().onItemUpdate(item);
                }
            }
        };
        downloaderManager.setListener(innerListener);
        downloaderManager.start();
    }

    public static void remove(DownloadItem item) {
        checkInit();
        downloaderManager.remove(item);
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    public static void setListener(DownloaderManager.OnDownloadItemListener listener) {
        checkInit();
        AlarmDownloaderKit.listener = listener;
    }

    public static void start() {
        checkInit();
        downloaderManager.start();
    }

    public static void stop() {
        checkInit();
        downloaderManager.stop();
    }

    public static void updateAlarms(List<AlarmItem> alarms) {
        AlarmDownloaderKit.alarms = alarms;
    }
}
