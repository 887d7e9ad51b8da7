package com.quarero.app.dr.grain;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.grain";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final Boolean ENABLE_4G = false;
  public static final Boolean ENABLE_NET_BRIDGE = true;
  public static final String DEVICE_IP = "192.168.201.1";
  public static final String APP_ID = "com.quarero.app.dr.grain";
}
