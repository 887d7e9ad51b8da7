/*
 * Places phone calls and reads per-type call settings kept in the "carnet" SPUtils store.
 */
package com.quarero.app.vt.plugin.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarero.carnet.m.main.kit.SPUtils;

public class CallHelper {

    public static void dial(Context context, String phoneNumber) {
        try {
            // ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
            // permission; a failure such as a missing permission is printed and swallowed, so
            // callers get no signal.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnCallSettingListener {
        void onCallSetting(String number, String label);
    }

    public void loadCallSetting(int type, OnCallSettingListener listener) {
        String callSetStr = SPUtils.getInstance("carnet").getString("call_set_key" + type);
        if (!TextUtils.isEmpty(callSetStr)) {
            // Stored as "number:::label"; anything that doesn't split into exactly two parts
            // reports empty strings, e.g. "123:::" splits to ["123"] because trailing empty parts
            // are dropped.
            String[] params = callSetStr.split(":::");
            if (params.length == 2) {
                listener.onCallSetting(params[0], params[1]);
            } else {
                listener.onCallSetting("", "");
            }
        } else {
            listener.onCallSetting("", "");
        }
    }
}
