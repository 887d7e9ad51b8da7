/*
 * Places phone calls through an ACTION_CALL intent and reads quick-dial entries, saved as
 * "name:::number" under call_set_key plus a slot index in the "carnet" preferences.
 */
package com.quarero.app.vt.plugin.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarero.carnet.m.main.kit.SPUtils;

public class PhoneManager {
  public interface QuickPhoneGetListener{
        void onGet(String name, String num);
    }

    private static final String PREFS_NAME = "carnet";
    private static final String CALL_SET_KEY = "call_set_key";

    public static void callPhone(Context context, String phoneNum) {
        // ACTION_CALL dials directly; any exception from startActivity, such as a missing call
        // permission, is only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is called exactly once, with empty strings when the slot is unset or does not
     * split into exactly two parts. For example, index 2 reads key call_set_key2, and "Home:::123"
     * gives ("Home", "123").
     */
    public void getCallSet(int index, QuickPhoneGetListener listener) {
        String call_set = SPUtils.getInstance(PREFS_NAME).getString(CALL_SET_KEY + index);
        if (!TextUtils.isEmpty(call_set)) {
            String[] numArr = call_set.split(":::");
            if (numArr.length == 2) {
                listener.onGet(numArr[0], numArr[1]);
            } else {
                listener.onGet("", "");
            }
        } else {
            listener.onGet("", "");
        }
    }
}
