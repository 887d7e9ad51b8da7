package com.elranex.analytices.core;

import java.util.HashMap;

/**
 * Stand-in for the analytics SDK's settings (an outside library whose core can't be had): the
 * values Conf starts from and applies.
 */
public class ConfigDefaults {
    public static String userAgent;
    public static boolean autoPageAction;
    public static boolean verifyHost = true;
    public static String server;
    public static String appid;
    public static String security;
    public static String dataSource;
    public static String installChannel;
    public static boolean enableLog;
    public static boolean enableSDCard;
    public static int fileMaxLines = 1000;
    public static int flushMaxLines = 10;
    public static int uploadInterval = 60;
    public static HashMap<String, String> pageCodeMap = new HashMap<>();
    public static byte[] crtBytes;
}
