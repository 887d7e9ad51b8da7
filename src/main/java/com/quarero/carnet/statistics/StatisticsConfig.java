/*
 * Builds the statistics storage paths under carnet/ on external storage; they are computed once,
 * when the class first loads.
 */
package com.quarero.carnet.statistics;

import android.os.Environment;

public class StatisticsConfig {

    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/";

    public final static String CARNET_SD_FOLDER = BASE_PATH + "statistics/";

    /**
     * The zip folder sits inside the logs folder whose per-package subfolders
     * ActionMonitor.logExist checks.
     */
    public final static String ZIP_FOLDER_PATH = CARNET_SD_FOLDER + "logs/zip";
}
