package com.quarero.app.dr.novatek_jxw_4g;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APP_ID = "com.quarero.app.dr.novatek_jxw_4g";
    public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.novatek_jxw_4g";
    public static final Boolean ENABLE_4G = Boolean.valueOf("false");
    public static final Boolean ENABLE_NET_BRIDGE = ENABLE_4G;

    public static final String DEVICE_IP = "192.168.1.254";
    public static final String SUPPORT_SCREEN = "1089";
    public static final String ENABLE_CHANGE_SIM = "1089";

}
