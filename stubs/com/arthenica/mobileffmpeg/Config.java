package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config (see FFmpeg): holds the one log callback.
 */
public class Config {
    private static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(String text) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(text));
        }
    }
}
