/*
 * Launches the system package installer for a downloaded APK file and checks whether a package is
 * installed, reporting install failures to the user with toasts.
 */
package com.quarero.carnet.m.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.Toast;

import java.io.File;

public class ApkUtil {
    public static boolean install(Context context, File file) {
        // A zero-length file is rejected along with missing or non-regular paths, so no intent is
        // built for an empty download.
        if (file == null || !file.exists() || !file.isFile() || file.length() == 0) {
            Toast.makeText(context, "安装失败，目标文件不存在，请稍候再试！", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 on, file URIs can't be handed to other apps, so a content URI
                // is used; the FileProvider authority must equal the package name declared in the
                // manifest, and the installer needs the read grant.
                uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed because the context passed in may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // true only means the installer was launched, not that installation finished.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ApkUtil", "ApkInstallUtil.java->install:" + e.getMessage());
            Toast.makeText(context, "安装失败，请尝试手动安装，程序路径：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 判断是否安装目标应用
     *
     * @param pkg 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public static boolean isPkgInstalled(Context context, String pkg) {
        if (pkg == null || "".equals(pkg))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and that
            // case is mapped to false.
            return context.getPackageManager().getApplicationInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
