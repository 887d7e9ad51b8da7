/*
 * Decides whether the connected dash camera must be re-initialised with the other of two plugin
 * codes, 1005 and 9005, which are told apart by the Wi-Fi gateway address. needReInitDevice
 * compares DRApplication.code() with the gateway, and on a mismatch it opens the other plugin's
 * activity through Small's "device." route with onlyInit set and waits for its result. Each
 * decision is recorded in the "reInitHistoryCode" preferences, keyed by code, as the code that was
 * actually used. getReInitHistoryCode reads that record back, and connectedDvrCheck tests whether
 * a requested code is the swapped partner of the connected one.
 */
package com.quarero.carnet.m.main.fake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.utils.DrHelper;

public class ReInitDeviceCheck {

    /**
     * Tag for the LogUtils calls in needReInitDevice.
     */
    private static String TAG = ReInitDeviceCheck.class.getSimpleName();

    /**
     * apply() writes in the background, so a read made right after this in the same process still
     * sees the new value in memory.
     */
    private static void saveHistoryCode(String realCode, String historyCode) {
        ContextForever.get().getSharedPreferences("reInitHistoryCode", Context.MODE_PRIVATE).edit().putString(realCode, historyCode).apply();
    }

    /**
     * True only for the crossed pairs: uri 1005 while 9005 is connected, or the reverse. Equal
     * codes, any other code, and an empty code all give false.
     */
    public static boolean connectedDvrCheck(String uriCode) {

        if (!TextUtils.isEmpty(uriCode)) {
            if (uriCode.equals("1005") && DrHelper.getConnectedDVR().equals("9005")) {
                return true;
            } else if (uriCode.equals("9005") && DrHelper.getConnectedDVR().equals("1005")) {
                return true;
            }
        }

        return false;

    }

    //用于判断读取历史数据   key： 真实连接的dvr code   value： 上一次连接的dvr code
    public static String getReInitHistoryCode(String realCode) {

        // When a code has no stored entry, the code itself is returned, so "1005" with no history
        // gives "1005".
        String historyCode = ContextForever.get().getSharedPreferences("reInitHistoryCode", Context.MODE_PRIVATE).getString(realCode, realCode);

        return historyCode;
    }

    /**
     * Returns true when an init activity was launched; its result arrives on the given request
     * code. 1005 with the MStar camera's gateway (WiFiUtils.getMStarGateway) launches code 9005.
     * 9005 with any other gateway launches code 1005. Otherwise it stores the matching history
     * and returns false.
     */
    public static boolean needReInitDevice(Activity mContext, int request) {
        DRApplication.code();
        if (DRApplication.code().equals("1005")) {

            // The gateway matching the MStar gateway means the hardware on the network is the 9005
            // kind, even though 1005 is the current code.
            String gateway = WiFiUtils.getInstance().getGateway();
            if (null != gateway && gateway.equals(WiFiUtils.getMStarGateway())) {
                // Builds "device.1005?code=9005". Small turns the query into a "code" extra and
                // resolves the activity through Dvrs.getDevice("9005").
                String uri = "device." + "1005" + "?code=" + "9005";
                Intent intent = Small.getIntentOfUri(uri, mContext);
                // Read by Small.getOnlyInit in the opened activity.
                intent.putExtra("onlyInit", true);
                try {
                    LogUtils.e(TAG, "新插件初始化开始, uri:" + uri+"  getGateway : "+WiFiUtils.getInstance().getGateway());
                    mContext.startActivityForResult(intent, request);
                    mContext.overridePendingTransition(0, 0);

                    // Both keys are set, so whichever code is looked up later, the history says
                    // 9005 was the last one used.
                    saveHistoryCode("1005", "9005");
                    saveHistoryCode("9005", "9005");

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "新插件初始化失败, uri:" + uri + ", e:" + e.getMessage());
                }
                // The history is written only if startActivityForResult returned without throwing,
                // but true is returned in both cases.
                return true;

            } else {

                // No MStar gateway, or no gateway at all, keeps 1005 for both keys.
                saveHistoryCode("1005", "1005");
                saveHistoryCode("9005", "1005");

            }
        } else if (DRApplication.code().equals("9005")) {
            String gateway = WiFiUtils.getInstance().getGateway();
            // A null gateway does not trigger a switch here and falls through to keeping 9005.
            if (null != gateway && !gateway.equals(WiFiUtils.getMStarGateway())) {
                // Same route as above, but with code=1005, which opens the 1005 plugin's activity.
                String uri = "device." + "1005" + "?code=" + "1005";
                Intent intent = Small.getIntentOfUri(uri, mContext);
                intent.putExtra("onlyInit", true);
                try {
                    LogUtils.e(TAG, "新插件初始化开始, uri:" + uri+"  getGateway : "+WiFiUtils.getInstance().getGateway());

                    mContext.startActivityForResult(intent, request);
                    mContext.overridePendingTransition(0, 0);


                    saveHistoryCode("9005", "1005");
                    saveHistoryCode("1005", "1005");

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "新插件初始化失败, uri:" + uri + ", e:" + e.getMessage());
                }
                return true;

            } else {
                saveHistoryCode("9005", "9005");
                saveHistoryCode("1005", "9005");

            }
        }
        // Codes other than 1005 and 9005 leave the history untouched.
        return false;
    }

}
