package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's LogCallback (see FFmpeg).
 */
public interface LogCallback {
    void apply(LogMessage message);
}
