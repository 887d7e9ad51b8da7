/*
 * Wraps a single process-wide DownloaderManager for monitor files and keeps the monitor list
 * stored per device serial up to date as downloads finish. init(max) must be called first; add,
 * remove, setListener, start and stop throw until it has. A finished download is matched by tag
 * against the list given to updateMonitors. The matching item is merged into the stored list,
 * which is deduplicated and saved under the lock. The event is then passed on to the listener
 * registered with setListener, and progress updates are passed on unchanged.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager.OnDownloadItemListener;

import java.util.List;

public class MonitorDownloaderKit {

    /**
     * Guards the read-merge-write of the stored monitor list in the download callback. It is
     * public through getLock so other code touching that list can take the same monitor.
     */
    private static final byte[] lock = new byte[0];

    private static DownloaderManager downloaderManager;
    private static DownloaderManager.OnDownloadItemListener listener;
    /**
     * The caller's list as handed to updateMonitors, not copied. It is used only to look up the
     * item behind a finished download's tag.
     */
    private static List<MonitorItem> monitors;

    public static OnDownloadItemListener getListener() {
        return listener;
    }

    public static void add(DownloadItem di) {
        checkInit();
        downloaderManager.add(di);
    }

    public static byte[] getLock() {
        return lock;
    }

    public static MonitorItem findMonitorItem(String tag) {
        return searchMonitors(tag);
    }

    private static void checkInit() {

        if (downloaderManager == null) {
            throw new RuntimeException("Call MonitorownloaderKit.init(max) first!");
        }
    }

    /**
     * Returns the first monitor whose tag equals the argument, scanning in list order. Returns
     * null if updateMonitors was never called or nothing matches. A null tag throws, since equals
     * is invoked on it.
     */
    private static MonitorItem searchMonitors(final String tag) {

        if (monitors != null) {
            for (MonitorItem mi : monitors) {
                if (tag.equals(mi.tag)) {
                    return mi;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String tag) {
        return downloaderManager.findItem(tag);
    }

    /**
     * A repeat call builds and starts a fresh manager. The listener from setListener survives,
     * because it lives in the static field, not in the local variable below.
     */
    public static void init(final int max) {
        downloaderManager = DownloaderManager.create(max);
        // Shadows the static listener: the manager calls this one, which relays each event to
        // whatever listener is registered at that moment.
        OnDownloadItemListener listener = new OnDownloadItemListener() {

            @Override
            public void onItemDownloaded(DownloadItem di) {
                synchronized (MonitorDownloaderKit.getLock()) {
                    MonitorItem mi = MonitorDownloaderKit.findMonitorItem(di.tag);
                    List<MonitorItem> newList = DBKit.getInstance().loadMonitors(ApiCache.getInstance().getDeviceSeriesNo());
                    // With no matching monitor the stored list is still loaded, deduplicated and
                    // saved back without a new entry.
                    if (mi != null) {
                        newList.add(mi);
                    }
                    Utils.removeDuplicate(newList);
                    DBKit.getInstance().saveMonitors(newList, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // The registered listener is called after the lock is released, so its work cannot
                // hold up other threads waiting on the lock.
                if (MonitorDownloaderKit.getListener() != null) {
                    MonitorDownloaderKit.getListener().onItemDownloaded(di);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem di) {
                if (MonitorDownloaderKit.getListener() != null) {
                    MonitorDownloaderKit.getListener().onItemUpdate(di);
                }
            }
        };
        downloaderManager.setListener(listener);
        downloaderManager.start();
    }

    public static void remove(DownloadItem di) {
        checkInit();
        downloaderManager.remove(di);
    }

    public static void setListener(OnDownloadItemListener listener) {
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
