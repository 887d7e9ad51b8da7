/*
 * Runs alarm downloads through one static DownloaderManager, keeps the latest alarm list given to
 * updateAlarms, and passes events on to an optional outside listener. Call init before add,
 * remove, setListener, start or stop; each of these throws a RuntimeException until init has run.
 * When a download finishes, the internal listener holds the shared LOCK while it finds the alarm
 * with the same tag, loads the stored alarms for the current device serial number from DBKit,
 * appends the match, runs Utils.removeDuplicate and saves the list back. It then forwards the
 * event. Progress updates are forwarded and nothing else.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class AlarmDownloaderKit {
    /**
     * A zero-length array used only as a monitor. getLock exposes it so callers can synchronize on
     * the same object as the download-finished handler.
     */
    private static final byte[] LOCK = new byte[0];
    private static DownloaderManager downloaderManager;
    /**
     * Holds the reference last passed to updateAlarms. It is null until that first call, and while
     * it is null findAlarm returns null for every tag.
     */
    private static List<AlarmItem> alarms;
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

    public static AlarmItem findAlarm(String tag) {
        return searchAlarm(tag);
    }

    private static void checkInitialized() {
        if (downloaderManager == null) {
            throw new RuntimeException("Call AlarmDownloaderKit.init(max) first!");
        }
    }

    /**
     * Copies the field into a local first, so a concurrent updateAlarms cannot swap the list
     * during the loop. Returns the first item whose tag equals the argument. A null tag throws
     * NullPointerException whenever the list is non-empty.
     */
    private static AlarmItem searchAlarm(String tag) {
        List<AlarmItem> alarms = AlarmDownloaderKit.alarms;
        if (alarms != null) {
            for (AlarmItem alarm : alarms) {
                if (tag.equals(alarm.tag)) {
                    return alarm;
                }
            }
        }
        return null;
    }

    public static DownloadItem findDownloadItem(String tag) {
        return downloaderManager.findItem(tag);
    }

    /**
     * Each call builds a new manager that replaces the previous one. The manager is started here,
     * so no separate start() is needed after init. The outer listener is read at each event, so
     * setListener may run after init.
     */
    public static void init(int maxNum) {
        downloaderManager = DownloaderManager.create(maxNum);
        DownloaderManager.OnDownloadItemListener onDownloadItemListener = new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                // The load, append and save steps run as one step under the lock, so two downloads
                // finishing together cannot both load the old list and lose one alarm.
                synchronized (AlarmDownloaderKit.getLock()) {
                    //只保留下载成功记录
                    AlarmItem alarm = findAlarm(item.tag);
                    List<AlarmItem> newAlarms = DBKit.getInstance().loadAlarms(ApiCache.getInstance().getDeviceSeriesNo());
                    // With no matching alarm, the stored list is still run through removeDuplicate
                    // and saved.
                    if (alarm != null) {
                        newAlarms.add(alarm);
                    }
                    Utils.removeDuplicate(newAlarms);

                    DBKit.getInstance().saveAlarms(newAlarms, ApiCache.getInstance().getDeviceSeriesNo());
                }
                // The outer listener is called after the lock is released, so its work does not
                // hold up other completions.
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
        downloaderManager.setListener(onDownloadItemListener);
        downloaderManager.start();
    }

    public static void remove(DownloadItem item) {
        checkInitialized();
        downloaderManager.remove(item);
    }

    public static void setListener(DownloaderManager.OnDownloadItemListener listener) {
        checkInitialized();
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

    /**
     * Stores the caller's list itself, not a copy, so later changes to it are visible to
     * findAlarm.
     */
    public static void updateAlarms(List<AlarmItem> _alarms) {
        alarms = _alarms;
    }
}
