/*
 * Sets up storage paths and shared helpers once, before the other monitor code runs. init stores
 * the log folder and base path in static fields and derives the video and photo folders from PATH.
 * It then creates those folders and initialises the database and both downloaders. resetDownloader
 * restarts the two downloaders, so init should already have run.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.external;

import android.content.Context;

import com.quarero.app.dr.novatek_jxw_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;

import java.io.File;

public class Integration {

    public static String ACTION_LOG_FOLDER;

    public static String PATH;
    public static String VIDEO_PATH;
    public static String PHOTO_PAHT;

    public static void init(Context context, String path, String folder){

        // These statics stay null until init runs, and any code that reads them first sees null.
        ACTION_LOG_FOLDER = folder;

        PATH = path;

        // The subfolder names are appended with no separator, so path must end in "/". For
        // example, "/sdcard/app/" gives "/sdcard/app/videos/".
        VIDEO_PATH = PATH + "videos/";
        PHOTO_PAHT = PATH + "photos/";

        createDirs(VIDEO_PATH, PHOTO_PAHT);

        DBKit.init(context);
        AlarmDownloaderKit.init(5);
        MonitorDownloaderKit.init(5);

        Utils.disableUseMobileData(context);
    }

    public static void resetDownloader(){
        // Both downloaders are stopped before either is started again, so the two are never
        // running in a mixed old and new state during the restart.
        AlarmDownloaderKit.stop();
        MonitorDownloaderKit.stop();
        AlarmDownloaderKit.start();
        MonitorDownloaderKit.start();
    }

    /**
     * Returns false if any missing directory could not be created. A directory that already exists
     * counts as success.
     */
    private static boolean createDirs(String... dirs){
        boolean result = true;
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()){
                if(!file.mkdirs()){
                    result = false;
                }
            }
        }
        return result;
    }

}
