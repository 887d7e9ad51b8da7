package com.quarero.app.dr.hisilicon_sjd_mkd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.hisilicon_sjd_mkd";
    public static final String BUILD_TYPE = "release";
    public static final Boolean ENABLE_4G = Boolean.FALSE;
    public static final Boolean ENABLE_NET_BRIDGE = Boolean.TRUE;
    public static final String APP_ID = "com.quarero.app.dr.hisilicon_sjd_mkd";
    public static final String DEVICE_IP = "192.168.11.1";
}
