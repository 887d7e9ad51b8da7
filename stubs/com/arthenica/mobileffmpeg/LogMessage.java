package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg (native Android binaries, no registry serves them): one piece of
 * ffmpeg's log output.
 */
public class LogMessage {
    private final String text;

    /**
     * Only the text is kept; mobile-ffmpeg's LogMessage also holds an execution id and a level.
     */
    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
