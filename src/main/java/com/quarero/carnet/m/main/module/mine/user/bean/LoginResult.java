/*
 * Holds the login response that JsonHelper fills from JSON by field name; ActivityLogin reads
 * statusCode and message, and the nested user's userId, realName and gender.
 */
package com.quarero.carnet.m.main.module.mine.user.bean;

public class LoginResult {
    public String statusCode;
    public String message;
    public MobileBusinessData mobileBusinessData;

    public class MobileBusinessData {
        public String phoneNumber;
        public String verificationCode;
        public User user;
    }

    public class User {
        public int userId;
        public String realName;
        public String userName;
        public String gender;
        public String password;
        public String nickName;
        public String status;
        public String type;
    }


    public String result;
}
