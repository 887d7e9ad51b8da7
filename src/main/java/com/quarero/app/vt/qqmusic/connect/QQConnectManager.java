/*
 * Connects this app to QQ Music through the QPlayAuto native library, and launches or installs the
 * QQ Music app. One eagerly created instance is shared through getInstance. connectQQ picks one of
 * two start modes by Android version. Both modes pass the device's ANDROID_ID and the app's icon
 * name, call Stop when Start returns a negative result, and report the outcome in a toast.
 * startQQMusic launches the installed package, or opens its store page when it is missing.
 */
package com.quarero.app.vt.qqmusic.connect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.RequiresApi;
import android.util.Log;

import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.main.common.R;

public class QQConnectManager {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final QQConnectManager ourInstance = new QQConnectManager();

    private String QQPackageName = "com.tencent.qqmusic";
    public boolean isConnect = false;
    public boolean isAutoDisconnect = true;

    public static QQConnectManager getInstance() {
        return ourInstance;
    }

    private QQConnectManager() {
    }

    /**
     * 连接QQ音乐
     */
    public void connectQQ(Context context) {
        try {
            // Android 8.0 (API 26) and later take the Wi-Fi path, and earlier versions take the
            // local path. The two paths differ only in the second Start argument and the failure
            // message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectQQMusicWifi(context);
            } else {
                connectQQMusicLocal(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(context, "连接到QQ音乐失败，正在开启QQ音乐", Toast.LENGTH_SHORT).show();
            Log.e("QQConnectManager", "ConnectQQMusic Error:" + e.getMessage());
        }
    }

    private void connectQQMusicWifi(Context context) {
        int ret = QPlayAutoJNI.Start(
                1,
                1,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "TimaStar",
                context.getResources().getString(R.string.icon_name));
        // A negative result is failure, and Stop runs before the failure toast. Zero or above only
        // means connecting has begun, so the toast reports progress, not a connection.
        if (ret < 0) {
            QPlayAutoJNI.Stop();
            Toast.makeText(context, "连接到QQ音乐失败，请连接WIFI或开启热点后再次连接", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "正在连接到QQ音乐...", Toast.LENGTH_SHORT).show();
        }
    }

    private void connectQQMusicLocal(Context context) {
        int ret = QPlayAutoJNI.Start(
                1,
                4,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "TimaStar",
                context.getResources().getString(R.string.icon_name));
        // Same failure rule as the Wi-Fi path: a negative result stops the library. The toast here
        // does not ask the user to enable Wi-Fi.
        if (ret < 0) {
            QPlayAutoJNI.Stop();
            Toast.makeText(context, "连接到QQ音乐失败！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "正在连接到QQ音乐...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动QQ音乐，未安装时打开应用市场
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void startQQMusic(Context context) {
        // Only an installed package is launched, otherwise the store page opens. Any exception
        // while getting or starting the launch intent shows the qq_right string as a long toast.
        if (isAppInstalled(context)) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQPackageName);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.qq_right), Toast.LENGTH_LONG).show();
            }
        } else {
            //没有安装QQ音乐
            goToMarket(context);
        }
    }

    /**
     * 检查手机是否安装了QQ音乐
     */
    public boolean isAppInstalled(Context context) {
        try {
            // The package counts as installed when the package manager returns its info. A
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getPackageInfo(QQPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 打开应用市场
     */
    public void goToMarket(Context context) {
        // Opens the store page through a market: URI. If no app can handle it,
        // ActivityNotFoundException is caught and only printed, so the user sees nothing.
        Uri uri = Uri.parse("market://details?id=" + QQPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
