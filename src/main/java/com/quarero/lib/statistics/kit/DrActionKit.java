/*
 * Stores a Context passed to initKit and copies location and logged-in user details into the
 * statistics preferences file through StatisticsSPUtils. It uses the fixed keys "lat", "lon",
 * "province", "city", "userName" and "userExt", so readers of that file must use the same strings.
 */
package com.quarero.lib.statistics.kit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.StatisticsSPUtils;

public class DrActionKit {

    /**
     * This static field is overwritten on each initKit call, so the last caller's Context is the
     * one kept.
     */
    private static Context context;

    public static void initKit(Context context) {
        DrActionKit.context = context;
    }

    public static void recordPage(ActionEvent actionEvent, boolean enter) {
    }

    public static void recordActionMonitorMain(ActionEvent actionEvent) {
    }

    public static void recordActionMonitorVt(ActionEvent actionEvent) {
    }

    public static void recordPageEnter(ActionEvent actionEvent) {
    }

    public static void recordPageExit(ActionEvent actionEvent) {
    }

    public static void record(ActionEvent actionEvent) {
    }


    @SuppressLint("ApplySharedPref")
    public static void notifyLocation(Context context, double lng, double lat,
                                      String province, String city) {
        // Narrowing to float keeps only about seven significant digits, so a longitude such as
        // 116.397128 is stored with fewer decimals than were passed in.
        float latitude = (float) lat;
        float longitude = (float) lng;
        // Keys are written in the order lat, lon, province, city. An exception partway through is
        // printed and swallowed, so keys written earlier remain.
        try {
            StatisticsSPUtils.putValue(context, "lat", String.valueOf(latitude));
            StatisticsSPUtils.putValue(context, "lon", String.valueOf(longitude));
            StatisticsSPUtils.putValue(context, "province", province);
            StatisticsSPUtils.putValue(context, "city", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录后传入用户信息到停靠sp存储
     */
    @SuppressLint("ApplySharedPref")
    public static void notifyUser(Context context , String userName, String userExt){
        // userName is written before userExt. A failure is printed and not rethrown, so callers
        // get no signal that the write failed.
        try {
            StatisticsSPUtils.putValue(context, "userName", userName);
            StatisticsSPUtils.putValue(context, "userExt", userExt);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
