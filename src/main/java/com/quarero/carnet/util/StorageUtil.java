/*
 * Measures how much space the files under DR_PATH take and decides whether a storage warning
 * should be shown, by comparing that total with a threshold the user picks and that is kept in
 * preferences. The threshold is stored as an index into NOTIFIES under the key "notify". getNotify
 * reads and range-checks it, i2Size turns it into bytes and i2String turns it into its label.
 * shouldShowNotifyDialog looks up the threshold first and only then walks the folder tree through
 * getFolderSize. getFormatSize renders a byte count with two decimals in the largest unit whose
 * value is at least one.
 */
package com.quarero.carnet.util;

import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.lib.common.config.Config;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    public static final String DR_PATH = Config.ROOTDIR + "dr/";
    /**
     * 1024*1024*1024 = 1073741824 fits in an int, but declaring the constant long makes products
     * such as 30*BYTES_PER_GB use long arithmetic, so 30 GB (32212254720 bytes) does not overflow.
     */
    private static final long BYTES_PER_GB = 1024 * 1024 * 1024;
    /**
     * Labels for the threshold choices. A label's position is the index that putNotify stores and
     * i2Size reads, so the order here must match the cases in i2Size.
     */
    public static final List<String> NOTIFIES = new ArrayList<>();

    static {
        NOTIFIES.add("关闭");
        NOTIFIES.add("2GB");
        NOTIFIES.add("5GB");
        NOTIFIES.add("10GB");
        NOTIFIES.add("20GB");
        NOTIFIES.add("30GB");
    }

    /**
     * A threshold of zero or less (index 0, or -1 for an out-of-range value) turns the warning off
     * before any disk walk happens. Any exception while sizing the folder also gives false.
     */
    public static boolean shouldShowNotifyDialog(){
        long notifySize = getNotifySize();
        if (notifySize<=0){
            return false;
        }
        try {
            long drTotalSize = getTotalDRSizeLong();
            if (drTotalSize >= notifySize) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getTotalDRSize() throws Exception {
        return getFormatSize(getFolderSize(new File(DR_PATH)));
    }

    public static long getTotalDRSizeLong() throws Exception {
        return getFolderSize(new File(DR_PATH));
    }

    public static long getNotifySize(){
        int index = getNotify();
        return i2Size(index);
    }

    /**
     * Defaults to index 2 (5 GB) when nothing is stored. Any stored value outside 0..5 becomes -1,
     * which i2Size maps to -1 bytes and i2String maps to the first label.
     */
    public static int getNotify() {
        SPUtils sp = SPUtils.getInstance("StorageUtil");
        int notify = sp.getInt("notify", 2);
        if (notify < 0 || notify > NOTIFIES.size()-1) {
            notify = -1;
        }
        return notify;
    }

    /**
     * Stores the raw index without a range check; getNotify replaces bad values when it reads
     * them.
     */
    public static void putNotify(int notify) {
        SPUtils sp = SPUtils.getInstance("StorageUtil");
        sp.put("notify", notify);
    }

    public static String getNotifyString(){
        return i2String(getNotify());
    }

    /**
     * An index that NOTIFIES cannot serve, such as -1, makes get throw, and the method falls back
     * to the first label.
     */
    public static String i2String(int n){
        String label="关闭";
        try {
            label=NOTIFIES.get(n);
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * Maps a choice index to bytes; for example, index 2 gives 5*1073741824 = 5368709120. Index 0
     * and anything outside 1..5 give -1, meaning no threshold.
     */
    public static long i2Size(int n){
        long size=-1;
        switch (n){
            case 1:
                size=2*BYTES_PER_GB;
                break;
            case 2:
                size=5*BYTES_PER_GB;
                break;
            case 3:
                size=10*BYTES_PER_GB;
                break;
            case 4:
                size=20*BYTES_PER_GB;
                break;
            case 5:
                size=30*BYTES_PER_GB;
                break;
                default:
                    break;
        }
        return size;
    }

    /**
     * Adds file lengths, recursing into subdirectories. If listFiles returns null (a missing path
     * or a non-directory), the loop throws, the exception is caught and the sum so far is
     * returned, so a missing DR_PATH gives 0.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns 0 for null or unparsable text, so callers cannot tell a real 0 from a failed parse;
     * safeParseInt behaves the same way.
     */
    public static double safeParseDouble(String string) {
        double value;
        try {
            value = Double.parseDouble(string);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    public static int safeParseInt(String string) {
        int value;
        try {
            value = Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Each step divides by 1024 and stops at the first unit whose value is below 1024, then rounds
     * half up to two places. For example, 1536 bytes gives 1.5 KB, printed as 1.50KB, and anything
     * under 1024 bytes prints 0KB.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        String result = "";
        if (kiloByte < 1) {
            result = "0KB";
            return result;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the shortest decimal text of the
            // double, such as 2.345, rather than its exact binary value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            result = result1
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString()
                    + "KB";
            return result;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            result = result2
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString()
                    + "MB";
            return result;
        }

        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            result = result3
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString()
                    + "GB";
            return result;
        }
        BigDecimal result4 = new BigDecimal(teraByte);
        result = result4
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()
                + "TB";
        return result;
    }
}
