/*
 * Measures and clears the app's cache folders. The internal cache directory is always included;
 * the external cache and the sns/caches folder under Config.ROOTDIR are included only while
 * external storage is mounted. Sizing and clearing therefore cover the same set.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.Context;
import android.os.Environment;

import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.carnet.util.StorageUtil;

import java.io.File;

public class DataCleanManager {

    private static final String cacheDirPath = Config.ROOTDIR + "sns/caches/";

    /**
     * Deletes children depth-first before the folder itself and returns false at the first child
     * that fails. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
            deleteDir(new File(cacheDirPath));
        }
    }

    public static long getFolderSize(File file) throws Exception {
        return StorageUtil.getFolderSize(file);
    }

    /**
     * Sums the sizes reported by StorageUtil, then formats the total once. Any exception from
     * measuring propagates to the caller.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir()) + getFolderSize(new File(cacheDirPath));
        }
        return StorageUtil.getFormatSize(cacheSize);
    }
}
