/*
 * Typed message holding either text or raw-byte content, which getSendContent turns into the bytes
 * to send.
 */
package com.quarero.app.dr.rm_xj.device.beans;

import java.nio.ByteBuffer;

public class CommunicationData {
    public String type = null;
    public String content = null;
    public ByteBuffer byteContent = null;
    /**
     * Text content wins when both are set. byteContent.array() returns the whole backing array,
     * ignoring position and limit; for a wrapped array that is the array given to the constructor.
     * Returns null when neither is set.
     */
    public byte[] getSendContent() {
        if (content != null) {
            return content.getBytes();
        } else if (byteContent != null) {
            return byteContent.array();
        } else {
            return null;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CommunicationData(String type, String content) {
        this.type = type;
        this.content = content;
    }
    public CommunicationData(String type, byte[] bytes) {
        this.type = type;
        if (bytes != null) {
            byteContent = ByteBuffer.wrap(bytes);
        }
    }
    public CommunicationData() {
    }

    @Override
    public String toString() {
        return "type:" + type + " content:" + content + " byteContent:" + byteContent;
    }
}
