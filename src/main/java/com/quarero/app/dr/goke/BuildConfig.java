package com.quarero.app.dr.goke;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.goke";

    public static final Boolean ENABLE_4G = false; //4G模块

    public static final Boolean ENABLE_NET_BRIDGE = true; //路由桥接模式

    public static final String DEVICE_IP = "192.168.63.9"; //行车记录仪设备IP

    public static final String APP_ID = "com.quarero.app.dr.goke";
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

}
