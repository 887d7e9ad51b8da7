/*
 * Sets up shared static paths and helper kits at startup, and lets callers restart both
 * downloaders. init stores the action-log folder and cache root, builds the video and photo
 * folders by appending to the root, creates them, then initialises the database, both downloader
 * kits with the value 5, and the mobile-data setting. The path fields stay null until init has
 * run.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.external;

import android.content.Context;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;

import java.io.File;

public class Integration {

    public static String ACTION_LOG_FOLDER;

    public static String PATH; //根目录

    public static String PHOTO_PAHT; //图片路径

    public static String VIDEO_PATH; //视频路径

    public static void init(Context context, String cachePath, String actionPath) {
        Integration.ACTION_LOG_FOLDER = actionPath;

        Integration.PATH = cachePath;

        // The cache path must end with a separator: "/data/cache/" gives "/data/cache/videos/",
        // but "/data/cache" would give "/data/cachevideos/".
        Integration.VIDEO_PATH = PATH + "videos/";
        Integration.PHOTO_PAHT = PATH + "photos/";

        // The result is ignored, so a folder that could not be made does not stop the rest of
        // init.
        createDirs(VIDEO_PATH, PHOTO_PAHT);

        DBKit.init(context);

        AlarmDownloaderKit.init(5);
        MonitorDownloaderKit.init(5);
        Utils.disableUseMobileData(context);
    }

    /**
     * Returns false if any path neither exists nor could be created, and keeps going after a
     * failure so later paths are still tried.
     */
    private static boolean createDirs(String... paths) {
        boolean isAllSuc = true;
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    isAllSuc = false;
                }
            }
        }
        return isAllSuc;
    }

    public static void resetDownloader() {
        AlarmDownloaderKit.stop();
        MonitorDownloaderKit.stop();
        AlarmDownloaderKit.start();
        MonitorDownloaderKit.start();
    }
}
