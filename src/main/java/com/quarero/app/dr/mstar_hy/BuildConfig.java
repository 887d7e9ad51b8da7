package com.quarero.app.dr.mstar_hy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APP_ID = "com.quarero.app.dr.mstar_hy";
    public static final String BUILD_TYPE = "release";

    public static final Boolean ENABLE_NET_BRIDGE = Boolean.parseBoolean("true"); // 是否开启网络桥接，主要是针对192.168.1.1
    public static final Boolean ENABLE_4G = Boolean.parseBoolean("false");   // 行车记录仪是否支持4G
    public static final String DEVICE_IP = "192.168.1.1"; // 行车记录仪IP default:192.168.1.1

    public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.mstar_hy";
}
