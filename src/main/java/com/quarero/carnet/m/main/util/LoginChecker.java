/*
 * Reads the token stored under USER_TOKEN's name through PreferenceHelper. TextUtils.isEmpty
 * treats null and "" alike, so a cleared token and one never set both mean signed out.
 */
package com.quarero.carnet.m.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;

/**
 * Whether a forum user is signed in: the user token kept in PreferenceHelper.
 */
public class LoginChecker {
    public static String getUserToken(Context context) {
        return PreferenceHelper.getInstance(context).getString(UserPrefKey.USER_TOKEN.toString());
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getUserToken(context));
    }
}
