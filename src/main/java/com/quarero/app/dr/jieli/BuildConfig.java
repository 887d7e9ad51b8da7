package com.quarero.app.dr.jieli;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.jieli";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID = "com.quarero.app.dr.jieli";
  public static final Boolean ENABLE_4G = Boolean.parseBoolean("false");
  public static final String DEVICE_IP = "192.168.1.1";

  public static final Boolean ENABLE_NET_BRIDGE = Boolean.parseBoolean("true");
}
