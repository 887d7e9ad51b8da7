/*
 * Static helpers for the media list: time and size formatting, building and checking download
 * paths, removing temp files, recursive folder size and delete, media scanner notification, and
 * action names for a checking mode sent as local broadcasts. A downloaded file is named localPath
 * + time + "_tima_" + name, and parseNameAndTime splits such a name back apart. A partial download
 * is detected as saveDir + name + ".tmp", and cleanTmps removes these. The date formatters are
 * single static instances shared by every caller.
 */
package com.quarero.lib.dr.res.medialist.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MediaUtils {
    public static HashMap<Integer, Boolean> GROUP_VISIBLE_MAP = new HashMap<>();

    /**
     * The "#.00" pattern always gives two decimals and no leading zero below one, so 0.5 formats
     * as ".50".
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");
    /**
     * Sits between the item time and the item name in local file names.
     */
    private static final String separator = "_tima_";
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Only minutes, seconds and millis are shown, so any hour part of the value is lost.
     */
    private static final SimpleDateFormat frameTimeFormat = new SimpleDateFormat(
            "mm:ss.SSS");

    /**
     * Formats epoch milliseconds in the device's default time zone.
     */
    public static String parseLongTime(long time) {
        return dateFormat.format(new Date(time));
    }

    /**
     * Returns -1 for a null or empty string, and also when parsing throws; the exception is only
     * printed.
     */
    public static long parseStringTime(String time) {
        long result = -1;
        if (!TextUtils.isEmpty(time)) {
            try {
                result = dateFormat.parse(time).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses binary steps of 1024. For example, 1536 is not below 1024 but is below 1048576, so it
     * becomes 1536 / 1024 = 1.5, giving "1.50K". A value of 512 gives "512.00B", and zero or a
     * negative value gives "0KB".
     */
    public static String formatFileSize(long length) {
        if (length <= 0)
            return "0KB";

        sizeFormat = new DecimalFormat("#.00");
        String result;
        if (length < 1024) {
            result = sizeFormat.format((double) length) + "B";
        } else if (length < 1048576) {
            result = sizeFormat.format(length / 1024d) + "K";
        } else if (length < 1073741824) {
            result = sizeFormat.format(length / 1048576d) + "M";
        } else {
            result = sizeFormat.format(length / 1073741824D) + "G";
        }
        return result;
    }

    /**
     * @param duration 视频时间的毫秒值
     * @return mm:ss 格式的字符串
     */
    public static String durationToString(long duration) {
        // A positive value under one second rounds up to "00:01". Longer values drop their
        // leftover millis. For example, 125500 ms gives s = 125, m = 2, s = 5, so "02:05". Minutes
        // are not capped, so 6000000 ms gives "100:00".
        if (duration <= 0) {
            return "";
        } else if (duration < 1000) {
            return "00:01";
        } else {
            int s = (int) (duration / 1000);
            int m = s / 60;
            s = s % 60;
            StringBuffer sb = new StringBuffer();
            if (m < 10) {
                sb.append("0");
            }
            sb.append(m);
            sb.append(":");
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
            return sb.toString();
        }
    }

    /**
     * If item.url already names an existing file, that path wins. Otherwise localPath is joined
     * with no separator added, so it must already end with one; "/dl/", time 123 and name "a.mp4"
     * give "/dl/123_tima_a.mp4".
     */
    public static String buildLocalPath(String localPath, MediaItem item) {
        if (isLocalFileExists(item))
            return item.url;
        return localPath + item.time + separator + item.name;
    }

    /**
     * '#' takes precedence over the "_tima_" separator. The array holds more than two parts if the
     * name itself contains the delimiter. Returns null for null or empty input.
     */
    public static String[] parseNameAndTime(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        else if (path.contains("#"))
            return path.split("#");
        else
            return path.split(separator);
    }

    public static String formatFrameTime(long time) {
        return formatFrameTime(new Date(time));
    }

    public static String formatFrameTime(Date date) {
        return frameTimeFormat.format(date);
    }

    public static boolean isDownloaded(MediaItem item, String saveDir) {
        if (isLocalFileExists(item))
            return true;
        String localPath = buildLocalPath(saveDir, item);
        return new File(localPath).exists();
    }

    /**
     * The temp name is built from the name alone, without the time prefix used for finished files.
     */
    public static boolean hasDownloadCache(MediaItem item, String saveDir) {
        String tempPath = saveDir + item.name + ".tmp";
        return new File(tempPath).exists();
    }

    /**
     * Any exception, such as the NullPointerException that File throws for a null url, is treated
     * as "not present".
     */
    private static boolean isLocalFileExists(MediaItem item) {
        try {
            String url = item.url;
            File f = new File(url);
            if (f.exists())
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Because buildLocalPath is used, this can return item.url itself when that file exists.
     */
    public static String getDownloadedPath(MediaItem item, String saveDir) {
        String localPath = buildLocalPath(saveDir, item);
        File f = new File(localPath);
        if (!f.exists())
            return null;
        return localPath;
    }

    /**
     * Sorts in place using MediaItem's own compareTo ordering.
     */
    public static void sort(List<MediaItem> list) {
        Collections.sort(list);
    }

    /**
     * Only .tmp files directly in downloadDir are removed, not those in subfolders. Results of
     * delete are ignored.
     */
    public static void cleanTmps(String downloadDir) {
        File f = new File(downloadDir);
        if (!f.exists())
            return;
        File[] list = f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".tmp");
            }
        });
        if (null != list && list.length != 0) {
            for (File file : list)
                file.delete();
        }
    }

    /**
     * Recurses into subdirectories and logs every entry. A null listFiles result (not a directory,
     * or an I/O error) counts as zero.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isFile()) {
                    Log.d("Vkrun", "file:" + file.getAbsolutePath() + "," +
                            "size:" + file.length());
                    length += file.length();
                } else {
                    Log.d("Vkrun", "folder:" + file.getAbsolutePath());
                    length += folderSize(file);
                }
            }
        }
        return length;
    }

    public static void updateMediaStorage(Context context, String path) {
        if (!TextUtils.isEmpty(path))
            updateMediaStorage(context, new File(path));
    }

    /**
     * Sent with the system sendBroadcast, unlike the checking actions below, which stay in-process
     * through LocalBroadcastManager.
     */
    public static void updateMediaStorage(Context context, File file) {
        // 扫描文件，好让系统图库显示
        Intent scannerIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Files are deleted at every depth, but folder and its subfolders are left in place, emptied.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (null == files)
            return;
        for (File f : files) {
            if (f.isFile())
                f.delete();
            else
                deleteFolder(f);
        }
    }

    /**
     * Intent actions for the checking mode. Only ENTER and EXIT are sent from this class.
     */
    public static final String ACTION_ENTER_CHECKING =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING";
    public static final String ACTION_CHECKING_ALL =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL";
    public static final String ACTION_CHECKING_ALL_CANCEL =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL";
    public static final String ACTION_CHECKING_ALL_DONE =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE";
    public static final String ACTION_EXIT_CHECKING =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING";
    public static final String ACTION_MEDIA_LIST_ON_PAUSE =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE";
    public static final String ACTION_MEDIA_LIST_ON_RESUME =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME";
    public static final String ACTION_ON_CHECKING_ITEM =
            "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM";

    public static void doEnterChecking(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(MediaUtils.ACTION_ENTER_CHECKING));
    }

    public static void doExitChecking(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(MediaUtils.ACTION_EXIT_CHECKING));
    }

    public static final String GROUP_CHANGED_ACTION = "com.quarero.lib.dr" +
            ".res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION";
}
