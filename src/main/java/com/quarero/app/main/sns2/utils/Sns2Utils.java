/*
 * Static helpers for the community and download screens: they turn timestamps, byte counts and
 * progress into display text with Chinese labels, check connectivity and a mobile-data flag kept
 * in SPUtils, check and clean download files, hash URLs into cache file names, debounce clicks,
 * and send share and media-scan broadcasts. All callers share the static formatters and
 * lastClickTime. formatFileSize replaces decimalFormat with a one-decimal pattern, which also
 * changes what formatProgress returns from then on.
 */
package com.quarero.app.main.sns2.utils;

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
public class Sns2Utils {
    private static final long dayMillis = 24 * 60 * 60 * 1000;
    private static final long hourMillis = 60 * 60 * 1000;
    private static final long minuteMillis = 60 * 1000;
    private static final long secondMillis = 1000;
    /**
     * Time of the last click that isQuickClick accepted; rejected clicks do not update it.
     */
    private static long lastClickTime;
    private static final int quickClickInterval = 500;
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * Starts as "#", which rounds to a whole number, until formatFileSize replaces it.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#");

    /**
     * Returns null for null or empty input; otherwise Glide sends the added Referer header with
     * the request.
     */
    public static GlideUrl buildGlideUrl(String remote) {
        GlideUrl url = null;
        if (!TextUtils.isEmpty(remote)) {
            url = new GlideUrl(remote, new LazyHeaders.Builder()
                    .addHeader("Referer", "*.media-host.example")
                    .build());
        }
        return url;
    }

    /**
     * A zero timestamp counts as unknown and yields an empty string, while the methods below
     * return placeholder text for it instead.
     */
    public static String date(long timeMillis) {
        String date = "";
        if (timeMillis != 0) {
            Date time = new Date(timeMillis);
            date = dateTimeFormat.format(time);
        }
        return date;
    }

    public static String dateChinese(long timeMillis) {
        String date = "";
        if (timeMillis != 0) {
            Date time = new Date(timeMillis);
            date = chineseDateTimeFormat.format(time);
        }
        return date;
    }

    public static String day(long timeMillis) {
        String date = "未知日期";
        if (timeMillis != 0) {
            Date time = new Date(timeMillis);
            date = dayFormat.format(time);
        }
        return date;
    }

