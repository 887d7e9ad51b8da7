package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji;

/**
 * Auto-generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji";
  public static final String BUILD_TYPE = "release";

  /**
   * The specified library is used as a library module.
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji";

  public static final String DEVICE_IP = "192.72.1.1";

  public static final Boolean ENABLE_4G = false;

  public static final Boolean ENABLE_NET_BRIDGE = true;
}
