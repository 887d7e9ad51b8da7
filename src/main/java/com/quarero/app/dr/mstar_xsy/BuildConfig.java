package com.quarero.app.dr.mstar_xsy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APP_ID = "com.quarero.app.dr.mstar_xsy";
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.mstar_xsy";
  public static final String BUILD_TYPE = "release";
  public static final Boolean ENABLE_4G = Boolean.parseBoolean("false");
  public static final String DEVICE_IP = "192.72.1.1";
  public static final Boolean ENABLE_NET_BRIDGE = Boolean.parseBoolean("true");
}
