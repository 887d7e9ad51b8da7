/*
 * ROOTDIR is the carnet folder on external storage, with a trailing slash.
 */
package com.quarero.carnet.m.main.upgrade;

import android.os.Environment;

public class Constant {
    public static final String ROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/";
}
