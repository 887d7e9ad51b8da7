/*
 * Decides whether a screen profile needs uploading, posts it, and keeps two stored JSON copies in
 * the "carnet" SPUtils store: the last profile uploaded successfully and one waiting for a retry.
 * handleProfileFormVt parses the incoming JSON, adds the phone model and OS release, and uploads
 * only if the result differs from the last success. The public uploadProfile retries the waiting
 * copy if one exists. A successful post replaces the success copy and empties the waiting one; a
 * failed post stores the profile as waiting.
 */
package com.quarero.carnet.m.main.app.main.screenprofile;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkCallback;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenProfileUtil {
    private static String TAG = "ScreenProfileUtil";

    private static final String SP_NAME = "carnet";
    private static final String USB_PROFILE_UP_SUCCESS_KEY = "usb_profile_up_success";
    private static final String USB_PROFILE_WAITING_KEY = "usb_profile_waiting";
    private static final String cmd = "/tcn-mg/m/telematics/mg/forScreenCollect";

    public static void handleProfileFormVt(Context context, String spString) {
        Log.d(TAG, "handleProfileFormVt response: " + spString);
        ScreenProfileInfo profileInfo = ScreenProfileInfo.fromJson(spString);
        if (profileInfo == null) {
            Log.d(TAG, "handleProfileFormVt profileInfo is null");
            return;
        }
        // These are filled in before the comparison, so a change of phone or OS release alone is
        // enough to trigger an upload.
        profileInfo.setMModel(Build.MODEL);
        profileInfo.setMSysVersion(Build.VERSION.RELEASE);
        String spSuccessInfo = SPUtils.getInstance(SP_NAME).getString(USB_PROFILE_UP_SUCCESS_KEY);

        //判断与上一次上传成功的是否相同
        if (TextUtils.isEmpty(spSuccessInfo)) {
            uploadProfile(context, profileInfo);
        } else {
            // If the stored copy fails to parse, a blank profile comes back, which differs from
            // any filled-in profile and so leads to an upload.
            ScreenProfileInfo upLoadSuccessInfo = ScreenProfileInfo.fromJson(spSuccessInfo);
            if(!profileInfo.equals(upLoadSuccessInfo)) {
                uploadProfile(context, profileInfo);
            }
        }
    }

    public static void uploadProfile(Context context) {
        // An empty string here means nothing is pending, because a successful upload writes "" to
        // this key.
        String spString = SPUtils.getInstance(SP_NAME).getString(USB_PROFILE_WAITING_KEY);
        Log.d(TAG, "uploadProfile spString: " + spString);
        if (!TextUtils.isEmpty(spString)) {
            ScreenProfileInfo profileInfo = ScreenProfileInfo.fromJson(spString);
            uploadProfile(context, profileInfo);
        }
    }

    private static void uploadProfile(Context context, final ScreenProfileInfo profileInfo) {
        if (profileInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // In org.json, put with a null value removes the key, so profile fields that are
                // not set are left out of the body instead of sent as null.
                jsonObject.put("v_icChip", profileInfo.getIcChip());
                jsonObject.put("v_solutionProvider", profileInfo.getSolutionProvider());
                jsonObject.put("v_maufacturer", profileInfo.getManufacture());
                jsonObject.put("v_systemVersion", profileInfo.getVtSystemInfo());
                jsonObject.put("v_appVersion", profileInfo.getVtAppVersion());
                jsonObject.put("v_onlinkMode", profileInfo.getLinkMode());
                jsonObject.put("m_brandModel", profileInfo.getMModel());
                jsonObject.put("m_systemVersion", profileInfo.getMSysVersion());
                jsonObject.put("result", profileInfo.getResult());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is the configured MG host followed by the fixed cmd path.
            String url = TimaConfig.hosts().HOST_DOMAIN_MG + cmd;
            Log.d(TAG, "uploadProfile url: " + url + " json: " + jsonObject.toString());
            OkHttp.doPost(context, url, jsonObject.toString(), null, new OkCallback() {
                @Override
                public void onResponse(String response) {
                    //上传成功
                    Log.d(TAG, "uploadProfile onResponse response:" + response);
                    // Any onResponse counts as success; the body is only logged, and the profile
                    // becomes the baseline for later comparisons.
                    SPUtils.getInstance(SP_NAME).put(USB_PROFILE_UP_SUCCESS_KEY, profileInfo.toJson());
                    SPUtils.getInstance(SP_NAME).put(USB_PROFILE_WAITING_KEY, "");
                }

                @Override
                public void onFailure(String state, String msg) {
                    //上传失败
                    Log.e(TAG, "uploadProfile onFailure state:" + state + " msg:" + msg);
                    // The failed profile overwrites any earlier waiting one, so only the latest is
                    // retried.
                    SPUtils.getInstance(SP_NAME).put(USB_PROFILE_WAITING_KEY, profileInfo.toJson());
                }
            });
        }
    }
}
