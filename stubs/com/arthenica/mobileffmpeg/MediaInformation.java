package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg: what ffprobe tells of a media file.
 */
public class MediaInformation {
    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    /**
     * Duration in seconds, e.g. "12.345".
     */
    public String getDuration() {
        return duration;
    }
}
