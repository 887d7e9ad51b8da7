/*
 * Moves a logged-in user's profile from the old "CarNet" preferences file to the new store, once
 * per install. startTransition reads a boolean flag through PreferencesUtils. Only when the flag
 * is not set does it run saveUerInfoAndCleanCahe, which reads the old fields into a UserInfo,
 * copies them into a User, and writes that User as JSON under "USER_KEY" in the "USER" preferences
 * file. It then clears the old file, and startTransition sets the flag last.
 */
package com.quarero.carnet.m.main.transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.upgrade.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class AppTransition {
    private Context mContext;
    private PackageManager packageManager;
    private List<PluginMapping> allPluginMappings;
    private List<PluginMapping> newPluginMappings;

    /**
     * Preference key for the flag that marks the migration as done.
     */
    public final String IS_TRANSLATED = "IS_TRANSLATED";

    public AppTransition(Context context) {
        this.mContext = context;
        packageManager = context.getPackageManager();
        allPluginMappings = new ArrayList<PluginMapping>();
        newPluginMappings = new ArrayList<PluginMapping>();

    }

    public void startTransition(){
        // This local variable hides the field of the same name, so this.IS_TRANSLATED is used
        // below to get the key string.
        boolean IS_TRANSLATED = PreferencesUtils.getBoolean(mContext,
                this.IS_TRANSLATED, false);
        if (!IS_TRANSLATED) {
            saveUerInfoAndCleanCahe();
            // The flag is set only after the migration returns, so an exception during the
            // migration leaves it unset and the next call tries again.
            PreferencesUtils.putBoolean(mContext, this.IS_TRANSLATED, true);
        }
    }

    // 保存用户信息，并清楚缓存。
    public void saveUerInfoAndCleanCahe(){
        // The old file must be read before deleteSP clears it, or there would be nothing left to
        // move.
        UserInfo userInfo = loadOldUserInfo("CarNet");
        saveNewUserInfo(userInfo);
        // The old file is cleared even when loadOldUserInfo returned null, so a file without a
        // token is still emptied.
        deleteSP("CarNet");
    }

    @SuppressWarnings("static-access")
    private UserInfo loadOldUserInfo(String nameOfSharedPrefrence) {
        UserInfo userInfo = new UserInfo();
        SharedPreferences sp;
        sp = mContext.getSharedPreferences(nameOfSharedPrefrence,
                mContext.MODE_PRIVATE);
        userInfo.gender = sp.getString(UserEnum.GENDER.toString(), null);
        userInfo.introduction = sp.getString(UserEnum.INTRODUCTION.toString(),
                null);
        userInfo.logoUrl = sp.getString(UserEnum.LOGO_URL.toString(), null);
        userInfo.nickName = sp.getString(UserEnum.USER_NICK_NAME.toString(),
                null);
        userInfo.realName = sp.getString(UserEnum.REAL_NAME.toString(), null);
        // A missing id becomes -1.
        userInfo.userId = sp.getInt(UserEnum.USER_ID.toString(), -1);
        userInfo.userName = sp.getString(UserEnum.USER_NAME.toString(), null);
        userInfo.userToken = sp.getString(UserEnum.USER_TOKEN.toString(), null);
        // Without a token the user counts as not logged in, and null tells saveNewUserInfo to
        // write nothing.
        if (TextUtils.isEmpty(userInfo.userToken)) {
            return null;
        }
        return userInfo;
    }

    @SuppressLint("ApplySharedPref")
    private void saveNewUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            User user = new User();
            user.gender = userInfo.gender;
            user.introduction = userInfo.introduction;
            user.logoUrl = userInfo.logoUrl;
            user.nickName = userInfo.nickName;
            user.realName = userInfo.realName;
            // The int id is widened to User's long field.
            user.userId = userInfo.userId;
            user.userName = userInfo.userName;
            user.userToken = userInfo.userToken;

            Gson gson = new GsonBuilder().create();
            // Gson uses User's field names as the JSON keys, so renaming a field changes the
            // stored format.
            String jsonUser = gson.toJson(user);
            SharedPreferences spUser = mContext.getSharedPreferences("USER",
                    mContext.MODE_PRIVATE);
            spUser.edit().putString("USER_KEY", jsonUser).apply();
        }
    }

    private void deleteSP(String nameOfSp) {
        SharedPreferences share = mContext.getSharedPreferences(
                nameOfSp, mContext.MODE_PRIVATE);

        // apply() writes to disk asynchronously, so the calling thread is not blocked.
        share.edit().clear().apply();
    }

}
