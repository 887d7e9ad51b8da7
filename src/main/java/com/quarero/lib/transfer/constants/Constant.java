/*
 * Holds shared keys, intent action names and a log folder path for passing messages, with the path
 * worked out once when the class loads.
 */
package com.quarero.lib.transfer.constants;

import android.os.Environment;

public class Constant {

    public static final String RECEIVE_MESSAGE_ACTION = "com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION";
    public static final String RECEIVE_MESSAGE_RESPONSE_ACTION = "com.quarero.carnet.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION";
    public static final String FILEPATH = "file_path";
    public static final String HEAD = "head";
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";
    public static final String KEY = "key";
    /**
     * Set at class load, so it keeps the storage root of that moment; the trailing slash lets a
     * file name be appended directly.
     */
    public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/vt/logs/";
}
