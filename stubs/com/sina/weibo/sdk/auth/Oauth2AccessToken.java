package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo sign-in SDK: a granted token. The stand-in never grants one.
 */
public class Oauth2AccessToken {
    private String token;
    private String uid;

    public boolean isSessionValid() {
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
