package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi Push's message (the SDK is not served): its content text.
 */
public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
