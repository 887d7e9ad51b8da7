/*
 * Builds a device identification string by joining fixed prefixes, the caller's area, manufacturer
 * and serial values, and a compacted version number.
 */
package com.quarero.carnet.m.main.lib.common.utils;

import android.text.TextUtils;

public class IdentificationCode {

    //软件类型 M-手机APP
    public static final String SOFTWARETYPE_PLUGIN = "M";
    //产品类型 R-行车记录仪
    public static final String PRODUCTTYPE_DRPLUGIN  = "R";
    //方案平台
    public static final String SOLUTIONPLATFORM = "00";

    //生成设备唯一识别码

    /**
     * @param areaCode       区域码
     * @param manufacterCode 生产厂商码
     * @param deviceSN       设备序列号
     * @param version        版本号，去掉点号后最多保留 9 位
     */
    public static String getIdentificationCode(String areaCode, String manufacterCode, String deviceSN, String version) {
        // For example areaCode "01", manufacterCode "AB", deviceSN "X1" and version "2.0.1" give
        // "MRL0001AB00X1201"; no part is padded or length-checked.
        StringBuffer sn = new StringBuffer();
        sn.append(SOFTWARETYPE_PLUGIN)
                .append(PRODUCTTYPE_DRPLUGIN)
                .append("L00")
                .append(areaCode)
                .append(manufacterCode)
                .append("00")
                .append(deviceSN)
                .append(formatVersion(version));
        return sn.toString();
    }


    private static String formatVersion(String version) {
        String format = "";
        if (TextUtils.isEmpty(version)) return format;
        format = version.replace(".", "");
        // After dots are removed, nine characters or fewer are kept whole and ten or more are cut
        // to nine, so "1.2.3.4.5.6.7.8.9.10" becomes "123456789".
        return format.length() >= 10 ? format.substring(0, 9) : format;
    }
}
