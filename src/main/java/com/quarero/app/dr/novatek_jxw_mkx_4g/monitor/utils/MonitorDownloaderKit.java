/*
 * Wraps one shared DownloaderManager in static methods so that monitor downloads run through a
 * single queue, and saves each finished download's monitor record to the database under the
 * current device serial number. init(max) has to run before add, remove, start, stop or
 * setListener, which otherwise throw a RuntimeException, and init starts the manager itself.
 * updateMonitors provides the list that completed downloads are matched against by tag, and an
 * optional outer listener hears each event after the database update.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloaderManager;

import java.util.List;

public class MonitorDownloaderKit {

	/**
	 * These are the monitors last given to updateMonitors; a completed download whose tag matches
	 * none of them changes nothing in the stored list.
	 */
	private static List<MonitorItem> monitors;
	private static DownloaderManager downloaderManager;
	private static DownloaderManager.OnDownloadItemListener listener;
	/**
	 * Used purely as a monitor object, so that concurrent completions do not interleave their
	 * read-modify-write of stored monitors.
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

	public static MonitorItem findMonitor(String tag) {
		return searchMonitor(tag);
	}
	private static void checkInit() {
		if (downloaderManager == null) {
			throw new RuntimeException("Call MonitorownloaderKit.init(max) first!");
		}
	}

	/**
	 * Reads the static list once into a local, so a concurrent updateMonitors does not switch
	 * lists mid-loop. Returns the first tag match or null.
	 */
	private static MonitorItem searchMonitor(String tag) {
		List<MonitorItem> monitors = MonitorDownloaderKit.monitors;
		if (monitors != null) {
			for (MonitorItem item : monitors) {
				if (tag.equals(item.tag)) return item;
			}
		}
		return null;
	}
	public static DownloadItem findDownloadItem(String tag) {
		return downloaderManager.findItem(tag);
	}

	/**
	 * A second init call builds a new manager and listener; the old manager is not stopped by this
	 * method.
	 */
	public static void init(int max) {
		downloaderManager = DownloaderManager.create(max);
		DownloaderManager.OnDownloadItemListener downloadListener = new DownloaderManager.OnDownloadItemListener() {	//因为下载已经放到downloaderManager统一管理，所以可以在这里设置更新DB
			@Override
			public void onItemDownloaded(DownloadItem item) {
				// Merges the matched monitor into the monitors stored for the current device,
				// removes duplicates and writes the list back. Holding the lock keeps two
				// completions from losing each other's additions.
				synchronized (getLock()) {
					MonitorItem found = findMonitor(item.tag);
					List<MonitorItem> list = DBKit.getInstance().loadMonitors(ApiCache.getInstance().getDeviceSeriesNo());
					if (found != null) list.add(found);
					Utils.removeDuplicate(list);
					DBKit.getInstance().saveMonitors(list, ApiCache.getInstance().getDeviceSeriesNo());
				}
				// Notifies the outer listener only after the save and outside the lock; with no
				// listener set, nothing further happens.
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
	 * Just keeps the reference; each event is forwarded to whichever listener is stored when it
	 * fires.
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
