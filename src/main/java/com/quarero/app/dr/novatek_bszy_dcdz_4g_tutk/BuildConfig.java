package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk";
    public static final String BUILD_TYPE = "release";
    public static final Boolean ENABLE_4G = true;
    public static final Boolean ENABLE_NET_BRIDGE = false;
    public static final String APP_ID = "com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk";
    public static final String DEVICE_IP = "192.168.1.254";
    public static final String ENABLE_CHANGE_SIM = "1098";
    public static final String SUPPORT_SCREEN = "1098";
}
