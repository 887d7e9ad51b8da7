/*
 * New-format user record that AppTransition writes as JSON; userId here is a long.
 */
package com.quarero.carnet.m.main.transition;

public class User {
    public String userName;
    public String userToken;
    public long userId;
    public String nickName;
    public String realName;
    public String logoUrl;
    public String gender;
    public String introduction;

}
