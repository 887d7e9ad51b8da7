package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for mobile-ffmpeg: asks the machine's own "ffprobe" program for a file's duration.
 */
public class FFprobe {

    /**
     * Null when ffprobe is missing or can't read the file.
     */
    public static MediaInformation getMediaInformation(String path) {
        try {
            // Only the duration is asked for, while mobile-ffmpeg's MediaInformation also carries
            // format, bitrate and streams.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String duration;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                duration = reader.readLine();
            }
            return process.waitFor() == 0 && duration != null ? new MediaInformation(duration.trim()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
