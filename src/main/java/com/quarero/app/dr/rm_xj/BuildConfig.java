package com.quarero.app.dr.rm_xj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "com.quarero.app.dr.rm_xj";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.rm_xj";
  public static final Boolean ENABLE_4G = Boolean.valueOf(false);
  public static final String DEVICE_IP = "192.168.43.1";
  public static final Boolean ENABLE_NET_BRIDGE = ENABLE_4G;
}
