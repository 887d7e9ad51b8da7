package com.quarero.app.dr.novatek_bszy_rs_4g;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.novatek_bszy_rs_4g";
  public static final Boolean ENABLE_4G = Boolean.parseBoolean("true");

  public static final String APP_ID = "com.quarero.app.dr.novatek_bszy_rs_4g";
  public static final String ENABLE_CHANGE_SIM = "1081";

  public static final String BUILD_TYPE = "release";
  public static final String SUPPORT_SCREEN = "";

  public static final String DEVICE_IP = "192.168.1.254";
  public static final Boolean ENABLE_NET_BRIDGE = Boolean.parseBoolean("false");
}
