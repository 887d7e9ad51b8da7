/*
 * Sends the upgrade-check GET request and turns its JSON reply into a CheckAppUpgrade for the
 * caller. checkUpgrade builds the query from a stored spec value and a build flag and hands it to
 * OkHttp; a reply goes through parseResponse, and each outcome ends in the listener's onSuccess or
 * onFailure.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.okhttp.OkCallback;
import com.quarero.lib.apkupgrade.utils.okhttp.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCheck {

    public interface UpgradeCheckListener {
        void onSuccess(CheckAppUpgrade upgradeInfo);

        void onFailure(String state, String msg);
    }

    public static void checkUpgrade(Context context, String url, final UpgradeCheckListener listener) {
        Map<String, String> params = new HashMap<>();
        // Falls back to "0" when no value has been stored under "spec" in "APK_SPEC_SP".
        params.put("specVersion", context.getSharedPreferences("APK_SPEC_SP", Context.MODE_PRIVATE).getString("spec", "0"));
        params.put("apkStatus", TimaConfig.internal() ? "1" : "2");

        Log.d("UpgradeCheck", "url: " + url + " params: " + params.toString());
        OkHttp.get(context, url, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d("UpgradeCheck", "onResponse response: " + response);
                parseResponse(response, listener);
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d("UpgradeCheck", "onFailure state:" + state + " msg:" + msg);

                // Transport failures are reported with state "-1", keeping OkHttp's message.
                listener.onFailure("-1", msg);
            }
        });
    }

    private static void parseResponse(String response, UpgradeCheckListener listener) {
        try {
            CheckAppUpgrade info = new GsonBuilder().create().fromJson(response, CheckAppUpgrade.class);

            // A false returnSuccess passes the server's error code and message through. A null
            // result from Gson throws here and is reported as "-2" below, as is any exception
            // thrown inside listener.onSuccess.
            if (info.returnSuccess) {
                listener.onSuccess(info);
            } else {
                listener.onFailure(info.returnErrCode, info.returnErrMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            listener.onFailure("-2", "response parse JSONException.");
        }
    }
}
