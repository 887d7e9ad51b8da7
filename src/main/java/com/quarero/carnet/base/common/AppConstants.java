/*
 * Exposes AppConfig.ROOT_PATH under a second name, fixed at class load.
 */
package com.quarero.carnet.base.common;

import com.quarero.carnet.base.config.AppConfig;

/**
 * The oldest version's folder on external storage.
 */
public class AppConstants {
    public static final String rootDir = AppConfig.ROOT_PATH;
}
