/*
 * Holds storage paths and server addresses as static helpers. The addresses are read from
 * TimaConfig's hosts on every call, so they always follow what TimaConfig returns at that moment.
 */
package com.quarero.carnet.base.config;

import android.os.Environment;

import com.quarero.carnet.m.main.kit.TimaConfig;

/**
 * Where the oldest version keeps its files, and its server addresses (from kit.TimaConfig).
 */
public class AppConfig {
    /**
     * Evaluated once when the class loads; the trailing slash lets callers append names, as
     * UpgradePresenter does with "upgrade/".
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/";
    /**
     * The same string as ROOT_PATH under a second name.
     */
    public static final String basePath = ROOT_PATH;

    public static class ServerUrls {
        /** The main server's address followed by path. */
        public static String getBaseUrl(String path) {
            return TimaConfig.hosts().HOST_DOMAIN_MG + "/" + path;
        }
    }

    public static class ParamsBuilder {
        /** The page that tells of server maintenance. */
        public static String getMaintainUrl() {
            return TimaConfig.hosts().HOST_HTML + "/maintain.html";
        }
    }
}
