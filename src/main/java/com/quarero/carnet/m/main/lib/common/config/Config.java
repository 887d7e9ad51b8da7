/*
 * Builds the app's storage root once, at class load, from external storage.
 */
package com.quarero.carnet.m.main.lib.common.config;

import android.os.Environment;

/**
 * Where the app keeps its files (dash-cam media, caches, logs), as upgrade.Constant names it.
 */
public class Config {
    /**
     * Ends with a slash, so callers append plain names without a leading one.
     */
    public static final String ROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/";
}
