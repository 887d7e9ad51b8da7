/*
 * Holds the fixed strings used to talk to the device over its CGI interface: URL prefixes and
 * path, request parameter names, action values, response field names and SD card folder paths,
 * followed by a second group of local setting keys. Every member is a static final String, so the
 * class keeps no state and needs no setup.
 */
package com.quarero.app.dr.goke.eyes.setting.config;

public class Keys {
    /**
     * A date pattern giving the year, month and day joined by dashes, an underscore, then the
     * 24-hour time with colons; it carries no zone or milliseconds.
     */
    static public final String DATE_FORMAT = "yyyy-MM-dd_HH:mm:ss";
    static public final String HTTP_PREFIX = "http://";
    static public final String RTSP_PREFIX = "rtsp://";
    /**
     * The path ends with "?", so any text placed directly after it is read as the URL query
     * string.
     */
    static public final String CGI_URL = "/cgi-bin/Control.cgi?";
    /**
     * GET and SET are the two verb values; the ACTION_ constants below name the specific action
     * sent with the request.
     */
    static public final String GET = "get";
    static public final String SET = "set";
    static public final String INDEX = "index";
    static public final String NAME = "name";
    static public final String TYPE = "type";
    static public final String TYPE_PARAM = "param";
    static public final String TYPE_SYSTEM = "system";
    static public final String ACTION = "action";
    /**
     * Field names as they appear in device responses keep their mixed case, such as Result,
     * Product_id and Firmware_version. String matching on them is case-sensitive, so they must not
     * be normalised.
     */
    static public final String RESULT = "Result";
    static public final String PRODUCT_ID = "Product_id";
    static public final String MODEL = "Product_model";
    static public final String VERSION = "Firmware_version";
    static public final String RESOLUTION = "resolution";
    static public final String RECTIME = "rectime";
    static public final String RECMUTE = "recmute";
    static public final String RECMODE = "recmode";
    static public final String ISPMODE = "Ispmode";
    static public final String BRIGHTNESS = "Brightness";
    static public final String CONTRAST = "Contrast";
    static public final String SATURATION = "Saturation";
    static public final String HUE = "Hue";
    static public final String SHARPNESS = "Sharpness";
    static public final String POWER_FREQU = "Power_frequency";
    static public final String VIDEOFORMAT = "VideoFormat";
    static public final String IMAGE_MIRROR = "Image_mirror";
    /**
     * Action values come in get/set pairs per setting (record, image, audio, parking, gsensor,
     * record status, record mode), plus one-shot actions such as restore, formattf, deletefile and
     * the search actions.
     */
    static public final String ACTION_GET_RECORD = "getrecord";
    static public final String ACTION_SET_RECORD = "setrecord";
    static public final String ACTION_GET_IMAGE = "getimage";
    static public final String ACTION_SET_IMAGE = "setimage";
    static public final String ACTION_GETVERSION = "getversion";
    static public final String OK = "ok";
    static public final String ACTION_RESTORE = "restore";
    static public final String ACTION_FORMATTF = "formattf";
    static public final String ACTION_SET_DATE = "setdatetime";
    static public final String MUTE = "mute";
    /**
     * PARAM_RECSTAT and RECSTAT hold the same text, so either constant matches the same key.
     */
    static public final String PARAM_RECSTAT = "recstat";
    static public final String RECSTAT = "recstat";
    static public final String TYPE_SNAPSHOT = "snapshot";
    static public final String TYPE_HEARTBEAT = "hbt";
    /**
     * The recording-status value that means "recording". DrCallbackImpl passes it to
     * DeviceKit.isRecording after a start command succeeds, and passes "0" after a stop.
     */
    static public final String RECORDING_VALUE = "1";
    static public final String PARKINGDPI = "parkingdpi";
    static public final String GSENSORDPI = "gsensordpi";
    static public final String ACTION_GET_RECSTATUS = "getrecstatus";
    static public final String ACTION_SET_RECSTATUS = "setrecstatus";
    static public final String ACTION_GET_RECMODE = "getrecmode";
    static public final String ACTION_SET_RECMODE = "setrecmode";
    static public final String ACTION_DELETE_FILE = "deletefile";
    static public final String ACTION_LOCK = "lockfile";
    static public final String ACTION_UNLOCK = "unlockfile";
    static public final String ACTION_GET_AUDIO = "getaudio";
    static public final String ACTION_SET_AUDIO = "setaudio";
    static public final String ACTION_GET_PARKING = "getparking";
    static public final String ACTION_SET_PARKING = "setparking";
    static public final String ACTION_GET_GSENSOR = "getgsensor";
    static public final String ACTION_SET_GSENSOR = "setgsensor";
    static public final String ACTION_SEARCH_FILE = "searchfile";
    static public final String ACTION_SEARCH_EVENT = "searchevent";
    static public final String ACTION_DELETE_IMG = "deleteimg";
    static public final String ACTION_SEARCH_IMG = "searchimg";
    static public final String TYPE_FILE = "file";
    static public final String TYPE_IMAGE = "image";
    /**
     * Device-side SD card folders for pictures, normal videos and event videos; each ends with
     * "/", so a file name can be appended directly.
     */
    static public final String IMAGE_URL = "/sdcard/DVR/PIC/";
    static public final String VIDEO_URL = "/sdcard/DVR/VIDEO/";
    static public final String EVENT_URL = "/sdcard/DVR/EVENT/";

    /**
     * Unlike the protocol strings above, these lowercase underscore names identify the individual
     * settings on the app side.
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_PARKING = "parking";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_UPSIDEDOWN = "upsidedown";
}
