/*
 * Collects helpers used across the monitor screens: formatting dates and times from epoch
 * milliseconds, file-size and download-progress text, network checks, checks and temp-file cleanup
 * for download items, MD5-based file naming, and a few preference flags and broadcasts. Several
 * members share static state: the date formatters, the integerFormat instance that formatFileSize
 * replaces and formatProgress reads, and lastClickTime used by isQuickClick. The preference
 * methods all go through the SPUtils singleton with fixed keys, so enableUseMobileData,
 * disableUseMobileData and isMobileDataUsable must keep using the same key.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.carnet.m.main.kit.SPUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class Utils {

    /**
     * Shared formatters used by day, month, time, date and dateChinese; each of those treats 0 as
     * no value and returns an empty string or a fixed placeholder instead of formatting the epoch.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat dateChineseFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    public static String addParenthesis(String string) {
        // Wraps a relative-time phrase in the vehicle-position update sentence that getVehicleTime
        // returns; null or empty input gives an empty string rather than the bare surrounding
        // text.
        return !TextUtils.isEmpty(string) ? "车辆位置" + string + "更新" : "";
    }

    public static GlideUrl buildGlideUrl(String url) {
        // Returns null for a missing URL, so callers must check before handing the result to
        // Glide; otherwise every request built here carries the same fixed Referer header.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer", "*.vendor.example").build());
    }

    public static String date(long time) {
        String result = "";
        if (time != 0) {
            Date date = new Date(time);
            result = dateFormat.format(date);
        }
        return result;
    }

    public static String dateChinese(long time) {
        String result = "";
        if (time != 0) {
            Date date = new Date(time);
            result = dateChineseFormat.format(date);
        }
        return result;
    }

    public static String day(long time) {
        String result = "未知日期";
        if (time != 0) {
            Date date = new Date(time);
            result = dayFormat.format(date);
        }
        return result;
    }

    /**
     * The downloader's partial file is the item's local path plus a .tmp suffix; a failure on one
     * item is swallowed so the loop goes on to the rest, and a null alarm does nothing.
     */
    public static void deleteAlarmTmpFile(AlarmItem alarm) {
        if (alarm != null) {
            for (DownloadItem downloadItem : alarm.downloadList) {
                try {
                    File tmpFile = new File(downloadItem.local + ".tmp");
                    tmpFile.delete();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same cleanup as deleteAlarmTmpFile, applied to a monitor's download list.
     */
    public static void deleteMonitorTmpFile(MonitorItem monitor) {
        if (monitor != null) {
            for (DownloadItem downloadItem : monitor.downloadList) {
                try {
                    File tmpFile = new File(downloadItem.local + ".tmp");
                    tmpFile.delete();
                } catch (Exception e) {

                }
            }
        }
    }

    public static void disableUseMobileData(Context context) {

        // Removing the key instead of storing false still reads as false, because
        // isMobileDataUsable defaults to false when the key is absent.
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    public static void enableUseMobileData(Context context) {

        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    public static boolean exists(DownloadItem item) {
        if (item == null) {
            return false;
        }
        // An item counts as present only when both paths are set and the local file exists; an
        // empty remote path gives false even if a local file is there.
        if (TextUtils.isEmpty(item.remote) || TextUtils.isEmpty(item.local)) {
            return false;
        }
        File localFile = new File(item.local);
        return localFile.exists();
    }

    public static boolean exists(List<DownloadItem> downloadList) {
        // True only for a non-empty list in which every item has a remote path and an existing
        // local file; the first item that fails returns false.
        if (downloadList == null || downloadList.size() <= 0) {
            return false;
        }
        for (DownloadItem downloadItem : downloadList) {
            if (TextUtils.isEmpty(downloadItem.remote)) {
                return false;
            }
            File localFile = new File(downloadItem.local);
            if (!localFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared with formatProgress: it starts as "#" (whole numbers), and formatFileSize replaces it
     * with "#.0", so after the first positive-size call progress text also shows one decimal
     * place.
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#");

    public static String formatFileSize(long size) {
        // Non-positive sizes return "0KB" before the formatter is replaced.
        if (size <= 0) {
            return "0KB";
        }
        Utils.integerFormat = new DecimalFormat("#.0");
        // Steps up by powers of 1024 and prints one decimal: 512 gives "512.0B", 1536 gives
        // 1536/1024 = 1.5 and "1.5K", and 3145728 gives "3.0M".
        if (size < 1024) {
            return integerFormat.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return integerFormat.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return integerFormat.format(size / (1024.0 * 1024.0)) + "M";
        } else {
            return integerFormat.format(size / (1024.0 * 1024.0 * 1024.0)) + "G";
        }
    }

    public static String formatProgress(float value) {
        return Utils.integerFormat.format(value);
    }

    /**
     * Averages per-item percentages with equal weight, regardless of file size: items at 50 of 100
     * bytes and 100 of 100 bytes give 50/2 + 100/2 = 75, shown as "75%". Items of size 0 add 0,
     * and an empty list never enters the loop, so 1f/count is never evaluated with count 0.
     */
    public static String getDownloadingProgress(List<DownloadItem> downloadList) {
        int count = downloadList.size();
        float result = 0;
        for (int i = 0; i < count; i++) {
            DownloadItem downloadItem = downloadList.get(i);
            result += ((downloadItem.size == 0 ? 0 : (100f * downloadItem.current / downloadItem.size))) * (1f / count);
        }
        return formatProgress(result) + "%";
    }

    /**
     * Unit sizes in milliseconds that getVehicleTime compares against, largest first.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    private static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    private static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * Timestamps ahead of the device clock count as just now. Otherwise the interval is truncated
     * to the largest unit it reaches: 90 minutes gives 1 hour, 59.9 seconds gives 59 seconds, and
     * under one second keeps just now. More than 365 days collapses to a fixed one-year phrase,
     * while exactly 365 days still prints 365 days.
     */
    public static String getVehicleTime(long timestamp) {
        long now = System.currentTimeMillis();

        if (timestamp > now) {
            return addParenthesis("刚刚");
        }

        long interval = now - timestamp;

        String result = "刚刚";

        if (interval >= MILLIS_PER_DAY) {
            long days = interval / MILLIS_PER_DAY;
            if (days > 365) {
                return addParenthesis("1年前");
            } else {
                result = days + "天前";
            }
        } else if (interval >= MILLIS_PER_HOUR) {
            result = (interval / MILLIS_PER_HOUR) + "小时前";
        } else if (interval >= MILLIS_PER_MINUTE) {
            result = (interval / MILLIS_PER_MINUTE) + "分钟前";
        } else if (interval >= MILLIS_PER_SECOND) {
            result = (interval / MILLIS_PER_SECOND) + "秒前";
        }

        return addParenthesis(result);
    }

    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Needs an active network that is both connected and in the CONNECTED state; a missing
            // ConnectivityManager or no active network reports unavailable.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                return true;
            }
        }

        return false;
    }

    private static final int QUICK_CLICK_INTERVAL = 500;  //设置最快点击间隔
    private static long lastClickTime;

    /**
     * 监测是否快速点击
     *
     * @return 快速点击时返回true
     */

    public static boolean isQuickClick() {
        // A click within 500 ms of the last accepted click returns true without moving
        // lastClickTime, so the window counts from the last accepted click. For example, after a
        // click accepted at 1000, a click at 1300 is quick and one at 1600 is accepted. Math.abs
        // also counts a clock set back by less than 500 ms as quick. The timestamp is one static
        // value shared by every caller.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < QUICK_CLICK_INTERVAL) {
            return true;
        }
        //未点击，或间隔超过
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public static boolean isWIFINetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Same checks as isNetworkAvailable, plus the active network's type name must be WIFI,
            // so a connected mobile network returns false.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED && "WIFI".equals(networkInfo.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    public static String md5(String pass) {

        MessageDigest digest = null;
        String passwordNew = null;
        // Hashes the bytes of the input in the platform default charset and prints the digest as
        // unsigned hex. BigInteger drops leading zeros, so the result can be shorter than 32
        // characters. Returns null only when MD5 is unavailable.
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(pass.getBytes());
            passwordNew = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return passwordNew;
    }

    public static String month(long time) {
        String result = "未知年月";
        if (time != 0) {
            Date date = new Date(time);
            result = monthFormat.format(date);
        }
        return result;
    }

    public static String nameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        return md5(url) + url.substring(index);
    }

    public static void notifyMainIcons(Context context, boolean hasGift) {
        // Only stores the flag under the hasGift key; no broadcast is sent.
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    public static double parseDouble(String strDouble) {
        // Missing and malformed text both give 0, so callers can't tell a parsed zero from a
        // failure; parseLong behaves the same way.
        if (TextUtils.isEmpty(strDouble)) {
            return 0;
        }
        try {
            return Double.parseDouble(strDouble);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String strLong) {
        if (TextUtils.isEmpty(strLong)) {
            return 0;
        }
        try {
            return Long.parseLong(strLong);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 去重
     */
    public static void removeDuplicate(List list) {
        // Duplicates are found through the elements' equals and hashCode, and the list is refilled
        // in HashSet iteration order, so the original order is lost; the list must support clear
        // and addAll.
        HashSet unique = new HashSet(list);
        list.clear();
        list.addAll(unique);
    }

    public static void shareToSNS(Context context, String shareMedia, boolean isVideo) {
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", shareMedia);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the share request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static String time(long time) {
        String result = "未知时间";
        if (time != 0) {
            Date date = new Date(time);
            result = timeFormat.format(date);
        }
        return result;
    }

    public static void updateMediaStorage(Context context, String file) {
        // Asks the system media scanner to index the file so it shows up in media apps; empty
        // paths are ignored.
        if (!TextUtils.isEmpty(file)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(file)));
            context.sendBroadcast(intent);
        }
    }
}
