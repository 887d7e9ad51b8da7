/*
 * Stores the monitor module's base and action-log paths in static fields, creates the video and
 * photo folders beneath the base path, and initialises the database and both downloader kits. The
 * path fields stay null until init runs, and resetDownloader stops both downloader kits before
 * starting each again.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.external;

import android.content.Context;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;

import java.io.File;

public class Integration {
    public static String PATH;
    public static String VIDEO_PATH;
    public static String PHOTO_PAHT;
    public static String ACTION_LOG_FOLDER;

    /**
     * Tries every path even after one fails and skips folders that already exist. The result is
     * false if any mkdirs call failed.
     */
    private static boolean createDirectories(String... paths) {
        boolean success = true;

        for (final String path : paths) {
            final File file = new File(path);

            if (file.exists()) {
                continue;
            }
            if (!file.mkdirs()) {
                success = false;
            }
        }

        return success;
    }

    public static  void init(Context context, String path, String actionLogFolder) {
        ACTION_LOG_FOLDER = actionLogFolder;
        PATH = path;
        // Plain concatenation, so path must end with a separator: "/data/x/" gives
        // "/data/x/videos/".
        VIDEO_PATH = PATH + "videos/";
        PHOTO_PAHT = PATH + "photos/";
        createDirectories(VIDEO_PATH,PHOTO_PAHT);
        DBKit.init(context);
        AlarmDownloaderKit.init(5);
        MonitorDownloaderKit.init(5);
        Utils.disableUseMobileData(context);
    }

    public static void resetDownloader() {
        AlarmDownloaderKit.stop();
        MonitorDownloaderKit.stop();
        AlarmDownloaderKit.start();
        MonitorDownloaderKit.start();
    }

}
