/*
 * Gathers helpers for the monitor screens: date and relative-time text built from epoch
 * milliseconds, file-size and download-progress text, checks on downloaded files and on network
 * state, and small broadcasts for sharing and media scanning. All formatting goes through static
 * formatter fields that every call reuses. isQuickClick keeps the time of the last accepted click
 * in a static field shared by all callers. The mobile-data flag is stored in SPUtils under one
 * key: the enable method writes it, the disable method removes it, and isMobileDataUsable reads it
 * with a false default.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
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
     * Millisecond units that getVehicleTime uses to bucket the age of a position. Each builds on
     * the one before, so a day is 86,400,000 ms.
     */
    private final static long oneSecondMillis = 1000;
    private final static long oneMinuteMillis = oneSecondMillis * 60;
    private final static long oneHourMillis = oneMinuteMillis * 60;
    private final static long oneDayMillis = oneHourMillis * 24;

    /**
     * These formatters are created once and reused by every call. None sets a time zone, so they
     * format in the device's default zone.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat dateChineseFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    /**
     * The default pattern "#" prints whole numbers with no decimals. formatFileSize replaces this
     * field with a "#.0" pattern.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#");

    /**
     * Time of the last click that isQuickClick accepted. It is static, so one value is shared by
     * every caller in the process.
     */
    private static long lastClickTime;
    private static final int quickClickInterval = 500;


    /**
     * Returns an empty string for null or empty input. Otherwise it puts the text between a fixed
     * prefix and suffix. getVehicleTime passes its relative time through here.
     */
    public static String addParenthesis(String msg) {
        String text = "";
        if (!TextUtils.isEmpty(msg))
            text = "车辆位置" + msg + "更新";
        return text;
    }


    /**
     * Zero is treated as no time and gives an empty string. Any other value, including a negative
     * one, is formatted as a local date and time.
     */
    public static String date(long datetime) {
        String strDate = "";
        if (datetime != 0) {
            Date date = new Date(datetime);
            strDate = dateFormat.format(date);
        }
        return strDate;
    }


    /**
     * Follows the same zero rule as date, but uses a pattern with Chinese year, month and day
     * markers.
     */
    public static String dateChinese(long datetime) {
        String strDate = "";
        if (datetime != 0) {
            Date date = new Date(datetime);
            strDate = dateChineseFormat.format(date);
        }
        return strDate;
    }

    /**
     * Zero gives a placeholder text instead of an empty string. Otherwise only the day of the
     * month is printed.
     */
    public static String day(long datetime) {
        String strDate = "未知日期";
        if (datetime != 0) {
            Date date = new Date(datetime);
            strDate = dayFormat.format(date);
        }
        return strDate;
    }

    /**
     * Deletes the partial file for each download entry, named by appending .tmp to its local path.
     * A missing file or any exception is ignored, and the loop goes on to the next entry.
     */
    public static void deleteAlarmTmpFile(AlarmItem item) {
        if (item != null) {
            for (DownloadItem i : item.downloadList) {
                try {
                    File file = new File(i.local + ".tmp");
                    file.delete();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Does the same .tmp cleanup as deleteAlarmTmpFile, for the download list of a monitor item.
     */
    public static void deleteMonitorTmpFile(MonitorItem item) {
        if (item != null) {
            for (DownloadItem i : item.downloadList) {
                try {
                    File file = new File(i.local + ".tmp");
                    file.delete();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 禁止使用手机移动数据网络
     */
    public static void disableUseMobileData(Context context) {
        // The key is removed rather than set to false, and isMobileDataUsable still returns false
        // through its default.
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    /**
     * 启用使用手机移动数据网络
     */
    public static void enableUseMobileData(Context context) {
        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    /**
     * True only when the list is non-empty and every entry has a remote address and a file at its
     * local path. The first failing entry returns false at once, and a null or empty list is
     * false.
     */
    public static boolean exists(List<DownloadItem> downloadList) {
        if (downloadList != null && downloadList.size() > 0) {
            for (DownloadItem i : downloadList) {
                if (TextUtils.isEmpty(i.remote) || !(new File(i.local)).exists())
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both remote and local must be non-empty before the disk is checked, so an entry that was
     * never given a path counts as missing.
     */
    public static boolean exists(DownloadItem item) {
        if (item != null && !TextUtils.isEmpty(item.remote) && !TextUtils.isEmpty(item.local))
            return (new File(item.local)).exists();
        else
            return false;
    }

    /**
     * Zero and negative sizes return early. Otherwise the unit is the largest binary step below
     * the size. Example: 1536 is not under 1024 but is under 1048576, so 1536 / 1024.0 = 1.5 gives
     * "1.5K", while 500 stays in bytes as "500.0B".
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0KB";
        decimalFormat = new DecimalFormat("#.0");
        if (size < 1024L) {
            return decimalFormat.format((double) size) + "B";
        } else if (size < 1024L * 1024L) {
            return decimalFormat.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024L * 1024L) {
            return decimalFormat.format(size / 1024.0 / 1024.0) + "M";
        } else {
            return decimalFormat.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
        }
    }

    /**
     * Uses whatever pattern decimalFormat holds at the time of the call.
     */
    public static String formatProgress(float progress) {
        return decimalFormat.format(progress);
    }

    /**
     * Returns null for a null or empty URL so callers can skip loading. Otherwise it wraps the URL
     * with a fixed Referer header for the image request.
     */
    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer", "*.vendor.example").build());
    }

    /**
     * Each item weighs 1/count of the total, so its own percentage is scaled by that share.
     * Example: two items, one at 50 of 100 bytes and one with size 0, give 50 * 0.5 + 0 = 25
     * before formatting. An item of size 0 adds nothing, and an empty list never enters the loop,
     * so no division by zero occurs.
     */
    public static String getDownloadingProgress(List<DownloadItem> downloadList) {
        float progress = 0;
        int count = downloadList.size();
        for (int i = 0; i < count; i++) {
            DownloadItem item = downloadList.get(i);
            float unitProgress = 1f / count;
            float p = item.size == 0 ? 0 : item.current * 100f / item.size * unitProgress;
            progress += p;
        }
        return formatProgress(progress) + "%";
    }


    /**
     * Picks the largest unit that fits the age, checking days, then hours, minutes and seconds.
     * Ages above 365 days use one fixed text. Example: a position 90,000 ms old is under an hour
     * but at least a minute, so 90000 / 60000 gives 1 minute. A timestamp in the future, or an age
     * under one second, keeps the initial default text.
     */
    public static String getVehicleTime(long positionTimestamp) {
        String time = "刚刚";
        long now = System.currentTimeMillis();
        if (positionTimestamp > now)
            return addParenthesis(time);
        long delta = now - positionTimestamp;
        if (delta >= oneDayMillis) {
            long day = delta / oneDayMillis;
            if (day > 365)
                time = "1年前";
            else
                time = day + "天前";
        } else if (delta >= oneHourMillis) {
            long hour = delta / oneHourMillis;
            time = hour + "小时前";
        } else if (delta >= oneMinuteMillis) {
            long minute = delta / oneMinuteMillis;
            time = minute + "分钟前";
        } else if (delta >= oneSecondMillis) {
            long second = delta / oneSecondMillis;
            time = second + "秒前";
        }
        return addParenthesis(time);
    }


    /**
     * Reads the flag that enableUseMobileData writes. It is false when the key was removed or
     * never set.
     */
    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only the active network is checked, and it must be both connected and in state
        // CONNECTED. A missing ConnectivityManager or no active network gives false.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是快速点击
     */
    public static boolean isQuickClick() {
        // A click within 500 ms of the last accepted click counts as quick and does not move
        // lastClickTime, so a burst of taps is measured from its first accepted tap. Example: with
        // a click accepted at 1000, a tap at 1300 is quick, and a tap at 1600 is 600 ms later, so
        // it is accepted and 1600 is stored. The absolute value keeps a clock that was set
        // backwards from marking every later click as quick.
        long time = System.currentTimeMillis();
        long timeD = Math.abs(time - lastClickTime);
        if (timeD < quickClickInterval) {
            // 快速操作
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }


    /**
     * Null gives false. Only the listed names, which include both failure and success outcomes,
     * count as end statuses; any other name does not.
     */
    public static boolean isTaskEndStatus(String status) {
        if (status == null)
            return false;
        switch (status) {
            case "CANCEL":
            case "EXPIRED":
            case "NO":
            case "COMMON_ERROR":
            case "REGISTER_FAILED":
            case "RECORD_FAILED":
            case "UPLOAD_FAILED":
            case "REGISTER_SUCCESS":
            case "OUT_OF_DATA_TRAFFIC":
            case "REJECTED":
            case "SUCCESS":
                return true;
        }
        return false;
    }

    /**
     * 判断WIFI网络是否可用
     */
    public static boolean isWIFINetworkAvailable(Context context) {
        // Makes the same checks as isNetworkAvailable, and also requires the active network's type
        // name to equal "WIFI".
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()
                    && activeNetwork.getState() == NetworkInfo.State.CONNECTED
                    && "WIFI".equals(activeNetwork.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the string's bytes in the platform default charset and prints the digest as a
     * positive hexadecimal number. It returns null only when MD5 is unavailable, and a null input
     * throws.
     */
    public static String md5(String string) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Zero gives a placeholder text. Otherwise the date is printed as year and month only.
     */
    public static String month(long datetime) {
        String strDate = "未知年月";
        if (datetime != 0) {
            Date date = new Date(datetime);
            strDate = monthFormat.format(date);
        }
        return strDate;
    }

    /**
     * Builds a local file name from the MD5 of the full URL plus everything from the last dot
     * onward. Example: a URL ending in "clip.mp4" gives the hash followed by ".mp4". A null or
     * empty URL, or one with no dot, returns null.
     */
    public static String nameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index != -1)
                return md5(url) + url.substring(index);
        }
        return null;
    }

    /**
     * 保存是否有礼物的标记
     */
    public static void notifyMainIcons(Context context, boolean hasGift) {
        // Stores the flag under the hasGift key, overwriting any earlier value.
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    /**
     * Empty text and unparsable text both yield 0, so a result of 0 cannot be told apart from a
     * real zero.
     */
    public static double parseDouble(String strDouble) {
        if (TextUtils.isEmpty(strDouble))
            return 0;
        double d = 0;
        try {
            d = Double.parseDouble(strDouble);
        } catch (Exception ignored) {
        }
        return d;
    }

    /**
     * Follows the same rule as parseDouble. Text with a decimal point, or a value outside the long
     * range, also yields 0.
     */
    public static long parseLong(String strLong) {
        if (TextUtils.isEmpty(strLong))
            return 0;
        long d = 0;
        try {
            d = Long.parseLong(strLong);
        } catch (Exception ignored) {
        }
        return d;
    }

    /**
     * Rebuilds the list from a HashSet, so duplicates are judged by equals and hashCode and the
     * original order is not kept. The list must support clear and addAll.
     */
    public static void removeDuplicate(List list) {
        HashSet unique = new HashSet(list);
        list.clear();
        list.addAll(unique);
    }

    /**
     * 分享
     */
    public static void shareToSNS(Context context, String media, boolean isVideo) {
        // The request is sent through LocalBroadcastManager, so only receivers registered with it
        // in this process get it.
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", media);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Zero gives a placeholder text. Otherwise only the local hour, minute and second are printed.
     */
    public static String time(long datetime) {
        String strDate = "未知时间";
        if (datetime != 0) {
            Date date = new Date(datetime);
            strDate = timeFormat.format(date);
        }
        return strDate;
    }

    /**
     * Asks the media scanner to index the file so that media queries can find it. An empty name is
     * ignored.
     */
    public static void updateMediaStorage(Context context, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            //更新媒体库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename)));
            context.sendBroadcast(intent);
        }
    }


}
