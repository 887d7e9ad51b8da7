package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.a_2;

/**
 * Stand-in for the Weibo share SDK's share request (obfuscated names as called): a is the
 * transaction, b the message.
 */
public class g {
    public String a;
    public a_2 b;
}
