/*
 * Plain data holder passed from Client or Server through the shared queue to SendThread, which
 * writes each field onto the wire.
 */
package com.quarero.lib.transfer.entity;

/**
 * One queued message: type 0 is text, 1 is a file whose path is the content; head names the sender.
 */
public class MessageEntity {
    /**
     * SendThread handles only 0 and 1; any other value is polled from the queue and dropped
     * without being sent.
     */
    private int type;
    private String key;
    private String content;
    private String head;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
