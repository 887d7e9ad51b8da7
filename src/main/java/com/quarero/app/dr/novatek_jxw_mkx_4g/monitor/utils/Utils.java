/*
 * Static helpers for the monitor screens: date, size and progress formatting, relative
 * vehicle-time labels, download-file checks, network state queries, preference flags stored
 * through SPUtils, and broadcasts for sharing and media scanning. Many methods turn null, empty or
 * zero input into a fixed fallback value instead of throwing. The date formatters and the
 * DecimalFormat are shared static instances. formatFileSize replaces the shared DecimalFormat,
 * which changes how formatProgress and getDownloadingProgress render every later value.
 * isQuickClick holds the only other mutable state, the time of the last accepted click.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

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
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.MonitorItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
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
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class Utils {

    /**
     * Window in milliseconds within which isQuickClick rejects a repeated call.
     */
    private static final int QUICK_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click; it starts at 0, so the first call is always accepted.
     */
    private static long lastClickTime;
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat dateChineseFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    /**
     * The "#" pattern prints no fraction digits until formatFileSize replaces this instance with a
     * "#.0" pattern, which is then kept for all later calls.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#");

    private static final long MS_PER_SECOND = 1000;
    private static final long MS_PER_MINUTE = 60 * 1000;
    private static final long MS_PER_HOUR = 60 * 60 * 1000;
    /**
     * The largest product, 86,400,000, fits in an int, so the int multiplications do not overflow
     * before the value widens to long.
     */
    private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Puts msg between a fixed prefix and suffix; null or empty input gives "", so no label text
     * is produced.
     */
    public static String addParenthesis(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return "车辆位置" + msg + "更新";
        } else {
            return "";
        }
    }

    /**
     * Wraps the URL in a GlideUrl with a fixed Referer header so that Glide sends the header with
     * the image request; null or empty input returns null.
     */
    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Referer", "*.vendor.example")
                    .build());
        }
    }

    /**
     * ts is epoch milliseconds, and 0 means unknown and yields an empty string; the other date
     * helpers use the same rule with their own placeholder text.
     */
    public static String date(long ts) {
        if (ts != 0) {
            Date date = new Date(ts);
            return dateFormat.format(date);
        } else {
            return "";
        }
    }

    public static String dateChinese(long ts) {
        if (ts != 0) {
            Date date = new Date(ts);
            return dateChineseFormat.format(date);
        } else {
            return "";
        }
    }

    public static String day(long ts) {
        if (ts != 0) {
            Date date = new Date(ts);
            return dayFormat.format(date);
        } else {
            return "未知日期";
        }
    }

    /**
     * Removes the partial "<local>.tmp" files next to each download target. The result of delete
     * and any exception are ignored, so a missing file is not an error.
     */
    public static void deleteAlarmTmpFile(AlarmItem alarmItem) {
        if (alarmItem != null) {
            for (DownloadItem it : alarmItem.downloadList) {
                try {
                    new File(it.local + ".tmp").delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void deleteMonitorTmpFile(MonitorItem monitorItem) {
        if (monitorItem != null) {
            for (DownloadItem it : monitorItem.downloadList) {
                try {
                    new File(it.local + ".tmp").delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Removes the key instead of writing false, so isMobileDataUsable falls back to its default of
     * false.
     */
    public static void disableUseMobileData(Context context) {
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    public static void enableUseMobileData(Context context) {
        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    /**
     * True only when the item has non-empty remote and local paths and a file exists at the local
     * path.
     */
    public static boolean exists(DownloadItem downloadItem) {
        if (downloadItem != null &&
                !TextUtils.isEmpty(downloadItem.remote) &&
                !TextUtils.isEmpty(downloadItem.local)) {
            return new File(downloadItem.local).exists();
        } else {
            return false;
        }
    }

    /**
     * Steps in binary units of 1024. For example, 1536 gives 1536/1024 = 1.5, which becomes
     * "1.5K", and 512 becomes "512.0B". Zero or negative sizes return "0KB".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0KB";
        }
        // Assigns the shared field, so the one-decimal pattern also applies to later
        // formatProgress calls.
        decimalFormat = new DecimalFormat("#.0");
        return (size < 1024) ? decimalFormat.format((double) size) + "B" :
            (size < 1024 * 1024) ? decimalFormat.format(size / (double) 1024) + "K" :
            (size < 1024 * 1024 * 1024) ? decimalFormat.format(size / (double) (1024 * 1024)) + "M" :
            decimalFormat.format(size / (double) (1024 * 1024 * 1024)) + "G";
    }

    /**
     * Uses whichever pattern decimalFormat holds at the time, "#" or "#.0".
     */
    public static String formatProgress(float progress) {
        return decimalFormat.format(progress);
    }

    /**
     * Averages the per-item percentages, weighting each item by 1/size. For two items at 50/100
     * and 100/100, 50*0.5 + 100*0.5 = 75, which renders as "75%", or as "75.0%" once
     * formatFileSize has run. An item with size 0 adds 0 but still counts in the divisor.
     */
    public static String getDownloadingProgress(List<DownloadItem> downloadItemList) {
        int size = downloadItemList.size();
        float total = 0;
        for (int i = 0; i < size; i++) {
            DownloadItem downloadItem = downloadItemList.get(i);
            // Multiplying by 100f forces float arithmetic, so the ratio is not truncated by
            // integer division.
            total += downloadItem.size == 0 ? 0 :
                    ((downloadItem.current * 100f / downloadItem.size) * (1f / size));
        }
        return formatProgress(total) + "%";
    }

    /**
     * Chooses the largest unit that has fully elapsed, and integer division truncates, so 2 h 59
     * min gives "2小时前". Anything under one second keeps "刚刚". More than 365 days gives a fixed
     * "1年前". Every result passes through addParenthesis.
     */
    public static String getVehicleTime(long deviceTime) {
        String desc = "刚刚";
        long now = System.currentTimeMillis();
        // A device timestamp ahead of the phone clock would produce a negative duration, so it is
        // reported as "刚刚".
        if (deviceTime > now) {
            return addParenthesis(desc);
        }
        long passed = now - deviceTime;
        if (passed >= MS_PER_DAY) {
            long days = passed / MS_PER_DAY;
            if (days > 365) {
                return addParenthesis("1年前");
            } else {
                desc = days + "天前";
            }
        } else if (passed >= MS_PER_HOUR) {
            long hours = passed / MS_PER_HOUR;
            desc = hours + "小时前";
        } else if (passed >= MS_PER_MINUTE) {
            long minutes = passed / MS_PER_MINUTE;
            desc = minutes + "分钟前";
        } else if (passed >= MS_PER_SECOND) {
            long seconds = passed / MS_PER_SECOND;
            desc = seconds + "秒前";
        }
        return addParenthesis(desc);
    }

    /**
     * Defaults to false, so a missing key means mobile data is not allowed.
     */
    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    /**
     * True only when there is an active network that is both connected and in the CONNECTED state;
     * a null manager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() &&
                    networkInfo.getState() == NetworkInfo.State.CONNECTED;
        } else {
            return false;
        }
    }

    /**
     * Returns true within 500 ms of the last accepted call. Rejected calls do not move the
     * timestamp, so taps at 0, 300 and 600 ms are accepted, rejected and accepted. Math.abs also
     * handles a clock that has moved backwards.
     */
    public static boolean isQuickClick() {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < QUICK_CLICK_INTERVAL) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * The listed statuses count as finished; any other value, including null, returns false.
     */
    public static boolean isTaskEndStatus(String status) {
        if (status != null) {
            switch (status) {
                case "CANCEL":
                case "COMMON_ERROR":
                case "EXPIRED":
                case "NO":
                case "RECORD_FAILED":
                case "OUT_OF_DATA_TRAFFIC":
                case "REGISTER_SUCCESS":
                case "REGISTER_FAILED":
                case "REJECTED":
                case "UPLOAD_FAILED":
                case "SUCCESS":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Uses the same checks as isNetworkAvailable and also requires the active network's type name
     * to be "WIFI".
     */
    public static boolean isWIFINetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() &&
                    networkInfo.getState() == NetworkInfo.State.CONNECTED &&
                    "WIFI".equals(networkInfo.getTypeName());
        } else {
            return false;
        }
    }

    /**
     * Hashes the string's bytes in the default charset and returns lowercase hex through
     * BigInteger. Leading zero digits are dropped, so the result can be shorter than 32
     * characters. Returns null if MD5 is unavailable.
     */
    public static String md5(String string) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = string.getBytes();
            md.update(bytes, 0, bytes.length);
            BigInteger i = new BigInteger(1, md.digest());
            result = i.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String month(long ts) {
        if (ts != 0) {
            Date date = new Date(ts);
            return monthFormat.format(date);
        } else {
            return "未知年月";
        }
    }

    public static String nameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int point = url.lastIndexOf(".");
            if (point != -1) {
                return md5(url) + url.substring(point);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only stores the flag in SPUtils under "hasGift"; nothing is broadcast.
     */
    public static void notifyMainIcons(Context context, boolean hasGift) {
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    /**
     * Empty or unparseable input returns 0, so a result of 0 can also mean the parse failed.
     */
    public static double parseDouble(String strDouble) {
        if (TextUtils.isEmpty(strDouble)) {
            return 0;
        } else {
            try {
                return Double.parseDouble(strDouble);
            } catch (Exception ignore) {
                return 0;
            }
        }
    }

    public static long parseLong(String strLong) {
        if (TextUtils.isEmpty(strLong)) {
            return 0;
        } else {
            try {
                return Long.parseLong(strLong);
            } catch (Exception ignore) {
                return 0;
            }
        }
    }

    /**
     * Deduplicates in place using equals and hashCode; the list afterwards follows HashSet
     * iteration order, not its original order.
     */
    public static void removeDuplicate(List pictures) {
        Set set = new HashSet<>(pictures);
        pictures.clear();
        pictures.addAll(set);
    }

    /**
     * Sends an in-process broadcast with the media path and type; only receivers registered with
     * LocalBroadcastManager receive it.
     */
    public static void shareToSNS(Context context, String media, boolean isVideo) {
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", media);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static String time(long ts) {
        if (ts != 0) {
            Date date = new Date(ts);
            return timeFormat.format(date);
        } else {
            return "未知时间";
        }
    }

    /**
     * Asks the system media scanner to index the file so it becomes visible to media apps.
     */
    public static void updateMediaStorage(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        }
    }

    /**
     * True only for a non-empty list in which every item has a non-empty remote and an existing
     * local file; the first item that fails returns false.
     */
    public static boolean exists(List<DownloadItem> downloadItemList) {
        if (downloadItemList != null && downloadItemList.size() > 0) {
            for (DownloadItem item : downloadItemList) {
                if (!TextUtils.isEmpty(item.remote) && new File(item.local).exists()) {
                    // exists
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
