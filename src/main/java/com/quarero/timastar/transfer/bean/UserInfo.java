/*
 * A plain mutable holder of three strings. TransferManager.updateUserInfo treats a null field as
 * "not given", so a null here means absent, and passing a null value through an update never
 * clears a field.
 */
package com.quarero.timastar.transfer.bean;

/**
 * The signed-in user as the transfer layer hands it on (name, token, nick name).
 */
public class UserInfo {
    private String userName;
    private String userToken;
    private String nickName;

    public String getUserName() {
        return userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
