package com.quarero.app.dr.novatek_bszy_ppg.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

/**
 * Command ids for this device, plus the builder for the query strings that DeviceApi sends.
 */
public class DeviceRequest
        extends BaseDeviceRequest
{
    public static final int CMD_SWITCH_MODE = 3001; // Move to another mode
    public static final int CMD_SWITCH_CAMERA = 3028; // Switch camera
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002; // Command used to query supported commands
    
    public static final int CMD_HEART_BEAT = 3016; // Command used to send the heartbeat packet
    public static final int CMD_SET_WIFI_NAME = 3003; // Command used to name a wifi network
    // Command used to set the password for a wifi
    // network
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_RECONNECT_WIFI = 3018; // Command can be used to reconnect to a device
    
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006; // Command used to set the time
    
    public static final int CMD_GET_FREE_SPACE = 3017; // Command used to get the storage space
    public static final int CMD_VIDEO_ENCODE = 8083;
    public static final int CMD_GET_SD_STATUS = 3024;
    // Command can be used to get WiFi name and passwd.
    public static final int CMD_GET_WIFI_INFO = 3029;
    // This cmd is used to get medialist.
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_PIC_RESOLUTION = 1002;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_RECORD_MODE = 2012;
    // Returns all settings.
    public static final int CMD_ALL_SETTINGS = 3014;
    // Deletes one file, given by its path as str.
    public static final int CMD_DELETE_ONE = 4003;
    // This cmd is used to get Thumbnail images.
    public static final int CMD_GET_THUMB = 4001;
    // This cmd is used to get device's version.
    public static final int CMD_VERSION = 3012;
    
    public static final int CMD_RESET = 3011;
    
    public static final int CMD_FORMAT = 3010;
    
    public static final int CMD_WDR = 2004;
    
    public static final int CMD_LOOPING = 2003;
    
    public static final int CMD_MOVIE_EV = 2005;
    
    public static final int CMD_MOTION_DECTECT = 2006;
    
    public static final int CMD_SOUNDINDICATOR = 2007;
    
    public static final int CMD_WATERMARK = 2008;
    
    public static final int CMD_GSENSORDPI = 2011;
    
    // This cmd is used to get device's record status.
    public static final int CMD_RECORD_STATUS = 2016;
    
    public static final int CMD_RAW_ENCODE = 2017;
    
    public static final int CMD_MOVIE_PARK = 3038;
    
    public static final int CMD_MONITOR_MODE = 8050;
    
    public static final int CMD_VIBRATE_RECORD = 8051;
    
    public static final int CMD_GET_URGENCY_STATE = 8074;
    
    public static final int CMD_URGENCY_RECORD = 8072;
    
    
    public static final int CMD_SPEED_WARNING = 8084;
    
    // Command used for screen protection
    public static final int CMD_SCREEN_PROTECT = 8060;
    
    public static final int CMD_GET_CAMERA_COUNT = 8100;
    
    public static final int CMD_BOOT_SOUND = 8085;
    
    
    
    /**
     * Device supports CMD 8006. Command used to query the voice command list.
     */
    public static final int CMD_QUERY_SPEECH = 8006;
    /**
     * Device supports CMD 8007. Used to activate the voice commands
     */
    public static final int CMD_ACTIVATE_SPEECH = 8007;
    
    /**
     * A cmd to query movie size
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    
    /**
     * A cmd to query menu item
     * The overall query can be done with &str=all
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    
    
    
    public static String get(int commandID)
    {
        // No par or str is added; for example, get(3016) returns "/?custom=1&cmd=3016".
        return get(commandID, null, null);
    }
    
    public static String getParam(int commandID, String param)
    {
        return get(commandID, param, null);
    }
    
    public static String getStr(int commandID, String text)
    {
        return get(commandID, null, text);
    }
    
    /**
     * When both par and str are given, par always comes before str. For example, get(2001, "1",
     * null) returns "/?custom=1&cmd=2001&par=1", and get(3005, null, "x") returns
     * "/?custom=1&cmd=3005&str=x".
     */
    public static String get(int commandID, String param, String text)
    {
        StringBuilder sb = new StringBuilder();
        // custom=1 is always the first key, and every later key is joined with &.
        sb.append("/?custom=1");
        sb.append("&cmd=").append(commandID);
        // A null value leaves the key out entirely. An empty string still adds "&par=" with no
        // value.
        if (param != null) {
            sb.append("&par=").append(param);
        }
        if (text != null) {
            // The text is appended as is, without URL-encoding.
            sb.append("&str=").append(text);
        }
        return sb.toString();
    }
}
