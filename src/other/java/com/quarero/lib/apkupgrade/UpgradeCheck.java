/*
 * Sends a GET request with specVersion and apkStatus to the given url. Every outcome becomes a
 * listener call: onSuccess with the parsed bean when returnSuccess is true, otherwise onFailure
 * with the server's error code and message. A transport failure is reported as "-1" and a parse
 * failure as "-2".
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.okhttp.OkCallback;
import com.quarero.lib.apkupgrade.utils.okhttp.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCheck {

    private final static String logTag = "UpgradeCheck";

    public interface UpgradeCheckListener {
        void onSuccess(CheckAppUpgrade data);

        void onFailure(String state, String msg);
    }

    public static void checkUpgrade(Context context, String url, final UpgradeCheckListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("specVersion", SpecKit.getSpec());
        // apkStatus is "1" for an internal build and "2" otherwise.
        params.put("apkStatus", TimaConfig.internal() ? "1" : "2");

        Log.d(logTag, "url: " + url + " params: " + params.toString());

        OkHttp.get(context, url, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "onResponse response: " + response);
                parseResponse(response, listener);
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(logTag, "onFailure state:" + state + " msg:" + msg);
                // The transport state is only logged; callers receive "-1" plus the message.
                listener.onFailure("-1", msg);
            }
        });
    }

    /**
     * Gson yields null for an empty body, so upgrade.returnSuccess throws and the catch reports
     * "-2", the same as for malformed JSON.
     */
    private static void parseResponse(String response, UpgradeCheckListener listener) {
        try {
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            CheckAppUpgrade upgrade = gson.fromJson(response, CheckAppUpgrade.class);
            if (upgrade.returnSuccess) {
                listener.onSuccess(upgrade);
            } else {
                listener.onFailure(upgrade.returnErrCode, upgrade.returnErrMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure("-2", "response parse JSONException.");
        }
    }
}
