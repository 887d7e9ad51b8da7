/*
 * Groups Android helpers used across the app: opening a video or a market page through intents,
 * closing streams, checking connectivity, throttling taps and building device identifiers. The
 * identifier methods build on each other. getTimaIMEI tries the telephony device ID, then
 * ANDROID_ID, then a UUID persisted by deviceUUID. getMobileSeriesNo hashes the build fields plus
 * that ID, and getDeviceSeriesNo puts DRApplication.icChip() in front of it. The only mutable
 * state is lastClickTime, which every caller of isQuickClick in the process shares.
 */
package com.quarero.carnet.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.dr.res.DRApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class TimaUtils {

    /**
     * Milliseconds; two accepted taps must be at least this far apart.
     */
    private static final int CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;

    /**
     * Returns the given String without its surrounding quotes (") if it is
     * quoted, otherwise the String itself; an empty input gives "".
     */
    public static String removeQuotedString(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        int maxIndex = input.length() - 1;
        // maxIndex > 0 needs at least two characters, so a lone quote is returned unchanged. A
        // quoted "ab" becomes ab, and a pair of quotes alone becomes an empty string.
        if (maxIndex > 0 && input.charAt(0) == '"'
                && input.charAt(maxIndex) == '"') {
            return input.substring(0, maxIndex).substring(1);
        } else {
            return input;
        }
    }

    public static void playVideoWithApp(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri uri;
        // From API 24, file URIs cannot be handed to other apps. A content URI from FileProvider
        // with a read grant is used instead, and its authority must match a provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        try {
            // The chooser makes the user pick a player each time. If no activity can open video,
            // startActivity throws and a toast is shown instead.
            activity.startActivity(Intent.createChooser(intent, "请选择打开方式："));
        } catch (Exception e) {
            Toast.makeText(activity, "没有安装合适的播放器！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Skips a null array and null elements. A failing close is logged and the remaining streams
     * are still closed.
     */
    public static void closeIO(Closeable... ios) {
        if (ios == null) {
            return;
        }
        for (Closeable io : ios) {
            if (io != null) {
                try {
                    io.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTimaIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = deviceUUID(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * The UUID is created once and saved with apply(), so later calls return the same value for as
     * long as the preferences file survives.
     */
    public static String deviceUUID(Context context) {
        String PREFS_FILE = "deviceUUID";
        String PREFS_DEVICE_ID = "deviceUUID";

        SharedPreferences settings = context.getSharedPreferences(
                PREFS_FILE, 0);
        String id = settings.getString(PREFS_DEVICE_ID, null);

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            settings.edit().putString(PREFS_DEVICE_ID, id).apply();
        }

        return id;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the thread's interrupted flag stays
     * cleared.
     */
    public static void sleep(long time){
        try {
            Thread.sleep(time);
        }catch (InterruptedException e){

        }
    }

    @SuppressLint("MissingPermission")
    public static boolean isConnected() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    ContextForever.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }
    /**
     * 判断是否连接的是WiFi
     *
     * @return true:WiFi连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextForever.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isQuickClick() {
        long time = System.currentTimeMillis();
        // Only a click that is not quick updates lastClickTime, so later taps are measured from
        // the last accepted one. Taps at 0, 300 and 600 ms give false, true, false. Math.abs also
        // treats a clock set back by less than 500 ms as a quick click.
        if (Math.abs(time - lastClickTime) < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Opens the system uninstall screen. NEW_TASK lets a non-activity context start it, and
     * failures are only logged.
     */
    public static void uninstall(Context context, String packageName) {
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent it = new Intent(Intent.ACTION_DELETE, packageUri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMobileSeriesNo(Context context) {
        // The MD5 of the JSON text of the build fields and the device ID. Any JSON or hashing
        // failure gives an empty string.
        String human_system = "";
        try {
            JSONObject json = new JSONObject();
            json.put("product", Build.PRODUCT);
            json.put("model", Build.MODEL);
            json.put("serial", Build.SERIAL);
            json.put("brand", Build.BRAND);
            json.put("id", Build.ID);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("device_id", getTimaIMEI(context));
            human_system = Md5Util.stringToMD5(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            human_system = "";
        }
        return human_system;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSeriesNo(Context context) {
        return DRApplication.icChip() + "_" + getTimaIMEI(context);
    }

    public static void jumpToMarket(Context context, String packageName, String marketPkg) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-empty marketPkg limits the intent to that one market app. If nothing handles it, the app
        // store web page for packageName is opened.
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
