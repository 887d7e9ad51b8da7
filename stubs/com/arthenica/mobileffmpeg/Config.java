package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg: global settings; only the log callback is kept.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
