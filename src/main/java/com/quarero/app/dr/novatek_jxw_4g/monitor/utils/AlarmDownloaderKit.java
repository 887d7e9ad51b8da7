/*
 * Wraps one DownloaderManager for alarm downloads behind static methods. init creates and starts
 * the manager with an internal listener. When a download finishes, that listener maps the item's
 * tag to an AlarmItem from the list given to updateAlarms, adds it to the alarms stored in DBKit
 * for the current device serial, removes duplicates and saves the result, all under the shared
 * lock. It then forwards the event to the outside listener. add, remove, start, stop and
 * setListener throw until init has run.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class AlarmDownloaderKit {
    /**
     * Null until init, and checkInitialized treats null as "not initialized"; each init call
     * replaces it with a new manager.
     */
    private static DownloaderManager downloaderManager;
    /**
     * Only used to map a finished download's tag back to its AlarmItem; while null, no lookup
     * succeeds.
     */
    private static List<AlarmItem> alarms;
    /**
     * Events are forwarded here only after the database write; while null they are dropped.
     */
    private static DownloaderManager.OnDownloadItemListener listener;
    /**
     * Zero-length array used only as a monitor object around the load-modify-save of the stored
     * alarms; it is exposed so other code can take the same lock.
     */
    private static final byte[] lock = new byte[0];

    public static DownloaderManager.OnDownloadItemListener getListener() {
        return listener;
    }

    public static void add(DownloadItem item) {
        checkInitialized();
        downloaderManager.add(item);
    }

    public static byte[] getLock() {
        return lock;
    }

    /**
     * First item whose tag equals cacheName wins; returns null if there is no match or
     * updateAlarms was never called.
     */
    public static AlarmItem findAlarmItem(String cacheName) {
        return searchAlarmByTag(cacheName);
    }

    private static void checkInitialized() {
        if (downloaderManager == null) {
            throw new RuntimeException("Call AlarmDownloaderKit.init(max) first!");
        }
    }

    private static AlarmItem searchAlarmByTag(String cacheName) {
        if (alarms != null) {
            for (AlarmItem alarmItem : alarms) {
                // equals is called on cacheName, so it must be non-null; items with a null tag
                // just never match.
                if (cacheName.equals(alarmItem.tag)) {
                    return alarmItem;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String cacheName) {
        return downloaderManager.findItem(cacheName);
    }

    public static void init(int maxDownloads) {
        downloaderManager = DownloaderManager.create(maxDownloads);
        // The listener is set before start so completions from the very first run reach it.
        DownloaderManager.OnDownloadItemListener downloadListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                // Holding the lock from load to save keeps two completions from both loading the
                // old list, where the later save would drop the earlier addition.
                synchronized (getLock()) {
                    // update database
                    AlarmItem alarmItem = findAlarmItem(item.tag);
                    // The stored list is reloaded on every completion; the in-memory alarms field
                    // only supplies the matching item.
                    List<AlarmItem> alarms = DBKit.getInstance().loadAlarms(ApiCache.getInstance().getDeviceSeriesNo());
                    if (alarmItem != null) {
                        // With an unknown tag nothing is added, but the stored list is still
                        // deduplicated and saved again.
                        alarms.add(alarmItem);
                    }
                    Utils.removeDuplicate(alarms);
                    DBKit.getInstance().saveAlarms(alarms, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // Forwarding happens outside the lock, so a slow outside listener does not hold up
                // other completions' writes.
                if (getListener() != null) {
                    getListener().onItemDownloaded(item);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                if (getListener() != null) {
                    getListener().onItemUpdate(item);
                }
            }
        };
        downloaderManager.setListener(downloadListener);
        downloaderManager.start();
    }

    public static void remove(DownloadItem item) {
        checkInitialized();
        downloaderManager.remove(item);
    }

    public static void setListener(DownloaderManager.OnDownloadItemListener listener) {
        AlarmDownloaderKit.checkInitialized();
        AlarmDownloaderKit.listener = listener;
    }

    public static void start() {
        checkInitialized();
        downloaderManager.start();
    }

    public static void stop() {
        checkInitialized();
        downloaderManager.stop();
    }

    public static void updateAlarms(List<AlarmItem> alarms) {
        // Keeps the given reference, so later changes to that list are seen by lookups.
        AlarmDownloaderKit.alarms = alarms;
    }
}
