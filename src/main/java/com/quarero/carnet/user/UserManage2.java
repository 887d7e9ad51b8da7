/*
 * Process-wide holder of a User, stored as Gson JSON under one key in the "USER2" preference file.
 * The constructor loads it once, getUser and getUserIntroduction read the copy in memory, and
 * saveUser replaces that copy and persists it.
 */
package com.quarero.carnet.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarero.carnet.m.main.kit.SPUtils;

/**
 * The forum's view of the user (nickname and introduction from the mine-info reply), kept apart
 * from UserManage's login record in its own preference file.
 */
public class UserManage2 {
    private static UserManage2 instance;
    private final SPUtils spUtils = SPUtils.getInstance("USER2");
    private final String userKeyName = "USER_KEY";
    private final Gson gson = new Gson();
    private User user;

    public static UserManage2 getInstance() {
        if (instance == null) {
            instance = new UserManage2();
        }
        return instance;
    }

    private UserManage2() {
        String userStr = spUtils.getString(userKeyName);
        // With nothing stored it starts from an empty User, so getUserIntroduction has an object
        // to read.
        user = TextUtils.isEmpty(userStr) ? new User() : gson.fromJson(userStr, User.class);
    }

    public User getUser() {
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        // Writes the JSON right away, so the constructor restores this user on the next launch.
        spUtils.put(userKeyName, gson.toJson(user));
    }

    public String getUserIntroduction() {
        return user.introduction;
    }
}
