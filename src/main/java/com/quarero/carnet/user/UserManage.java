/*
 * Keeps one in-memory copy of the signed-in User and their UserVipInfo, and mirrors each to the
 * "USER" preferences file as Gson JSON. init must run first: it creates gson and spUtils, which
 * saveUser, saveUserVipInfo and clearUser use. A user counts as logged in when a User with a
 * non-null token is held. VIP rights are the keys of every map in the VIP info's rightList, merged
 * into one map. Saving or clearing VIP data sends USER_VIP_UPDATE_ACTION as a local broadcast, and
 * the login and right checks open a Small route when they fail.
 */
package com.quarero.carnet.user;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.qiangyou.QyManager;

import java.util.HashMap;

import com.quarero.carnet.m.main.fake.Small;

public class UserManage {
    /**
     * Created lazily by getInstance and holds no data until init has run.
     */
    private static UserManage instance;
    private final String spFileName = "USER";

    /**
     * Action of the in-app broadcast sent by onVIPUpdate, so pages can register for it and
     * refresh.
     */
    public static final String USER_VIP_UPDATE_ACTION = "com.quarero.carnet.user.USER_VIP_UPDATE_ACTION";


    /**
     * Keys inside the "USER" file that hold the User JSON and the UserVipInfo JSON.
     */
    private final String userKeyName = "USER_KEY";
    private final String userVipKeyName = "USER_VIP_KEY";

    //用户认证信息
    private User user;
    //用户VIP信息（当前VIP生效信息，权益列表）
    private UserVipInfo userVipInfo;

    /**
     * Stays null until init, so the save and clear methods fail with a NullPointerException if
     * they run earlier.
     */
    Gson gson;

    //SP扩展类
    SPUtils spUtils;


    /**
     * Only makes the object; the cached user is loaded later, by init.
     */
    public static UserManage getInstance() {
        if (instance == null) {
            instance = new UserManage();
        }
        return instance;
    }

    /**
     * 初始化 获取缓存的用户信息
     */
    public void init() {
        gson = new GsonBuilder().create();
        spUtils = SPUtils.getInstance(spFileName);
        String userStr = spUtils.getString(userKeyName);
        // With no stored user, both fields are reset, so a VIP entry is ignored unless a user
        // entry is also present.
        if (TextUtils.isEmpty(userStr)) {
            user = null;
            userVipInfo = null;
        } else {
            User user = gson.fromJson(userStr, User.class);
            this.user = user;
            // A missing VIP entry leaves userVipInfo unchanged, which is null on the first init.
            String userVipStr = spUtils.getString(userVipKeyName);
            if (!TextUtils.isEmpty(userVipStr)) {
                UserVipInfo userVipInfo = gson.fromJson(userVipStr, UserVipInfo.class);
                this.userVipInfo = userVipInfo;
            }
        }
    }

    /**
     * 获取缓存的User信息对象
     *
     * @return User对象
     */
    public User getUser() {
        return user;
    }

    /**
     * 获取缓存的UserVipInfo信息对象
     *
     * @return UserVipInfo对象
     */
    public UserVipInfo getUserVipInfo() {
        return userVipInfo;
    }

    /**
     * 获取当前VIP信息对象
     *
     * @return VipInfo对象 可能为null
     */
    public UserVipInfo.VipInfo getVipInfo() {
        if (userVipInfo != null) {
            return userVipInfo.vipInfo;
        }
        return null;
    }

    /**
     * 获取权益功能列表
     *
     * @return 合并后的权益表，没有权益时为null
     */
    public HashMap<String, String> getRightList() {
        // Gives null rather than an empty map when there are no rights, so callers must check;
        // isVIP(String) does.
        HashMap<String, String> hashMap = null;
        if (userVipInfo != null && userVipInfo.vipRightInfo != null && userVipInfo.vipRightInfo.rightList != null && userVipInfo.vipRightInfo.rightList.size() > 0) {
            hashMap = new HashMap<>();
            // Later maps win on duplicate keys, e.g. [{skin:a},{skin:b,car_track:c}] merges to
            // {skin:b,car_track:c}; only the keys matter to isVIP(String).
            for (HashMap<String, String> hashMap1 : userVipInfo.vipRightInfo.rightList) {
                hashMap.putAll(hashMap1);
            }
        }
        return hashMap;
    }

    /**
     * 保存User信息
     *
     * @param user User对象
     */
    public void saveUser(User user) {
        this.user = user;
        String userStr = gson.toJson(user);
        spUtils.put(userKeyName, userStr);
    }

    /**
     * 保存UserVipInfo信息
     *
     * @param userVipInfo UserVipInfo对象
     */
    public void saveUserVipInfo(UserVipInfo userVipInfo) {
        // Memory and storage are both updated before the broadcast, so listeners read the new
        // state.
        this.userVipInfo = userVipInfo;
        String userStr = gson.toJson(userVipInfo);
        spUtils.put(userVipKeyName, userStr);
        onVIPUpdate();
    }

    /**
     * 获取用户登录状态
     *
     * @return true 显示已登录
     */
    public boolean isLogin() {
        // A User whose token is null still counts as logged out.
        return user != null && user.userToken != null;
    }

    /**
     * 已登录返回true，未登录则打开登录页面并返回false
     */
    public boolean isLoginCheckAndJump(Context context) {
        if (isLogin()) {
            return true;
        }
        // Returns false after opening the login route, so the caller can stop its own action.
        Small.openUri("login/main", context);
        return false;
    }

