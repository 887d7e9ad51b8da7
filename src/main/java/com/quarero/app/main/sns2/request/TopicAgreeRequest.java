/*
 * Pairs a topic id with a boolean status, exposed both as public fields and through getters and
 * setters.
 */
package com.quarero.app.main.sns2.request;

public class TopicAgreeRequest {
    public long topicId;
    public boolean status;

    /**
     * Takes topicId first and status second, the reverse of the TopicFollowRequest constructor.
     */
    public TopicAgreeRequest(long topicId, boolean status) {
        this.status = status;
        this.topicId = topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
