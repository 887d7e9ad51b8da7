/*
 * Wraps a single process-wide DownloaderManager for alarm files and keeps the stored alarm list in
 * step with finished downloads. init(max) must run first. It creates and starts the manager and
 * installs an internal listener; until then, add, remove, setListener, start and stop throw a
 * RuntimeException. When an item finishes, the internal listener matches its tag against the list
 * last given to updateAlarms. It appends that alarm to the list saved for the current device
 * serial, removes duplicates and saves it, then forwards the event to the listener set through
 * setListener.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager.OnDownloadItemListener;

import java.util.List;

public class AlarmDownloaderKit {

    /**
     * Monitor that serializes the load, merge and save of stored alarms in the download callback.
     * getLock exposes it so other code can hold the same monitor around that stored list.
     */
    private static final byte[] lock = new byte[0];

    private static DownloaderManager downloaderManager;
    private static DownloaderManager.OnDownloadItemListener listener;
    /**
     * Holds the caller's list reference as given to updateAlarms and is only read to match a
     * finished download back to its alarm.
     */
    private static List<AlarmItem> alarms;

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

    public static AlarmItem findAlarmItem(String tag) {
        return searchAlarms(tag);
    }

    private static void checkInit() {

        if (downloaderManager == null) {
            throw new RuntimeException("Call AlarmDownloaderKit.init(max) first!");
        }
    }

    /**
     * Scans in order and returns the first alarm whose tag equals the given tag. Returns null when
     * no list has been set or nothing matches. The tag must not be null, because equals is called
     * on it.
     */
    private static AlarmItem searchAlarms(final String tag) {

        if (alarms != null) {
            for (AlarmItem ai : alarms) {
                if (tag.equals(ai.tag)) {
                    return ai;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String tag) {
        return downloaderManager.findItem(tag);
    }

    /**
     * Calling init again replaces the manager with a new one but keeps any listener already set,
     * since the static listener field is separate from the local variable below.
     */
    public static void init(final int max) {
        downloaderManager = DownloaderManager.create(max);
        // This local shadows the static field: it is the listener the manager calls, and it relays
        // each event to the static listener.
        OnDownloadItemListener listener = new OnDownloadItemListener() {

            @Override
            public void onItemDownloaded(DownloadItem di) {
                synchronized (AlarmDownloaderKit.getLock()) {
                    AlarmItem ai = AlarmDownloaderKit.findAlarmItem(di.tag);
                    List<AlarmItem> newList = DBKit.getInstance().loadAlarms(ApiCache.getInstance().getDeviceSeriesNo());
                    // A download whose tag matches no known alarm still loads, deduplicates and
                    // saves the stored list, only without adding an entry.
                    if (ai != null) {
                        newList.add(ai);
                    }
                    Utils.removeDuplicate(newList);
                    DBKit.getInstance().saveAlarms(newList, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // Forwarding happens after the synchronized block, so the external listener never
                // runs while the lock is held.
                if (AlarmDownloaderKit.getListener() != null) {
                    AlarmDownloaderKit.getListener().onItemDownloaded(di);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem di) {
                if (AlarmDownloaderKit.getListener() != null) {
                    AlarmDownloaderKit.getListener().onItemUpdate(di);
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
