package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's MediaInformation (see FFprobe).
 */
public class MediaInformation {
    private final String duration;

    public MediaInformation(String duration) {
        this.duration = duration;
    }

    /**
     * @return the duration in seconds, e.g. "12.345"
     */
    public String getDuration() {
        return duration;
    }
}
