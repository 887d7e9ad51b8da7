package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg: told the return code (0 is success) when an async run ends.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
