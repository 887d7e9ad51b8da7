package com.sina.weibo.sdk.api.a;

/**
 * Stand-in for the Weibo share SDK's response (obfuscated names as called): b is the result,
 * 0 shared, 1 cancelled, 2 failed.
 */
public class c_2 {
    public int b;
}
