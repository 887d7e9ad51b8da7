package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi Push's client (the SDK is not served): there is no push service here, so
 * the device never gets a registration id of its own.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static String getRegId(Context context) {
        return null;
    }
}
