/*
 * Numeric command codes that DeviceApi writes into the msg_id field of each JSON request to the
 * dash cam. Settings reads and writes, sessions, viewfinder, recording, photos, files and Wi-Fi
 * each get their own code.
 */
package com.quarero.app.dr.ambarella_qx.device;

public class CusCommand {
    /**
     * Used for every settings write, paired with a type key and a param value.
     */
    public static final int CMD_SET_SETTING = 2;
    public static final int CMD_GET_SETTING = 1;
    public static final int CMD_GET_ALLSETTING = 3;
    public static final int CMD_FORMAT = 4;
    public static final int CMD_SDCARD_SIZE = 5;
    public static final int CMD_NOTIFICATION = 7;
    public static final int CMD_GET_SETTING_ITEMS = 9;
    public static final int CMD_GET_DEVICEINFO = 11;
    public static final int CMD_START_SESSION = 257;
    public static final int CMD_STOP_SESSION = 258;
    public static final int CMD_RESET_VF = 259;
    public static final int CMD_STOP_VF = 260;
    public static final int CMD_START_RECORD = 513;
    public static final int CMD_STOP_RECORD = 514;
    public static final int CMD_TAKE_PICTURE = 769;
    public static final int CMD_DEL_FILE = 1281;
    public static final int CMD_LS_FILE = 1282;
    public static final int CMD_WIFI_RESTART = 1537;
    public static final int CMD_SET_WIFI = 1538;
    public static final int CMD_SESSION_LOST = 1793;
}
