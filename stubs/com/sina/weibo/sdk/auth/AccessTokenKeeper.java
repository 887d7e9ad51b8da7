package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo sign-in SDK: the token kept from an earlier sign-in. The stand-in never
 * grants one, so there is none kept.
 */
public class AccessTokenKeeper {

    public static Oauth2AccessToken readAccessToken(Context context) {
        return new Oauth2AccessToken();
    }
}
