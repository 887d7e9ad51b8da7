package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg: receives ffmpeg's log output.
 */
public interface LogCallback {
    void apply(LogMessage message);
}
