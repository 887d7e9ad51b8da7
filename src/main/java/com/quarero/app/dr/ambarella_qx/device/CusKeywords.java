/*
 * Shared string constants for the dash cam protocol. They cover URL scheme prefixes, the clock
 * format used when setting the time, the JSON field names every request carries, and the setting
 * type keys. They also hold the directory paths on the camera's storage for photos, normal videos
 * and event videos.
 */
package com.quarero.app.dr.ambarella_qx.device;

/**
 * 行车记录仪自定义keyword
 *
 */

public class CusKeywords {
    public static final String RTSP_PREFIX = "rtsp://";
    public static final String HTTP_PREFIX = "http://";
    /**
     * The pattern DeviceApi.setTime hands to TimaUtil to format the camera_clock value.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /*ambarella*/
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String PARAM = "param";
    public static final String MSG_ID = "msg_id";
    public static final String COMMAND = "Cmd";

    public static final String MICROPHONE = "microphone";
    /**
     * Microphone key sent instead of MICROPHONE when DeviceKit.brand equals the LeTV brand
     * constant in DeviceApi.
     */
    public static final String MICPHONE = "micphone";
    public static final String VOLUME = "volume";
    public static final String VIDEO_RES = "video_resolution";
    public static final String VIDEO_QUALITY = "video_quality";
    public static final String RECORD = "record";
    public static final String DEFAULT_SETTING = "default_setting";
    public static final String APP_STATUS = "app_status";
    public static final String DATE = "camera_clock";
    public static final String PARKING_MODE = "parking_mode";
    public static final String REC_SPLIT = "rec_split";
    public static final String LDWS = "LDWS";
    public static final String FCWS = "FCWS";
    public static final String GSENSOR = "g_sensor_sensitive";
    public static final String IDLE = "idle";
    /**
     * One folder per photo, normal video and event video. The LETV_ set below splits each kind
     * into main, small-video and thumbnail folders instead.
     */
    public static final String PHOTO_PATH = "/DCIM/PHO/";
    public static final String NORMAL_VIDEO_PATH = "/DCIM/NOR/";
    public static final String EVENT_VIDEO_PATH = "/DCIM/EVT/";

    public static final String LETV_EVENT_VIDEO_PATH = "/EVENT/M_video/";
    public static final String LETV_NORMAL_VIDEO_PATH = "/NORMAL/M_video/";
    public static final String LETV_EVENT_SMALL_VIDEO_PATH = "/EVENT/S_video/";
    public static final String LETV_NORMAL_SMALL_VIDEO_PATH = "/NORMAL/S_video/";
    public static final String LETV_EVENT_VIDEO_THUMB_PATH = "/EVENT/Thumb/";
    public static final String LETV_NORMAL_VIDEO_THUMB_PATH = "/NORMAL/Thumb/";
    public static final String LETV_PHOTO_PATH = "/PHOTO/M_photo/";
    public static final String LETV_PHOTO_THUMB_PATH = "/PHOTO/Thumb/";
}
