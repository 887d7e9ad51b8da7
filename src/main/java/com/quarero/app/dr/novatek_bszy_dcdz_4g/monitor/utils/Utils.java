/*
 * Static helpers for the monitor screens. They turn times, ages, file sizes and download progress
 * into display text, check network state and downloaded files on disk, and wrap SPUtils flags and
 * broadcasts. Methods keep no per-call state beyond shared fields: the date and number formatters,
 * reused on every call, and lastClickTime, which isQuickClick reads and updates. formatFileSize
 * replaces the shared number formatter, so what formatProgress and getDownloadingProgress print
 * depends on whether formatFileSize has run before.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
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

    private static final long secondMillis = 1000;
    private static final long minuteMillis = 60 * secondMillis;
    private static final long hourMillis = 60 * minuteMillis;
    private static final long dayMillis = 24 * hourMillis;

    /**
     * Each formatter is created once and reused, and formats in the device's default time zone and
     * locale.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat dateChineseFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    /**
     * Starts with no fraction digits, so formatProgress(42.7f) gives "43" until formatFileSize
     * swaps in a one-decimal pattern.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#");

    /**
     * Time of the last click isQuickClick accepted; it is 0 before the first one, so the first
     * call is never quick.
     */
    private static long lastClickTime;
    private static final int quickClickInterval = 500;

    /**
     * Hashes the string's bytes in the platform default charset and prints the digest as an
     * unsigned hexadecimal number; null only when MD5 is unavailable.
     */
    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            return new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Names a file by the MD5 of the whole URL plus everything from its last '.', so
     * ".../clip.mp4" gives the hex hash followed by ".mp4"; an empty URL or one without a dot
     * gives null.
     */
    public static String nameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                String ext = url.substring(index);
                String content = md5(url);
                return content + ext;
            }
        }
        return null;
    }

    /**
     * Rebuilds the list in place from a HashSet, so duplicates are judged by equals and hashCode
     * and the original order is lost.
     */
    public static void removeDuplicate(List list) {
        HashSet unique = new HashSet(list);
        list.clear();
        list.addAll(unique);
    }

    /**
     * Picks the largest whole unit and truncates; 90 minutes ago gives 1 hour, future timestamps
     * give just now, and anything over 365 days gives a fixed one-year text.
     */
    public static String getVehicleTime(long updateTimestamp) {
        String timeStr;
        long now = System.currentTimeMillis();
        if (updateTimestamp > now) {
            return addParenthesis("刚刚");
        }
        long delta = now - updateTimestamp;
        if (delta >= dayMillis) {
            long day = delta / dayMillis;
            if (day > 365) {
                return addParenthesis("1年前");
            }
            timeStr = day + "天前";
        } else if (delta >= hourMillis) {
            long hour = delta / hourMillis;
            timeStr = hour + "小时前";
        } else if (delta >= minuteMillis) {
            long minute = delta / minuteMillis;
            timeStr = minute + "分钟前";
        } else if (delta >= secondMillis) {
            long second = delta / secondMillis;
            timeStr = second + "秒前";
        } else {
            timeStr = "刚刚";
        }
        return addParenthesis(timeStr);
    }

    /**
     * An empty or null input gives an empty string instead of the sentence with a gap.
     */
    public static String addParenthesis(String string) {
        if (!TextUtils.isEmpty(string)) {
            return "车辆位置" + string + "更新";
        } else {
            return "";
        }
    }

    /**
     * Rounds with whatever pattern decimalFormat holds at the time of the call.
     */
    public static String formatProgress(float progress) {
        return decimalFormat.format(progress);
    }

    /**
     * A value of 0 means unknown and gets placeholder text instead of the 1970 epoch; day, month
     * and time do this, while date and dateChinese return "".
     */
    public static String day(long millis) {
        if (millis == 0) {
            return "未知日期";
        } else {
            Date date = new Date(millis);
            return dayFormat.format(date);
        }
    }

    public static String month(long timestamp) {
        if (timestamp == 0) {
            return "未知年月";
        } else {
            Date date = new Date(timestamp);
            return monthFormat.format(date);
        }
    }

    public static String time(long millis) {
        if (millis == 0) {
            return "未知时间";
        } else {
            Date date = new Date(millis);
            return timeFormat.format(date);
        }
    }

    public static String date(long millis) {
        if (millis == 0) {
            return "";
        } else {
            Date date = new Date(millis);
            return dateFormat.format(date);
        }
    }

    public static String dateChinese(long millis) {
        if (millis == 0) {
            return "";
        } else {
            Date date = new Date(millis);
            return dateChineseFormat.format(date);
        }
    }

    /**
     * Scales by powers of 1024 with one decimal: 1536 bytes is 1536 / 1024 = 1.5 and prints
     * "1.5K". Zero and negative sizes print "0KB".
     */
    public static String formatFileSize(long byteSize) {
        if (byteSize <= 0) {
            return "0KB";
        } else {
            // Assigning the shared field also changes formatProgress for every later call.
            decimalFormat = new DecimalFormat("#.0");
            // 0x400, 0x100000 and 0x40000000 are 1 KiB, 1 MiB and 1 GiB.
            if (byteSize < 0x400) {
                double value = byteSize;
                return decimalFormat.format(value) + "B";
            } else if (byteSize < 0x100000) {
                double value = byteSize / 1024.0;
                return decimalFormat.format(value) + "K";
            } else if (byteSize < 0x40000000) {
                double value = byteSize / (1024.0 * 1024.0);
                return decimalFormat.format(value) + "M";
            } else {
                double value = byteSize / (1024.0 * 1024.0 * 1024.0);
                return decimalFormat.format(value) + "G";
            }
        }
    }

    public static void enableUseMobileData(Context context) {
        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    /**
     * Removes the key instead of writing false, so isMobileDataUsable falls back to its default of
     * false.
     */
    public static void disableUseMobileData(Context context) {
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    /**
     * 角标通知
     */
    public static void notifyMainIcons(Context context, boolean hasGift) {
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    /**
     * Needs an active network that both reports isConnected and is in the CONNECTED state; a
     * missing ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWIFINetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED && "WIFI".equals(network.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分享到社交平台
     */
    public static void shareToSNS(Context context, String media, boolean isVideo) {
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", media);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        // LocalBroadcastManager delivers only to receivers registered in this process for this
        // action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 判断是否为快速重复点击
     */
    public static boolean isQuickClick() {
        // A rejected click does not move lastClickTime. With the last accepted click at 0 ms, a
        // click at 300 ms is quick and one at 600 ms is accepted. Math.abs also treats a small
        // backward clock jump as quick.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < quickClickInterval) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;

    }

    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Every Glide request built from this URL carries the fixed Referer header.
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Referer", "*.media-host.example").build());
    }

    /**
     * True only for a non-empty list whose every item has a remote URL and an existing local file.
     */
    public static boolean exists(List<DownloadItem> downloadList) {
        if (downloadList != null && downloadList.size() > 0) {
            for (DownloadItem downloadItem : downloadList) {
                if (TextUtils.isEmpty(downloadItem.remote) || !new File(downloadItem.local).exists()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean exists(DownloadItem downloadItem) {
        if (downloadItem != null) {
            if (TextUtils.isEmpty(downloadItem.remote) || TextUtils.isEmpty(downloadItem.local)) {
                return false;
            } else {
                return new File(downloadItem.local).exists();
            }
        } else {
            return false;
        }
    }

    /**
     * Gives 0 for null, empty or unparsable text, so a real zero and bad input look the same;
     * parseLong follows the same rule.
     */
    public static double parseDouble(String strDouble) {

        if (TextUtils.isEmpty(strDouble)) {
            return 0.0d;
        }
        try {
            return Double.parseDouble(strDouble);
        } catch (Exception e) {
        }
        return 0.0d;
    }

    public static long parseLong(String strLong) {

        if (TextUtils.isEmpty(strLong)) {
            return 0;
        }

        try {
            return Long.parseLong(strLong);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Averages per-item percentages with equal weight. Items at 50 of 100 bytes and 0 of 0 bytes
     * give (50 + 0) / 2 = 25, printed as "25%". An empty list skips the loop and gives "0%".
     */
    public static String getDownloadingProgress(List<DownloadItem> downloadList) {
        int size = downloadList.size();
        float totalProgress = 0;
        for (DownloadItem downloadItem : downloadList) {
            // 特殊情况： 分母 0kb
            float perProgress = (downloadItem.size == 0 ? 0 : 100f * downloadItem.current / downloadItem.size);
            totalProgress += perProgress * (1.0f / size);
        }
        return formatProgress(totalProgress) + "%";
    }

    public static void updateMediaStorage(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the file; empty paths are ignored.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Deletes each item's "<local>.tmp" partial file. Delete results are ignored and exceptions
     * swallowed, so one failure does not stop the rest; deleteAlarmTmpFile does the same for an
     * AlarmItem.
     */
    public static void deleteMonitorTmpFile(MonitorItem alarmItem) {
        if (alarmItem != null) {
            for (DownloadItem downloadItem : alarmItem.downloadList) {
                try {
                    File file = new File(downloadItem.local + ".tmp");
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void deleteAlarmTmpFile(AlarmItem alarmItem) {
        if (alarmItem != null) {
            for (DownloadItem downloadItem : alarmItem.downloadList) {
                try {
                    File file = new File(downloadItem.local + ".tmp");
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
