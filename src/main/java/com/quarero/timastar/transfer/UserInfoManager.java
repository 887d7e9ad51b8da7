/*
 * Reads the token and nick name from the TransferManager singleton on every call, so each answer
 * reflects that manager's current user and its stop state. Nothing is cached here.
 */
package com.quarero.timastar.transfer;

import com.quarero.timastar.transfer.bean.UserInfo;

/**
 * Reads the signed-in user that TransferManager holds; null fields when nobody is signed in.
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public String getUserToken() {
        UserInfo info = TransferManager.getInstance().getUserInfo();
        return info == null ? null : info.getUserToken();
    }

    public String getNickName() {
        UserInfo info = TransferManager.getInstance().getUserInfo();
        return info == null ? null : info.getNickName();
    }
}
