/*
 * Keeps a Context from initKit and writes location and user details into the statistics
 * SharedPreferences through StatisticsSPUtils. notifyLocation and notifyUser each store their
 * values under fixed keys, replacing whatever the previous call stored.
 */
package com.quarero.lib.statistics.kit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.StatisticsSPUtils;

/**
 * 行为采集的工具类
 */
public class DrActionKit {
    private static Context context;

    public static void initKit(Context context) {
        DrActionKit.context = context;
    }

    public static void recordPageEnter(ActionEvent event) {
    }

    public static void recordPageExit(ActionEvent event) {
    }

    public static void recordPage(ActionEvent event, boolean isClick) {
    }

    public static void recordActionMonitorMain(ActionEvent event) {
    }

    public static void recordActionMonitorVt(ActionEvent event) {
    }

    public static void record(ActionEvent event) {
    }

    /**
     * 更新定位信息
     *
     * @param context
     * @param longitude 经度
     * @param latitude  纬度
     * @param province  省份 e.g 广东省
     * @param city      市 e.g 广州市
     */
    @SuppressLint("ApplySharedPref")
    public static void notifyLocation(Context context, double longitude, double latitude, String province, String city) {

        // The coordinates are narrowed to float before being turned into strings, so the stored
        // lat and lon text carries float precision, about seven significant digits, rather than
        // the full double.
        float lon = (float) longitude;
        float lat = (float) latitude;

        try {
            // Each putValue is a separate apply() on the sp_statistics file, so the four keys are
            // committed one by one rather than as one edit.
            StatisticsSPUtils.putValue(context, "lat", String.valueOf(lat));
            StatisticsSPUtils.putValue(context, "lon", String.valueOf(lon));
            StatisticsSPUtils.putValue(context, "province", province);
            StatisticsSPUtils.putValue(context, "city", city);

        } catch (Exception e) {
            // Failures are only printed, and the caller is not told that any key was left
            // unwritten.
            e.printStackTrace();
        }
    }
    /**
     * 更新用户信息
     *
     * @param context
     * @param userExt
     * @param userName      用戶id
     */
    @SuppressLint("ApplySharedPref")
    public static void notifyUser(Context context, String userName, String userExt) {

        try {
            // A null userName or userExt is passed straight to putString for its key.
            StatisticsSPUtils.putValue(context, "userName", userName);
            StatisticsSPUtils.putValue(context, "userExt", userExt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
