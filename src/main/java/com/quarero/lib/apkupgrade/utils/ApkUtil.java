/*
 * Static helpers that hand an APK file to the system installer and check whether a package is
 * installed. install validates the file, builds a view intent whose URI form depends on the API
 * level, and starts it. Any failure shows a long toast and returns false. isPkgInstalled asks the
 * PackageManager for the package's application info.
 */
package com.quarero.lib.apkupgrade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.Toast;

import java.io.File;

public class ApkUtil {
    /**
     * 应用安装
     *
     * @param context     上下文
     * @param apkFileFull 待安装的apk文件
     * @return true的情况是已经跳转到安装界面，请求自主安装，而不是存在安装有结果
     */
    public static boolean install(Context context, File apkFileFull) {
        // A missing file, a directory or a zero-length file never builds an intent and only shows
        // the "target file missing" toast.
        if (apkFileFull != null && apkFileFull.exists()
                && apkFileFull.isFile() && apkFileFull.length() != 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24, handing a raw file URI to another app is rejected, so the file
                    // is exposed through the FileProvider whose authority is the package name.
                    // That provider must cover the file's path.
                    uri = FileProvider.getUriForFile(context, context.getPackageName(), apkFileFull);
                    // Without this grant the installer could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(apkFileFull);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Required when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when, for example, no activity handles the intent or the provider does
                // not cover the path. The toast gives the absolute path for a manual install.
                LogUtils.e("ApkUtil", "ApkInstallUtil.java->install:" + e.getMessage());
                Toast.makeText(context, "安装失败，请尝试手动安装，程序路径：" + apkFileFull.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "安装失败，目标文件不存在，请稍候再试！", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * 判断对应的apk包名是否已经安装
     */
    public static boolean isPkgInstalled(Context context, String pkg) {
        boolean installed = false;
        // A null or empty name returns false without querying.
        if (pkg == null || "".equals(pkg)) {
            installed = false;
        } else {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
                if (info != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }
}
