package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's message (obfuscated names as called): its text and image.
 */
public class a_2 {
    public TextObject a;
    public ImageObject b;
}
