/*
 * Asks the upgrade server whether a newer APK exists and reports the outcome through
 * UpgradeCheckListener. checkUpgrade sends a GET request carrying the spec version and an APK
 * status flag. The raw response is passed to handleResponse, which parses it with Gson into
 * CheckAppUpgrade and calls onSuccess or onFailure depending on returnSuccess. Failure codes
 * separate the causes: "-1" for a transport failure, "-2" for a parse or runtime error, and
 * otherwise the server's own returnErrCode.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkCallback;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCheck
{
    private static final String TAG = "UpgradeCheck";

    public interface UpgradeCheckListener
    {
        void onSuccess(CheckAppUpgrade data);

        void onFailure(String errCode, String errMsg);
    }

    /**
     * Public entry point, so a response fetched by some other path is parsed and reported the same
     * way as one from checkUpgrade.
     */
    public static void handleResponse(String json,UpgradeCheckListener listener)
    {
        parseResponse(json,listener);
    }

    private static void parseResponse(String json ,UpgradeCheckListener listener)
    {
        try
        {
            CheckAppUpgrade result;
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Gson returns null for null input, so the returnSuccess read below then throws and
            // the catch reports "-2".
            result = gson.fromJson(json, CheckAppUpgrade.class);

            if (result.returnSuccess)
            {
                listener.onSuccess(result);
            } else
            {
                listener.onFailure(result.returnErrCode, result.returnErrMsg);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            listener.onFailure("-2", "response parse JSONException.");
        }
    }

    public static void checkUpgrade(Context context, String url, final UpgradeCheckListener listener)
    {

        Map<String, String> params = new HashMap<>();
        params.put("specVersion",SpecKit.getSpec());
        // "1" when TimaConfig.internal() is true, otherwise "2".
        params.put("apkStatus", TimaConfig.internal() ? "1" : "2");

        LogUtils.d(TAG, "url: " + url + " params: " + params.toString());
        OkHttp.get(context, url, params, new OkCallback()
        {
            @Override
            public void onFailure(String state, String msg)
            {
                LogUtils.d(TAG, "onFailure state:" + state + " msg:" + msg);
                // The transport state is only logged; the listener always receives "-1" here.
                listener.onFailure("-1", msg);
            }

            @Override
            public void onResponse(String response)
            {
                LogUtils.d(TAG, "onResponse response: " + response);
                handleResponse(response,listener);
            }
        });
    }


}
