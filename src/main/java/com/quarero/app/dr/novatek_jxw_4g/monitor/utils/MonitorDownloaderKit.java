/*
 * Wraps one DownloaderManager for monitor downloads, with its own manager, lock and listener, so
 * it never blocks on the alarm kit. When a download finishes, the internal listener maps the
 * item's tag to a MonitorItem from the list given to updateMonitors. It adds that item to the
 * monitors stored in DBKit for the current device serial, removes duplicates and saves, all under
 * the lock, and then forwards the event to the outside listener. Every public method except
 * findMonitorItem, findDownloadItem and updateMonitors requires init first.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class MonitorDownloaderKit {
    /**
     * Null until init, and checkInitialized treats null as "not initialized"; each init replaces
     * it with a new manager.
     */
    private static DownloaderManager downloaderManager;
    /**
     * Only read to map a finished download's tag back to its MonitorItem; while null, no lookup
     * succeeds.
     */
    private static List<MonitorItem> monitors;
    private static DownloaderManager.OnDownloadItemListener listener;
    /**
     * Zero-length array used only as a monitor object around the load-modify-save of the stored
     * monitors; other code can take it through getLock.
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

    public static MonitorItem findMonitorItem(String cacheName) {
        return searchMonitorByTag(cacheName);
    }

    private static void checkInitialized() {
        if (downloaderManager == null) {
            throw new RuntimeException("Call MonitorownloaderKit.init(max) first!");
        }
    }

    /**
     * Linear scan where the first tag match wins; cacheName must be non-null because equals is
     * called on it.
     */
    private static MonitorItem searchMonitorByTag(String cacheName) {
        if (monitors != null) {
            for (MonitorItem monitorItem : monitors) {
                if (cacheName.equals(monitorItem.tag)) {
                    return monitorItem;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String cacheName) {
        return downloaderManager.findItem(cacheName);
    }

    public static void init(int maxDownloads) {
        // maxDownloads is passed straight to DownloaderManager.create; the listener is set before
        // start so no early completion is missed.
        downloaderManager = DownloaderManager.create(maxDownloads);
        DownloaderManager.OnDownloadItemListener downloadListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                // The lock spans load to save, so two completions cannot each save a list missing
                // the other's addition.
                synchronized (getLock()) {
                    // update database
                    MonitorItem monitorItem = findMonitorItem(item.tag);
                    // The stored list is reloaded on every completion; the monitors field only
                    // supplies the matching item.
                    List<MonitorItem> monitors = DBKit.getInstance().loadMonitors(ApiCache.getInstance().getDeviceSeriesNo());
                    if (monitorItem != null) {
                        monitors.add(monitorItem);
                    }
                    // Runs even when the tag had no match, so the stored list is deduplicated and
                    // saved again anyway.
                    Utils.removeDuplicate(monitors);
                    DBKit.getInstance().saveMonitors(monitors, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // Forwarded outside the lock so the outside listener cannot hold up other
                // completions' database writes.
                if (getListener() != null) {
                    getListener().onItemDownloaded(item);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                // Progress updates skip the database entirely and are only forwarded.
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
        MonitorDownloaderKit.checkInitialized();
        MonitorDownloaderKit.listener = listener;
    }

    public static void start() {
        checkInitialized();
        downloaderManager.start();
    }

    public static void stop() {
        checkInitialized();
        downloaderManager.stop();
    }

    public static void updateMonitors(List<MonitorItem> monitors) {
        // Keeps the given reference, so later changes to that list are seen by lookups.
        MonitorDownloaderKit.monitors = monitors;
    }
}
