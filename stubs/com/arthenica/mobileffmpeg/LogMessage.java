package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg (native Android binaries, no registry serves them): one piece of
 * ffmpeg's log output.
 */
public class LogMessage {
    private final long executionId;
    private final String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getText() {
        return text;
    }
}
