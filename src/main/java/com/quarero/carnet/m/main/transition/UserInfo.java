/*
 * Old-format user record filled from CarNet preferences; userId is an int and is -1 when absent.
 */
package com.quarero.carnet.m.main.transition;

public class UserInfo {
    public String userName;
    public String userToken;
    public int userId;
    public String nickName;
    public String realName;
    public String logoUrl;
    public String gender;
    public String introduction;
}
