/*
 * Static helpers for several jobs: formatting times, dates, distances and speeds; reading the ARP
 * table and pinging hosts; querying and launching installed apps; hashing and cleaning up names
 * and strings; and sending share broadcasts or showing dialogs. The methods are independent except
 * for shared static state. The log and trace formatters reuse shared DateFormat and Date objects,
 * isQuickClick keeps its last accepted click time in a static field, and string2Millis and
 * toReadableTime share one date-time format.
 */
package com.quarero.lib.dr.res.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.quarero.carnet.m.main.fake.Small;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimaUtil {
    /**
     * 快速点击间隔毫秒数
     */
    private static final int CLICK_INTERVAL_MS = 500;
    /**
     * Zero means no click has been recorded yet.
     */
    private static long lastClickTime = 0;
    private static final String HMS_FORMAT = "%02d:%02d:%02d";
    private static final String HM_FORMAT = "%02d:%02d";
    /**
     * Uses the default locale, while the log, trace and member-date formats below fix English.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final DateFormat logTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS ", Locale.ENGLISH);
    private static final DateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateFormat traceTimeFormat = new SimpleDateFormat("HH:mm:ss ", Locale.ENGLISH);
    private static final DateFormat traceDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateFormat vipDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.ENGLISH);
    private static Date logDate = new Date();
    private static Date traceDate = new Date();

    /**
     * <p>获取当前时间,格式为xx:xx:xx.xxx</p>
     *
     * @return 时间
     */
    public static String getLogTime() {
        // Reuses the shared logDate instead of allocating, so getLogTime and getLogDate both
        // overwrite the same object before formatting it.
        logDate.setTime(System.currentTimeMillis());
        return logTimeFormat.format(logDate);
    }

    /**
     * <p>获取当前日期</p>
     *
     * @return 日期
     */
    public static String getLogDate() {
        logDate.setTime(System.currentTimeMillis());
        // The trailing newline is part of the result, so callers get a ready-made log line.
        return logDateFormat.format(logDate) + "\n";
    }

    /**
     * <p>获取指定时间,格式为xx:xx:xx</p>
     *
     * @return 时间
     */
    public static String getTraceTime(long time) {
        // Shares traceDate with getTraeDate, so each call resets it to the given time before
        // formatting.
        traceDate.setTime(time);
        return traceTimeFormat.format(traceDate);
    }

    /**
     * <p>获取指定日期</p>
     *
     * @return 日期
     */
    public static String getTraeDate(long time) {
        traceDate.setTime(time);
        return traceDateFormat.format(traceDate);
    }

    public static String getVIPDate(long time) {
        return vipDateFormat.format(new Date(time));
    }

    /**
     * <p>获取手机的品牌和型号</p>
     *
     * @return 品牌和型号
     */
    public static String getLogdeviceInfo() {
        // Falls back to the manufacturer only when the brand is empty.
        String manufacturer = TextUtils.isEmpty(Build.BRAND) ? Build.MANUFACTURER : Build.BRAND;
        String phoneModel = Build.MODEL;
        return "手机品牌：" + manufacturer + " | 型号：" + phoneModel;
    }

    // 获取被连接IP地址
    public static ArrayList<String> getConnectedIP() {
        ArrayList<String> connectedIP = new ArrayList<>();
        BufferedReader br = null;
        String ipAddress;
        try {
            // Each row of the kernel ARP table starts with an IP address. The header row's first
            // field does not contain the private prefix, so it is skipped by the filter below.
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            while ((ipAddress = br.readLine()) != null) {
                // Columns are separated by runs of spaces. Rows with fewer than four fields are
                // ignored.
                String[] splitted = ipAddress.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    ipAddress = splitted[0];
                    if (ipAddress.contains("192.168.")) {//局域网IP
                        connectedIP.add(ipAddress);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connectedIP;
    }

    /**
     * ping IP
     * -c 1: ping 1次
     *
     * @param ipAddress IP地址
     * @return true 连接；false 断开
     */
    public static boolean isPingOk(String ipAddress) {
        boolean isPing = false;
        Process p = null;
        try {
            // Sends a single echo request and blocks until the ping process exits. Only exit code
            // 0 counts as reachable.
            p = Runtime.getRuntime().exec("ping -c 1 " + ipAddress);
            int exit = p.waitFor();
            if (exit == 0) {
                isPing = true;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed whether or not waiting succeeded.
            if (p != null)
                p.destroy();
        }
        return isPing;
    }

    /**
     * 检测指定的应用是否已经安装
     *
     * @param packageName 包名
     * @return true 已经安装，false 未安装
     */
    public static boolean isAvailiable(Context context, String packageName) {
        boolean installed = false;
        // Scans every installed package and compares names ignoring case, stopping at the first
        // match.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * 启动其他应用
     *
     * @param packName 应用包名
     */
    public static void startActivity(Context ctx, String packName) {
        try {
            Intent intent = new Intent(packName);
            // A null launch intent means the package has no launchable entry or is not installed,
            // and then nothing is started. Any exception from starting is printed and swallowed.
            intent = ctx.getPackageManager().getLaunchIntentForPackage(packName);
            if (intent != null) {
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动其他应用
     *
     * @param packName 应用包名
     */
    public static void startActivity(Context ctx, String packName, String className) {
        // Without a class name, this falls back to the package's launch intent.
        if (className == null) {
            startActivity(ctx, packName);
        } else {
            try {
                ComponentName cn = new ComponentName(packName, className);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(cn);
                // NEW_TASK lets the start succeed from a Context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否是快速点击
     *
     * @return true 快速点击，重复点击；false 非快速点击，有效的合理点击间隔
     */
    public static boolean isQuickClick() {
        // When a click arrives within 500 ms of the last accepted one, it is reported as quick and
        // lastClickTime is not moved. With clicks at 0, 300 and 600 ms, the second is quick and
        // the third, 600 ms after the first, is accepted and becomes the new reference. A negative
        // gap, such as after a clock change, also counts as accepted.
        boolean isQuickClick = false;
        if (lastClickTime != 0) {
            long currentClick = System.currentTimeMillis() - lastClickTime;
            if (currentClick > 0 && currentClick <= CLICK_INTERVAL_MS) {
                isQuickClick = true;
            } else {
                lastClickTime = System.currentTimeMillis();
            }

        } else {
            lastClickTime = System.currentTimeMillis();
        }
        return isQuickClick;
    }

    /**
     * 获取分隔字符串之后第一行的内容
     *
     * @param info            信息
     * @param confusingString 分隔字符串
     * @return 分隔字符串之后的第一行，没有则为空字符串
     */
    public static String getValue(String info, String confusingString) {
        String result = "";
        // The separator is a regular expression for String.split. Because split drops trailing
        // empty parts, a separator at the very end of info yields "". For info "a=1\nb=2" and
        // separator "b=", the result is "2".
        String[] splitArray = info.split(confusingString);
        if (splitArray.length > 1) {
            if (splitArray[1] != null) {
                String[] splitLineArray = splitArray[1].split(System.getProperty("line.separator"));
                if (splitLineArray[0] != null) {
                    result = splitLineArray[0];
                }
            }
        }
        return result;
    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        String ver = null;
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Lowercase hex digest of the UTF-8 bytes, always 32 characters, because bytes below 0x10 are
     * padded, e.g. 0x0A becomes "0a".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            final StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (final byte b : bytes) {
                if ((b & 0xFF) < 0x10) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // The upper-bound check always holds once a dot is found. So "clip.tar.gz" gives
            // "clip.tar", and a name without a dot is returned as is.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 获取扩展名称
     *
     * @param filename 文件名
     * @return 文件类型
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // A dot as the last character does not count, so "name." and names without a dot are
            // returned whole rather than as an empty extension. "a.mp4" gives "mp4".
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Parses with rule1 and reformats with rule2, e.g. "13:05" with "HH:mm" then "HH.mm" gives
     * "13.05". A parse failure returns "".
     */
    public static String formatDateString(String strDate, String rule1, String rule2) {
        String newDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(rule1);
        Date date = null;
        try {
            date = sdf.parse(strDate);
            sdf = new SimpleDateFormat(rule2);
            newDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String formatDateString(final String rule) {
        Calendar mc = Calendar.getInstance();
        return new SimpleDateFormat(rule).format(mc.getTime());
    }

    public static String formatDateString(final long milliseconds, final String rule) {
        return new SimpleDateFormat(rule).format(new Date(milliseconds));
    }

    /**
     * 利用handler延时处理
     */
    public static void delayProcess(Runnable runnable, long intervalTime) {
        // new Handler() attaches to the calling thread's Looper, so this must run on a thread that
        // has one. The runnable then runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(runnable, intervalTime);
    }

    /**
     * 获取AVM Client对应的CamID
     *
     * @param avmClient 摄像头
     * @return 摄像头ID
     */
    public static int getCamId(String avmClient) {
        // The suffixes are tested in the order _R, _L, _F, _B, so a name containing more than one
        // takes the first that matches. Empty input or no match gives -1.
        int camID = -1;
        if (!TextUtils.isEmpty(avmClient)) {
            if (avmClient.contains("_R")) {
                camID = 6;
            } else if (avmClient.contains("_L")) {
                camID = 4;
            } else if (avmClient.contains("_F")) {
                camID = 8;
            } else if (avmClient.contains("_B")) {
                camID = 2;
            }
        }
        return camID;
    }

    /**
     * 去掉字符串中的"[]"、"\n"
     *
     * @param content 内容
     * @return 内容
     */
    public static String removeBrackets(String content) {
        String newContent = "";
        if (TextUtils.isEmpty(content)) {
            return newContent;
        } else {
            // All newlines are removed first. Then, only when the text starts with "[", the first
            // and last characters are dropped, so "[a,b]\n" becomes "a,b".
            content = content.replaceAll("\n", "");
            if (content.startsWith("[")) {
                newContent = TextUtils.substring(content, 1, content.length() - 1);
            } else {
                newContent = content;
            }
        }
        return newContent;
    }

    public static void shareImage(Context context, String filePath) {
        Intent intent = new Intent("com.quarero.carnet.m.main.share");
        intent.putExtra("imagePath", filePath);
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isShareSnsReady(Context context) {
        // Always true; the context is not consulted.
        return true;
    }

    public static void shareToSNS(Context context, String path, boolean isVideo) {
        Intent intent = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        intent.putExtra("SNS_MEDIA", path);
        intent.putExtra("SNS_IS_VIDEO", isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void backToPlayActivity() {
        Intent playIntent= Small.getIntentOfUri("plugin.common.dr/play", ContextForever.get());
        // CLEAR_TOP finishes activities above an existing play screen in its task, and NEW_TASK
        // allows starting from the process-wide context.
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextForever.get().startActivity(playIntent);
    }

    public static long string2Millis(final String time) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the default locale and returns -1 when the text does not
        // parse.
        return string2Millis(time, dateTimeFormat);
    }

    public static String toReadableTime(final long millis){
        return dateTimeFormat.format(new Date(millis));
    }

    public static String toReadableDiatance(final float distance){
        // Below 1000 the metres are truncated, so 999.9 gives "999m". From 1000 up it shows
        // kilometres with two decimals, e.g. 1234 gives "1.23km", using the default locale's
        // decimal separator.
        if (distance<1000) {
            return (int)distance + "m";
        } else {
            return String.format("%.2f",distance/1000.0f) + "km";
        }
    }

    public static String toReadableSpeed(final float meterPerSec){
        // Metres per second times 3.6 is km/h, so 10 gives "36.00km/h".
        return String.format("%.2f", 3.6f*meterPerSec) + "km/h";
    }

    public static String longToVideoTime(long videoTime) {
        // Milliseconds are truncated to whole seconds. Hours are not wrapped, so 3,725,000 ms
        // gives "01:02:05", while 125,000 ms drops the hour field and gives "02:05".
        int totalSeconds = (int) (videoTime / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(HMS_FORMAT, hours, minutes, seconds)
                : String.format(HM_FORMAT, minutes, seconds);
    }

    public static String longToTraceTime(long videoTime) {
        int totalSeconds = (int) (videoTime / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Unlike longToVideoTime, this always shows hours, so 125,000 ms gives "00:02:05".
        return String.format(HMS_FORMAT, hours, minutes, seconds);
    }

    public static long string2Millis(final String time, final DateFormat format) {
        try {
            Date date = format.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String encodeSpace(String valueToEncode) {
        // Only spaces are percent-encoded; null passes through as null.
        return valueToEncode != null ? valueToEncode.replaceAll(" ", "%20") : null;
    }

    /**
     * Shows the dialog with the same system UI visibility as the given window.
     * The dialog is kept unfocusable while it is shown.
     */
    public static void showDialogWithoutStatusBar(Dialog dialog, Window window) {
        try {
            // The dialog window is created while not focusable and made focusable again right
            // after show(), with the caller's system UI flags copied onto its decor view first.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility());
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
            // If any window step fails, the dialog is still shown without those adjustments.
            dialog.show();
        }
    }

    /**
     * Callback that receives the current element depth together with the parser positioned at that
     * element.
     */
    public interface IParseXML {
        void onParseXML(int depth, XmlPullParser parser) throws XmlPullParserException, IOException;
    }
}
