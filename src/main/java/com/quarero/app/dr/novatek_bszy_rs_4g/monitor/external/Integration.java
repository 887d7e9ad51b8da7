/*
 * Sets up the monitor module's storage paths and background services, and can restart its two
 * downloaders. init stores the caller's folders in static fields, derives the video and photo
 * subfolders, creates them, then initialises DBKit and both downloader kits and calls
 * Utils.disableUseMobileData. The static path fields stay null until init has run.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.external;

import android.content.Context;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;

import java.io.File;

public class Integration {

    public static  String PHOTO_PAHT;

    public static  String VIDEO_PATH;

    public static  String PATH;

    public static  String ACTION_LOG_FOLDER;

    public static void init(Context context, String logDir,String actionLogFolder){
        ACTION_LOG_FOLDER = actionLogFolder;
        PATH = logDir;
        // logDir is concatenated as is, so it needs a trailing separator: "/sdcard/log/" gives
        // "/sdcard/log/videos/", but "/sdcard/log" would give "/sdcard/logvideos/".
        VIDEO_PATH = PATH + "videos/";
        PHOTO_PAHT = PATH + "photos/";
        // The result is not checked, so init goes on even if a folder could not be made.
        createDirs(VIDEO_PATH, PHOTO_PAHT);
        DBKit.init(context);
        AlarmDownloaderKit.init(5);
        MonitorDownloaderKit.init(5);
        Utils.disableUseMobileData(context);
    }

    /**
     * Both downloaders are stopped before either is started again.
     */
    public static void resetDownloader() {
        AlarmDownloaderKit.stop();
        MonitorDownloaderKit.stop();
        AlarmDownloaderKit.start();
        MonitorDownloaderKit.start();
    }

    /**
     * Tries every path even after a failure and returns false if any one is missing and mkdirs
     * fails; an existing path counts as success.
     */
    private static boolean createDirs(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                success = false;
            }
        }
        return success;
    }
}