    /**
     * 当前用户的VIP昵称颜色和VIP图标
     */
    public void setVipTextColorAndIconShow(TextView nameView, View vipIconView) {
        // The icon depends on holding the RIGHT_VIP_ICON right, not only on isVIP(), and it is
        // never shown when logged out.
        setVipTextColorAndIconShow(isLogin() && isVIP(RIGHT_VIP_ICON), nameView, vipIconView);
    }

    /**
     * VIP昵称颜色和VIP图标，非VIP时恢复普通颜色并隐藏图标
     */
    public void setVipTextColorAndIconShow(boolean vip, TextView nameView, View vipIconView) {
        nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), vip ? R.color.vip_on_color : R.color.vip_off_color));
        vipIconView.setVisibility(vip ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取用户当前VIP状态 不论有没有过期
     *
     * @return true 显示用户是VIP
     */
    public boolean isVIP() {
        // Only checks that vipInfo is present; startTime and endTime are not compared with the
        // clock, so an expired VIP still counts.
        return userVipInfo != null && userVipInfo.vipInfo != null;
    }


    /**
     * 获取用户是否有此权益
     *
     * @param str 需要判断的权益key
     * @return true 显示用户有
     */
    public boolean isVIP(String str) {
        HashMap<String, String> hashMap = getRightList();
        if (hashMap != null && str != null) {
            // Tests the key only; the stored value is ignored.
            return hashMap.containsKey(str);
        }
        return false;
    }

    /**
     * 判断用户是否有此权益，没有则打开VIP页面
     *
     * @param str 需要判断的权益key
     * @return true 显示用户有
     */
    public boolean checkVIP(Context context, String str) {
        if (!isVIP(str)) {//显示非订阅用户
            // The right key goes into the route's query; a null key fails isVIP, so it is sent as
            // the text "null".
            Small.openUri("main/vip?right=" + str, context);
            return false;
        }
        return true;
    }

    /**
     * 获取user的token
     *
     * @return 有值的情况下返回token
     */
    public String getUserToken() {
        if (user != null) {
            return user.userToken;
        }
        return null;
    }

    /**
     * 获取user的昵称
     *
     * @return 有值的情况下返回昵称
     * 会为null
     */
    public String getUserNickName() {
        if (user != null) {
            return user.nickName;
        }
        return null;
    }

    /**
     * 获取user的用户名
     * 有可能为null
     *
     * @return 有值的情况下返回用户名
     */
    public String getUserName() {
        if (user != null) {
            return user.userName;
        }
        return null;
    }


    /**
     * 获取user的logo
     *
     * @return 有值的情况下返回logo地址
     */
    public String getUserLogo() {
        if (user != null) {
            return user.logoUrl;
        }
        return null;
    }

    /**
     * 获取user的用户ID
     *
     * @return 未登录时返回0
     */
    public long getUserId() {
        // Returns 0 when no user is held.
        if (user != null) {
            return user.userId;
        }
        return 0;
    }

    /**
     * 清除本地保存的用户信息
     */
    public void clearUser() {
        user = null;
        userVipInfo = null;
        // Stores empty strings instead of removing the keys; init treats an empty string as no
        // data.
        spUtils.put(userKeyName, "");
        spUtils.put(userVipKeyName, "");
        QyManager.clearAllSavedTimes();
        // Sent last, after both the memory and storage copies are cleared.
        onVIPUpdate();
    }

    /*** VIP信息发生改变 发出广播 供有需要的页面监听刷新 */
    public void onVIPUpdate() {
        Intent intent = new Intent(USER_VIP_UPDATE_ACTION);
        // Uses ContextForever's context rather than a caller's, and the broadcast stays inside the
        // app process.
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

    /**
     * 修改用户头像
     */
    public void setUserLogo(String path) {
        // Needs a held user (logged in); with no user this throws a NullPointerException before
        // anything is saved.
        user.logoUrl = path;
        saveUser(user);
    }

    /**
     * 修改昵称
     */
    public void setNickname(String nickname) {
        user.nickName = nickname;
        saveUser(user);
    }

    /**
     * Changes only the name fields; vehicleBrandId and vehicleSeriesId are left as they were.
     */
    public void setBrandName(String brandName) {
        user.vehicleBrandName = brandName;
        saveUser(user);
    }

    public void setSeriesName(String seriesName) {
        user.vehicleSeriesName= seriesName;
        saveUser(user);
    }

    //功能权益 通用字段
    public static final String RIGHT_MULTIPLE_PLAYBACK = "multiple_playback";
    /**
     * Keys looked up in the merged right map; note that RIGHT_VIP_ICON's value is "sns_vip_icon".
     */
    public static final String RIGHT_CAR_TRACK = "car_track";
    public static final String RIGHT_SKIN = "skin";
    public static final String RIGHT_VIP_LINE = "vip_line";
    public static final String RIGHT_SERVICE_DISCOUNT = "service_discount";
    public static final String RIGHT_FRAME_PLAY = "frame_play";
    public static final String RIGHT_SNS_VIDEO_30S = "sns_video_30s";
    public static final String RIGHT_VIDEO_TO_GIF = "video_to_gif";
    public static final String RIGHT_VIP_ICON = "sns_vip_icon";

}
