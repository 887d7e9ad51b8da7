package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's text object (the SDK is not served; its classes carry
 * obfuscated names, kept as the share screen calls them): g is the text.
 */
public class TextObject {
    public String g;
}
