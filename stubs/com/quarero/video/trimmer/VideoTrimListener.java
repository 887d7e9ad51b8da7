package com.quarero.video.trimmer;

/**
 * Stand-in for the video trimmer library: the chosen cut, or that the user gave up.
 */
public interface VideoTrimListener {
    void onTrim(long startMs, long endMs);

    void onCancel();
}