    /**
     * Deletes the partial file, local path plus ".tmp", for each download; delete results are
     * ignored and an exception just skips to the next item.
     */
    public static void deleteAlarmTmpFile(AlarmItem alarmItem) {
        if (null != alarmItem) {
            for (DownloadItem downloadItem : alarmItem.downloadList) {
                try {
                    File tmp = new File(downloadItem.local + ".tmp");
                    tmp.delete();
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    public static void deleteMonitorTmpFile(MonitorItem monitorItem) {
        if (null != monitorItem) {
            for (DownloadItem downloadItem : monitorItem.downloadList) {
                try {
                    File tmp = new File(downloadItem.local + ".tmp");
                    tmp.delete();
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    public static void disableUseMobileData(Context context) {
        // Removing the key makes isMobileDataUsable fall back to its false default.
        SPUtils.getInstance().remove("mobile_data_usable");
    }

    public static void enableUseMobileData(Context context) {
        SPUtils.getInstance().put("mobile_data_usable", true);
    }

    /**
     * True only when the item has both a remote and a local path and the local file exists.
     */
    public static boolean exists(DownloadItem downloadItem) {
        if (downloadItem != null) {
            if (!TextUtils.isEmpty(downloadItem.remote)) {
                if (!TextUtils.isEmpty(downloadItem.local)) {
                    File file = new File(downloadItem.local);
                    return file.exists();
                }
            }
        }
        return false;
    }

    /**
     * Thresholds are powers of 1024: for example, 1536 gives 1536/1024 = 1.5, shown as "1.5K", and
     * 500 gives "500.0B", while zero or negative sizes give "0KB".
     */
    public static String formatFileSize(long fileS) {
        if (fileS <= 0) {
            return "0KB";
        }
        // This replaces the shared formatter, so later formatProgress calls also show one decimal.
        decimalFormat = new DecimalFormat("#.0");
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = decimalFormat.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = decimalFormat.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = decimalFormat.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = decimalFormat.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static String formatProgress(float per) {
        return decimalFormat.format(per);
    }

    /**
     * Averages the per-item percentages with equal weight: with two items at 50/100 and 0/0, the
     * sum is 0.5·50 + 0.5·0 = 25; an item with size zero counts as 0 so there is no division by
     * zero, and an empty list sums to 0.
     */
    public static String getDownloadingProgress(List<DownloadItem> list) {
        int downloadSize = list.size();
        float per = 0;
        for (int idx = 0; idx < downloadSize; idx++) {
            DownloadItem downloadItem = list.get(idx);
            float currentPer = 0;
            if (downloadItem.size != 0) {
                currentPer = 100f * (float) downloadItem.current / (float) downloadItem.size;
            }
            currentPer = (1f / (float) downloadSize) * currentPer;
            per = per + currentPer;
        }
        return formatProgress(per) + "%";
    }

    /**
     * Defaults to false when the flag was never stored or was removed.
     */
    public static boolean isMobileDataUsable(Context context) {
        return SPUtils.getInstance().getBoolean("mobile_data_usable", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Requires an active network that reports both isConnected and the CONNECTED state.
        if ((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true within 500 ms of the last accepted click; for example, if a click is accepted
     * at 0 ms, a click at 300 ms is quick and one at 600 ms is accepted and resets the time.
     * Math.abs also treats a clock moved backward by under 500 ms as quick.
     */
    public static boolean isQuickClick() {
        long timeD = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (timeD < quickClickInterval) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    public static boolean isWIFINetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED)) {
            // Wi-Fi is recognised only by the type name equalling "WIFI".
            if ("WIFI".equals(info.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if MD5 is unavailable; the hex string comes from BigInteger, which drops
     * leading zeros, so it can be shorter than 32 characters, and getBytes uses the platform
     * default charset.
     */
    public static String md5(String s) {
        MessageDigest digest;
        String md5 = null;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            md5 = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String month(long timeMillis) {
        String date = "未知年月";
        if (timeMillis != 0) {
            Date time = new Date(timeMillis);
            date = monthFormat.format(time);
        }
        return date;
    }

    /**
     * Hashes the whole URL and keeps everything from the last dot as the suffix, so a/b.jpg
     * becomes the hash plus ".jpg"; it returns null for empty input or when there is no dot.
     */
    public static String nameFromUrl(String url) {
        String res = null;
        if (!TextUtils.isEmpty(url)) {
            int idx = url.lastIndexOf(".");
            if (idx != -1) {
                String name = md5(url);
                res = name + url.substring(idx);
            }
        }
        return res;
    }

    public static void notifyMainIcons(Context context, boolean hasGift) {
        // Only stores the flag; the context argument is not used.
        SPUtils.getInstance().put("hasGift", hasGift);
    }

    /**
     * Empty or unparsable text returns 0, so a real zero cannot be told apart from bad input;
     * parseLong below works the same way.
     */
    public static double parseDouble(String strDouble) {
        double res = 0;
        if (TextUtils.isEmpty(strDouble)) {
            return res;
        }
        try {
            res = Double.parseDouble(strDouble);
        } catch (Exception e) {
        }
        return res;
    }

    public static long parseLong(String strLong) {
        long res = 0;
        if (TextUtils.isEmpty(strLong)) {
            return res;
        }
        try {
            res = Long.parseLong(strLong);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Uses equals and hashCode through a HashSet, so duplicates are dropped but the list's
     * original order is not kept.
     */
    public static void removeDuplicate(List arlList) {
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
    }

    public static void shareToSNS(Context context, String url, boolean isVideo) {
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", url);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Future times and gaps under one second give the "just now" label; otherwise the largest unit
     * that fits wins, so 90 minutes gives 1 hour and 400 days is capped at the one-year label.
     */
    public static String simpleTime(long timeInMills) {
        long current = System.currentTimeMillis();
        if (timeInMills > current) {
            return "刚刚";
        }

        long timeDistance = current - timeInMills;
        String msg = "刚刚";
        if (timeDistance >= dayMillis) {
            long days = timeDistance / dayMillis;
            if (days > 365) {
                msg = "1年前";
            } else {
                msg = days + "天前";
            }
        } else if (timeDistance >= hourMillis) {
            long hours = timeDistance / hourMillis;
            msg = hours + "小时" + "前";
        } else if (timeDistance >= minuteMillis) {
            long minutes = timeDistance / minuteMillis;
            msg = minutes + "分钟" + "前";
        } else if (timeDistance >= secondMillis) {
            long seconds = timeDistance / secondMillis;
            msg = seconds + "秒" + "前";
        }
        return msg;
    }

    public static String time(long timeInMillis) {
        String date = "未知时间";
        if (timeInMillis != 0) {
            Date time = new Date(timeInMillis);
            date = timeFormat.format(time);
        }
        return date;
    }

    /**
     * Asks the media scanner to index the file so it shows up in gallery apps; empty paths are
     * ignored.
     */
    public static void updateMediaStorage(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .fromFile(new File(path))));
        }
    }

    /**
     * True only for a non-empty list in which every item has a remote path and an existing local
     * file; a null or empty list returns false.
     */
    public static boolean exists(List<DownloadItem> downloadItemList) {
        if (downloadItemList != null) {
            if (downloadItemList.size() > 0) {
                for (int idx = 0; idx < downloadItemList.size(); idx++) {
                    DownloadItem downloadItem = downloadItemList.get(idx);
                    if (TextUtils.isEmpty(downloadItem.remote)) {
                        return false;
                    }
                    File file = new File(downloadItem.local);
                    if (!file.exists()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
