/*
 * Measures and deletes the app's cache: the internal cache directory, plus the external cache
 * directory and a fixed sns cache folder under Config.ROOTDIR when external storage is mounted.
 * getCacheSize adds up the folder sizes as a long and formats the total with StorageUtil, while
 * clearCache walks each tree depth-first, removing children before their directory.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.Context;
import android.os.Environment;

import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.carnet.util.StorageUtil;

import java.io.File;

public class CacheManager {
    private static final String SNS_CACHE_DIR = Config.ROOTDIR + "sns/caches/";

    /**
     * When external storage is not mounted, only the internal cache is counted; any exception from
     * StorageUtil.getFolderSize reaches the caller.
     */
    public static String getCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        //判断是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += folderSize(context.getExternalCacheDir());
            File snsCache = new File(SNS_CACHE_DIR);
            size += folderSize(snsCache);
        }
        return StorageUtil.getFormatSize(size);
    }

    /**
     * Results of deleteRecursively are ignored, so a partial failure is silent to the caller.
     */
    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
        //判断是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
            deleteRecursively(new File(SNS_CACHE_DIR));
        }
    }

    /**
     * A plain file skips the loop and is deleted directly, and null gives false; the directory
     * passed in is deleted itself once it is empty.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                // The first child that cannot be deleted stops the walk, leaving the remaining
                // siblings and the parent in place.
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();
    }

    public static long folderSize(File directory) throws Exception {
        return StorageUtil.getFolderSize(directory);
    }
}
