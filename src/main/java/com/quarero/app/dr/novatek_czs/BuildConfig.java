package com.quarero.app.dr.novatek_czs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "com.quarero.app.dr.novatek_czs";
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.novatek_czs";
  public static final String BUILD_TYPE = "release";
  public static final String DEVICE_IP = "192.168.1.254";
  public static final Boolean ENABLE_4G = false;
  public static final Boolean ENABLE_NET_BRIDGE = true;
}
