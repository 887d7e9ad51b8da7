/*
 * Builds relative query strings for the device's Config.cgi endpoint. Every public builder funnels
 * into the five-argument build, which starts with "cgi-bin/Config.cgi?action=<action>" and appends
 * a property or value parameter for each non-null argument. The constants give callers action
 * names, storage and mode codes, and file and camera type numbers.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

import java.text.SimpleDateFormat;

public class DeviceRequest {
    public static final String CGI_URL = "cgi-bin/Config.cgi?";

    public static final String ACTION = "action=";
    public static final String ACTION_GET = "get";
    public static final String ACTION_SET = "set";
    public static final String ACTION_DEL = "del";
    public static final String ACTION_DIR = "dir";
    public static final String ACTION_REAR_DIR = "reardir";
    public static final String ACTION_TRD_DIR = "trddir";
    public static final String STORAGE = "storage=";

    public static final String PROPERTY = "property=";
    public static final String VALUE = "value=";

    public static final String MODE_PHOTO = "0";
    public static final String MODE_MOVIE = "1";
    public static final String MODE_PLAYBACK = "2";


    public static final int FILE_TYPE_ALL = -1;
    public static final int FILE_TYPE_GENERAL = 0;
    public static final int FILE_TYPE_EVENT = 1;
    public static final int FILE_TYPE_PARK = 2;
    public static final int FILE_TYPE_PICTURE = 3;

    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_REAR = 1;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static String buildGet(String property) {
        return build(ACTION_GET, property, null);
    }

    public static String buildGet(String property, String storage) {
        return build(ACTION_GET, property, storage);
    }

    /**
     * The storage arguments are sent as value= parameters, not as storage=, because build has only
     * property and value slots.
     */
    public static String buildGet(String property1, String storage1, String property2, String storage2) {
        return build(ACTION_GET, property1, storage1, property2, storage2);
    }

    /**
     * The file path goes in the property slot and no value is added, giving
     * "cgi-bin/Config.cgi?action=del&property=<path>".
     */
    public static String buildDel(String filePath) {
        return build(ACTION_DEL, filePath, null, null, null);
    }

    public static String buildSet(String property, String value) {
        return build(ACTION_SET, property, value);
    }

    public static String buildSet(String property1, String value1, String property2, String value2) {
        return build(ACTION_SET, property1, value1, property2, value2);
    }

    public static String build(String action, String key1, String value1) {
        return build(action, key1, value1, null, null);
    }

    /**
     * Each argument is added only when it is non-null, always in the order key1, value1, key2,
     * value2, so a null key with a non-null value still adds a lone value= pair. For example,
     * build("set", "Video", "Capture", null, null) returns
     * "cgi-bin/Config.cgi?action=set&property=Video&value=Capture". No scheme or host is added, so
     * the caller supplies the base address.
     */
    public static String build(String action, String key1, String value1, String key2, String value2) {
        StringBuilder builder = new StringBuilder(CGI_URL);

        builder.append(ACTION).append(action);

        if (key1 != null) builder.append('&').append(PROPERTY).append(key1);
        if (value1 != null) builder.append('&').append(VALUE).append(value1);

        if (key2 != null) builder.append('&').append(PROPERTY).append(key2);
        if (value2 != null) builder.append('&').append(VALUE).append(value2);

        return builder.toString();
    }
}
