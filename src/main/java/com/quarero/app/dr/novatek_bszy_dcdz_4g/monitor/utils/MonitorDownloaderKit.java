/*
 * Runs monitor downloads through one static DownloaderManager and records each finished download
 * in the stored monitor list. init(max) must come first. It creates and starts the manager with an
 * inner listener, and add, remove, start, stop and setListener throw a RuntimeException before it.
 * updateMonitors supplies the in-memory list that completed downloads are matched against by tag.
 * When a download ends, the inner listener holds a static lock while it merges the matching
 * monitor into the list DBKit stores for the current device serial number. It then passes the
 * event to the single external listener, if any.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class MonitorDownloaderKit {
    /**
     * A shared monitor for the load, append and save of stored monitors. getLock hands it out so
     * other code can serialize with that sequence.
     */
    private static final byte[] lock = new byte[0];
    private static DownloaderManager.OnDownloadItemListener listener;
    private static DownloaderManager downloaderManager;
    private static List<MonitorItem> monitors;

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
     * Searches the list last given to updateMonitors. Before that it returns null.
     */
    public static MonitorItem findMonitorItem(String tag) {
        return searchMonitor(tag);
    }

    private static void checkInit() {
        if (downloaderManager == null)
            throw new RuntimeException("Call MonitorownloaderKit.init(max) first!");
    }

    /**
     * Returns the first monitor whose tag equals the given one, or null if there is no list or no
     * match. The tag must be non-null whenever the list has entries.
     */
    private static MonitorItem searchMonitor(String tag) {
        if (monitors != null) {
            for (MonitorItem item : monitors) {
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
     * Every call creates a new manager and starts it right away, so items can be queued once this
     * returns.
     */
    public static void init(int max) {
        downloaderManager = DownloaderManager.create(max);
        DownloaderManager.OnDownloadItemListener innerListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {

                // Loading, appending and saving stay together under the lock, so two completions
                // handled here cannot interleave and lose an appended monitor.
                synchronized (MonitorDownloaderKit.getLock()) {
                    MonitorItem monitorItem = MonitorDownloaderKit.findMonitorItem(item.tag);
                    List<MonitorItem> newMonitors = DBKit.getInstance().loadMonitors(ApiCache.getInstance().getDeviceSeriesNo());
                    // Only a tag present in the in-memory list adds an entry. Otherwise the stored
                    // list just passes through removeDuplicate and is saved again.
                    if (monitorItem != null) {
                        newMonitors.add(monitorItem);
                    }
                    Utils.removeDuplicate(newMonitors);
                    DBKit.getInstance().saveMonitors(newMonitors, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // The external listener is looked up when the event fires, so one set after init
                // still receives it.
                if (MonitorDownloaderKit.getListener() != null) {
                    MonitorDownloaderKit.getListener().onItemDownloaded(item);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                if (MonitorDownloaderKit.getListener() != null) {
                    MonitorDownloaderKit.getListener().onItemUpdate(item);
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
     * Stores one listener, and each call overwrites the last.
     */
    public static void setListener(DownloaderManager.OnDownloadItemListener listener) {
        checkInit();
        MonitorDownloaderKit.listener = listener;
    }

    public static void start() {
        checkInit();
        downloaderManager.start();
    }

    public static void stop() {
        checkInit();
        downloaderManager.stop();
    }

    public static void updateMonitors(List<MonitorItem> monitors) {
        MonitorDownloaderKit.monitors = monitors;
    }
}
