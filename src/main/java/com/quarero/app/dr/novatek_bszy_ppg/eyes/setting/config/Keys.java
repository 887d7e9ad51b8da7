/*
 * Holds the setting key strings. All of them except "video_resolution" are also returned by
 * DrCallbackImpl.getElementKey for a device command number, for example "gsensor" for 2011, so a
 * key renamed here must also change there.
 */
package com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.config;

public class Keys {
    /**
     * No case in getElementKey returns this key, even though SettingProxy.setVideoRes sends
     * command 2002.
     */
    public static final String KEY_VIDEO_RESOLUTION    = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION    = "photo_resolution";
    public static final String KEY_LOOPING_VIDEO       = "looping_video";
    public static final String KEY_MOVIE_EV            = "movie_ev";

    public static final String KEY_MONITOR_MODE        = "monitor_mode";
    public static final String KEY_MOVIE_PARK          = "movie_park";
    public static final String KEY_GSENSOR             = "gsensor";
    public static final String KEY_TIMESTAMP           = "timestamp";
    public static final String KEY_VIBRATE_RECORD      = "vibrate_record";
    public static final String KEY_SOUND_INDICATOR     = "sound_indicator";
    public static final String KEY_SCREEN_PROTECT      = "screen_protect";
    public static final String KEY_BOOT_SOUND          = "boot_sound";
    public static final String KEY_SPEED_WARNING       = "speed_warning";


    public static final String KEY_VIDEO_ENCODE        = "video_encode";
}
