/*
 * Carries a list of topic forum number strings together with one boolean status for the whole
 * list.
 */
package com.quarero.app.main.sns2.request;

import java.util.List;

public class TopicFollowRequest {
    public List<String> topicForumNos;
    public boolean status;

    /**
     * Status comes first, then the list; the list is stored by reference, so changes the caller
     * makes to it afterwards show up in the request.
     */
    public TopicFollowRequest(boolean status, List<String> topicForumNos) {
        this.status = status;
        this.topicForumNos = topicForumNos;
    }

    public List<String> getTopicForumNos() {
        return topicForumNos;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTopicForumNos(List<String> topicForumNos) {
        this.topicForumNos = topicForumNos;
    }
}
