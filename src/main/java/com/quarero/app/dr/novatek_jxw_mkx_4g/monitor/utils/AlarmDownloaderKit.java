/*
 * Wraps one shared DownloaderManager in static methods so that alarm downloads run through a
 * single queue, and records each finished download's alarm in the database under the current
 * device serial number. init(max) must come first: add, remove, start, stop and setListener throw
 * a RuntimeException until it has run, and init also starts the manager. updateAlarms supplies the
 * list that completed downloads are matched against by tag. An optional outer listener, set
 * through setListener, is notified after the database write.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class AlarmDownloaderKit {

	/**
	 * These are the alarms last passed to updateAlarms, searched by tag when a download completes;
	 * a download whose alarm is not in this list adds nothing to the stored alarms.
	 */
	private static List<AlarmItem> alarms;
	private static DownloaderManager downloaderManager;
	private static DownloaderManager.OnDownloadItemListener listener;
	/**
	 * This zero-length array serves only as a monitor, so the load, merge and save of stored
	 * alarms for one completion cannot interleave with another's.
	 */
	private static final byte[] lock = new byte[0];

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

	public static AlarmItem findAlarm(String tag) {
		return searchAlarm(tag);
	}
	private static void checkInit() {
		if (downloaderManager == null) {
			throw new RuntimeException("Call AlarmDownloaderKit.init(max) first!");
		}
	}

	/**
	 * Copies the static field into a local once, so the loop walks a single list even if
	 * updateAlarms swaps it meanwhile. Returns the first alarm whose tag equals the given tag, or
	 * null.
	 */
	private static AlarmItem searchAlarm(String tag) {
		List<AlarmItem> alarms = AlarmDownloaderKit.alarms;
		if (alarms != null) {
			for (AlarmItem item : alarms) {
				if (tag.equals(item.tag)) return item;
			}
		}
		return null;
	}
	public static DownloadItem findDownloadItem(String tag) {
		return downloaderManager.findItem(tag);
	}

	/**
	 * Calling init again replaces the manager and its listener; the previous manager is not
	 * stopped here.
	 */
	public static void init(int max) {
		downloaderManager = DownloaderManager.create(max);
		DownloaderManager.OnDownloadItemListener downloadListener = new DownloaderManager.OnDownloadItemListener() {	//因为下载已经放到downloaderManager统一管理，所以可以在这里设置更新DB
			@Override
			public void onItemDownloaded(DownloadItem item) {
				// Loads the stored alarms for the current device, appends the matched alarm, drops
				// duplicates and saves the list back, all under the lock so two completions cannot
				// overwrite each other's save.
				synchronized (getLock()) {
					AlarmItem found = findAlarm(item.tag);
					List<AlarmItem> list = DBKit.getInstance().loadAlarms(ApiCache.getInstance().getDeviceSeriesNo());
					if (found != null) list.add(found);
					Utils.removeDuplicate(list);
					DBKit.getInstance().saveAlarms(list, ApiCache.getInstance().getDeviceSeriesNo());
				}
				// The outer listener runs after the save and outside the lock; when none is set,
				// the event stops here.
				if (getListener() != null) getListener().onItemDownloaded(item);
			}
			@Override
			public void onItemUpdate(DownloadItem item) {
				if (getListener() != null) getListener().onItemUpdate(item);
			}
		};
		downloaderManager.setListener(downloadListener);
		downloaderManager.start();
	}
	public static void remove(DownloadItem item) {
		checkInit();
		downloaderManager.remove(item);
	}
	/**
	 * Only stores the reference; the internal listener forwards each event to whatever listener is
	 * set at that moment.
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
