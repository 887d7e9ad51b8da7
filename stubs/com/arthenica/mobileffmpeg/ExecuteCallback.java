package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's ExecuteCallback (see FFmpeg): return code 0 is success.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
