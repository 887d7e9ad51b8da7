/*
 * Helpers for the upgrade flow: converting dp to pixels, checking connectivity, and tracking where
 * a downloaded APK is stored. The local file name comes from the download URL, and a ".tmp"
 * sibling of that path marks a download in progress.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;

import java.io.File;

public class UpgradeUtil
{
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static String getApkPath(Context context,CheckAppUpgrade.ApkInfo m)
    {
        // Takes the text after the last '/', so ".../app/v2.apk" becomes UPGRADE_SAVE_PATH +
        // "v2.apk". A URL with no '/' yields lastIndexOf -1, so the whole URL is used as the name.
        return UpgradeConfig.UPGRADE_SAVE_PATH+ m.downloadUrl.substring(m.downloadUrl.lastIndexOf("/")+1);
    }

    public static boolean isApkDownloading(Context context,CheckAppUpgrade.ApkInfo m)
    {
        File file = new File(getApkPath(context,m)+".tmp");
        // Both conditions must hold, so a leftover .tmp file with the flag cleared counts as not
        // downloading.
        return UpgradeConfig.isDownloading && file.exists();
    }

    public static boolean deleteApk(Context context,CheckAppUpgrade.ApkInfo m)
    {
        String path = getApkPath(context,m);
        File file = new File(path);
        if (file.exists())
        {
            // Returns right after deleting the finished APK, so a .tmp file is removed only when
            // no finished APK exists.
            return file.delete();
        }

        File tmpFile = new File(path+".tmp");
        if (tmpFile.exists())
        {
            return tmpFile.delete();
        }
        // When neither file exists there is nothing to remove, so the result is true.
        return true;
    }
}
