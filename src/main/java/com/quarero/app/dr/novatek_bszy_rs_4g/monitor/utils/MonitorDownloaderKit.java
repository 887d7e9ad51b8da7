/*
 * Runs monitor downloads through one static DownloaderManager, keeps the latest monitor list given
 * to updateMonitors, and relays events to an optional outside listener. Call init before add,
 * remove, setListener, start or stop; each of these throws a RuntimeException until init has run.
 * When a download finishes, the internal listener holds the shared LOCK while it finds the monitor
 * with the matching tag, loads the stored monitors for the current device serial number from
 * DBKit, appends the match, runs Utils.removeDuplicate and saves the result. After that it
 * forwards the event. Progress updates are forwarded and nothing else.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class MonitorDownloaderKit {
    /**
     * A zero-length array used only as a monitor. getLock hands it out so callers can serialize
     * their own access with the download-finished handler.
     */
    private static final byte[] LOCK = new byte[0];
    private static DownloaderManager downloaderManager;
    /**
     * Holds the reference from the last updateMonitors call. It is null before that call, and then
     * every findMonitor returns null.
     */
    private static List<MonitorItem> monitors;
    private static DownloaderManager.OnDownloadItemListener listener;

    public static DownloaderManager.OnDownloadItemListener getListener() {
        return listener;
    }

    public static void add(DownloadItem item) {
        checkInitialized();
        downloaderManager.add(item);
    }

    public static byte[] getLock() {
        return LOCK;
    }

    public static MonitorItem findMonitor(String tag) {
        return searchMonitor(tag);
    }

    private static void checkInitialized() {
        if (downloaderManager == null) {
            throw new RuntimeException("Call MonitorownloaderKit.init(max) first!");
        }
    }

    /**
     * Reads the field into a local, so replacing the list during the scan cannot affect the loop.
     * Returns the first tag match. A null tag throws NullPointerException whenever the list has
     * items.
     */
    private static MonitorItem searchMonitor(String tag) {
        List<MonitorItem> monitors = MonitorDownloaderKit.monitors;
        if (monitors != null) {
            for (MonitorItem monitor : monitors) {
                if (tag.equals(monitor.tag)) {
                    return monitor;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String tag) {
        return downloaderManager.findItem(tag);
    }

    /**
     * Each call replaces any earlier manager with a new one and starts it at once. The forwarding
     * listener looks up the outer listener at every event, so that listener can be set later.
     */
    public static void init(int maxNum) {
        downloaderManager = DownloaderManager.create(maxNum);
        DownloaderManager.OnDownloadItemListener onDownloadItemListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                // Loading, appending and saving happen together under the lock, so two downloads
                // finishing together cannot each load the old list and overwrite each other's
                // addition.
                synchronized (MonitorDownloaderKit.getLock()) {
                    //只保留下载成功记录
                    MonitorItem monitor = findMonitor(item.tag);
                    List<MonitorItem> newMonitors = DBKit.getInstance().loadMonitors(ApiCache.getInstance().getDeviceSeriesNo());
                    // If no monitor matches the tag, the stored list is still passed through
                    // removeDuplicate and written back.
                    if (monitor != null) {
                        newMonitors.add(monitor);
                    }
                    Utils.removeDuplicate(newMonitors);

                    DBKit.getInstance().saveMonitors(newMonitors, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // Forwarding happens after the lock is released, so a slow outside listener does
                // not block other completions.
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
        downloaderManager.setListener(onDownloadItemListener);
        downloaderManager.start();
    }

    public static void remove(DownloadItem item) {
        checkInitialized();
        downloaderManager.remove(item);
    }

    public static void setListener(DownloaderManager.OnDownloadItemListener listener) {
        checkInitialized();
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

    /**
     * Keeps the given list object, not a copy, so later changes to it are visible to findMonitor.
     */
    public static void updateMonitors(List<MonitorItem> _monitors) {
        monitors = _monitors;
    }
}
