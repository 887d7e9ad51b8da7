/*
 * Sets up the monitor module's storage paths and helpers at startup. init stores the root and
 * action-log folders in static fields, derives the videos/ and photos/ subfolders from the root
 * and creates them, then initializes the database kit and both downloader kits and turns off
 * mobile-data use. resetDownloader restarts both downloader kits. The static path fields stay null
 * until init runs.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.external;

import android.content.Context;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;

import java.io.File;

public class Integration {

    public static String PATH;
    public static String VIDEO_PATH;
    public static String PHOTO_PAHT;
    public static String ACTION_LOG_FOLDER;

    public static void init(Context context, String rootPath, String actionLog) {
        ACTION_LOG_FOLDER = actionLog;

        PATH = rootPath;
        // rootPath is joined directly, so it must end with a separator; for example "/sdcard/app/"
        // gives "/sdcard/app/videos/".
        VIDEO_PATH = PATH + "videos/";
        PHOTO_PAHT = PATH + "photos/";

        // The folders are created before the database and downloader kits are initialized.
        createDirs(VIDEO_PATH, PHOTO_PAHT);
        DBKit.init(context);
        AlarmDownloaderKit.init(5);
        MonitorDownloaderKit.init(5);
        Utils.disableUseMobileData(context);
    }

    /**
     * Stops both kits before starting them again, with the alarm kit first in each step.
     */
    public static void resetDownloader() {
        AlarmDownloaderKit.stop();
        MonitorDownloaderKit.stop();

        AlarmDownloaderKit.start();
        MonitorDownloaderKit.start();
    }

    /**
     * Returns false if any missing directory cannot be created, but still tries every remaining
     * path; directories that already exist are left alone.
     */
    private static boolean createDirs(String... dirs) {
        boolean result = true;
        for (String path : dirs) {
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    result = false;
                }
            }
        }
        return result;
    }

}
