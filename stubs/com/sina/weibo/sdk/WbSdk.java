package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo sign-in SDK, a sign-in service that isn't rebuilt: setup keeps nothing.
 */
public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
    }
}
