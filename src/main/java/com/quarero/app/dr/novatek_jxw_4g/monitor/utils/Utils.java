/*
 * Static helpers shared by the monitor screens: checks on downloaded files and their .tmp
 * leftovers, progress and size formatting, MD5-based local file names, date and relative-time
 * text, lenient number parsing, network checks, preference flags kept through SPUtils, and
 * broadcasts for media scanning and sharing. The methods are independent of each other except for
 * shared static state. formatFileSize replaces the decimalFormat that formatProgress also reads.
 * The date formatters are single shared instances. isQuickClick keeps the time of the last
 * accepted click for all callers.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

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
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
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

/**
 * Holds no instance state; every field and method is static.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
    private static final long DAY_MILLIS = 1000 * 60 * 60 * 24L;
    private static final long HOUR_MILLIS = 1000 * 60 * 60L;
    private static final long MINUTE_MILLIS = 1000 * 60L;
    private static final long SECOND_MILLIS = 1000L;
    /**
     * Starts as a whole-number pattern. The first formatFileSize call replaces it with a
     * one-decimal pattern, which formatProgress then uses for the rest of the process.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat dateChineseFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * Time of the last click that isQuickClick accepted, shared by every caller. It starts at 0,
     * so the first click is never treated as quick.
     */
    private static long lastClickTime = 0;
    private static final int QUICK_CLICK_INTERVAL_MS = 500;

    /**
     * True only when the item is non-null, has both a remote and a local path, and a file exists
     * at the local path.
     */
    public static boolean exists(DownloadItem downloadItem) {
        boolean exists = downloadItem != null
                && !TextUtils.isEmpty(downloadItem.remote)
                && !TextUtils.isEmpty(downloadItem.local)
                && new File(downloadItem.local).exists();
        return exists;
    }

    /**
     * A null or empty list counts as not downloaded. Otherwise each item needs a remote path and
     * an existing local file, and the first item that fails ends the scan with false.
     */
    public static boolean exists(List<DownloadItem> downloadList) {
        if (downloadList == null || downloadList.size() <= 0)
            return false;
        for (DownloadItem item : downloadList) {
            if (TextUtils.isEmpty(item.remote)
                    || !new File(item.local).exists())
                return false;
        }
        return true;
    }

    /**
     * Removes the partial download kept beside each local file under a .tmp suffix. delete returns
     * false rather than failing when the file is absent, and any exception is ignored so one bad
     * entry does not stop the loop.
     */
    public static void deleteAlarmTmpFile(AlarmItem alarmItem) {
        if (alarmItem != null) {
            for (DownloadItem downloadItem : alarmItem.downloadList) {
                try {
                    new File(downloadItem.local + ".tmp").delete();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same cleanup as deleteAlarmTmpFile, for a monitor item's downloads.
     */
    public static void deleteMonitorTmpFile(MonitorItem monitorItem) {
        if (monitorItem != null) {
            for (DownloadItem downloadItem : monitorItem.downloadList) {
                try {
                    new File(downloadItem.local + ".tmp").delete();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Averages each item's own percentage with equal weight, so a small file counts as much as a
     * large one, and an item of size 0 contributes 0. Example: 50 of 100 bytes plus an item of
     * size 0 gives 50 * 0.5 + 0 = 25, returned as "25%". An empty list skips the loop and yields
     * 0.
     */
    public static String getDownloadingProgress(List<DownloadItem> downloadList) {
        int nSize = downloadList.size();
        float progress = 0.0f;
        for (int i = 0; i < nSize; i++) {
            DownloadItem downloadItem = downloadList.get(i);
            long size = downloadItem.size;
            progress += (size == 0 ? 0
                    : downloadItem.current * 100f / size) * (1.0f / nSize);
        }
        String progressString = formatProgress(progress);
        return progressString + "%";
    }

    /**
     * Non-positive sizes short-circuit to "0KB". Otherwise the value is divided by 1024 per unit
     * step and shown with one decimal, e.g. 1536 gives 1536 / 1024.0 = 1.5 and "1.5K".
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0KB";
        decimalFormat = new DecimalFormat("#.0");
        if (size < 1024)
            return decimalFormat.format(size * 1.0) + "B";
        if (size < 1024 * 1024)
            return decimalFormat.format(size / 1024.0) + "K";
        if (size < 1024 * 1024 * 1024)
            return decimalFormat.format(size / 1024.0 / 1024.0) + "M";
        return decimalFormat.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
    }

    public static String formatProgress(float progress) {
        return decimalFormat.format(progress);
    }

    /**
     * Builds a local file name from the MD5 hex of the whole URL plus everything from the last '.'
     * onward, so the same URL always maps to the same name. An empty URL or one without a dot
     * gives null.
     */
    public static String nameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int nIndex = url.lastIndexOf(".");
            if (nIndex != -1)
                return md5(url) + url.substring(nIndex);
        }
        return null;
    }

    /**
     * The hex digits come from BigInteger, which drops leading zeros, so the result can be shorter
     * than 32 characters. null is returned only if MD5 is unavailable. getBytes uses the platform
     * default charset.
     */
    public static String md5(String str) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            BigInteger bi = new BigInteger(1, digest.digest());
            md5 = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Asks the system media scanner to index the file at pathName so other apps can see it; an
     * empty path is ignored.
     */
    public static void updateMediaStorage(Context context, String pathName) {
        if (!TextUtils.isEmpty(pathName)) {
            File file = new File(pathName);
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Deduplicates by equals/hashCode through a HashSet, so the list's original order is not kept.
     */
    public static void removeDuplicate(List list) {
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * Attaches a fixed Referer header to the URL for Glide image loading; an empty URL gives null.
     */
    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "*.vendor.example").build());
        return glideUrl;
    }

    /**
     * 将 Date 转化为汉字描述
     */
    public static String day(long time) {
        // A time of 0 means unknown and yields placeholder text. month and time follow the same
        // rule, while date and dateChinese return an empty string instead.
        return time != 0 ? dayFormat.format(new Date(time)) : "未知日期";
    }

    public static String month(long time) {
        return time != 0 ? monthFormat.format(new Date(time)) : "未知年月";
    }

    public static String time(long time) {
        return time != 0 ? timeFormat.format(new Date(time)) : "未知时间";
    }

    public static String date(long time) {
        return time != 0 ? dateFormat.format(new Date(time)) : "";
    }

    public static String dateChinese(long time) {
        return time != 0 ? dateChineseFormat.format(new Date(time)) : "";
    }

    /**
     * Returns 0 for empty or unparsable input, so a real 0 cannot be told apart from a bad value;
     * parseDouble below behaves the same way.
     */
    public static long parseLong(String time) {
        if (TextUtils.isEmpty(time))
            return 0l;
        try {
            return Long.parseLong(time);
        } catch (Exception e) {

        }
        return 0l;
    }

    /**
     * Picks the largest unit that fits and uses integer division. Example: 5,400,000 ms ago is at
     * least an hour, so 5,400,000 / 3,600,000 = 1 hour. Future times and gaps under one second
     * keep the default just-now text, and more than 365 days gives a fixed one-year text.
     */
    public static String getVehicleTime(long time) {
        long now = System.currentTimeMillis();
        if (time > now) {
            return addParenthesis("刚刚");
        }

        String s = "刚刚";
        long t = now - time;
        if (t >= DAY_MILLIS) {
            t = t / DAY_MILLIS;
            if (t > 365) {
                return addParenthesis("1年前");
            }
            s = t + "天前";
        } else if (t >= HOUR_MILLIS) {
            s = t / HOUR_MILLIS + "小时前";
        } else if (t >= MINUTE_MILLIS) {
            s = t / MINUTE_MILLIS + "分钟前";
        } else if (t >= SECOND_MILLIS) {
            s = t / SECOND_MILLIS + "秒前";
        }
        return addParenthesis(s);
    }

    /**
     * Wraps the phrase in a fixed sentence about the vehicle position update; empty input gives an
     * empty string.
     */
    public static String addParenthesis(String src) {
        if (!TextUtils.isEmpty(src)) {
            return "车辆位置" + src + "更新";
        } else {
            return "";
        }

    }

    public static double parseDouble(String dValue) {
        if (TextUtils.isEmpty(dValue))
            return 0;
        try {
            return Double.parseDouble(dValue);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Stores a flag in shared preferences. disableUseMobileData removes the key, so
     * isMobileDataUsable falls back to its default of false.
     */
    public static void enableUseMobileData(Context context) {
        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    public static void disableUseMobileData(Context context) {
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    /**
     * True only when the active network reports connected and its state is CONNECTED. A missing
     * service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as isNetworkAvailable, with the added condition that the active network's type
     * name is "WIFI".
     */
    public static boolean isWIFINetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    String typeName = info.getTypeName();
                    if ("WIFI".equals(typeName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sent as a local broadcast, so only receivers registered through LocalBroadcastManager in
     * this process get the media path and the video flag.
     */
    public static void shareToSNS(Context context, String media,
                                  boolean isVideo) {
        Intent intent = new Intent(
                "com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", media);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only records the hasGift flag in preferences.
     */
    public static void notifyMainIcons(Context context, boolean hasGift) {
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    /**
     * A quick click does not move lastClickTime. Example: a click accepted at 1000 ms makes a tap
     * at 1400 ms quick (400 < 500), and a tap at 1600 ms is accepted (600 ms). Math.abs also
     * treats a clock moved back by under 500 ms as quick.
     */
    public static boolean isQuickClick() {
        long time = System.currentTimeMillis();
        long clickInterval = Math.abs(time - lastClickTime);
        if (clickInterval < QUICK_CLICK_INTERVAL_MS)
            return true;
        lastClickTime = time;
        return false;
    }

    /**
     * Lists the task statuses treated as finished, successful or not. null and any other value
     * count as not finished.
     */
    public static boolean isTaskEndStatus(String status) {
        if (status != null) {
            switch (status) {
                case "UPLOAD_FAILED":
                case "SUCCESS":
                case "REGISTER_FAILED":
                case "COMMON_ERROR":
                case "EXPIRED":
                case "NO":
                case "RECORD_FAILED":
                case "OUT_OF_DATA_TRAFFIC":
                case "REJECTED":
                case "REGISTER_SUCCESS":
                case "CANCEL":
                    return true;
            }
        }
        return false;
    }
}
