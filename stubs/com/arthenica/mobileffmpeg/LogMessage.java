package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's LogMessage (see FFmpeg): one piece of a command's output.
 */
public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
