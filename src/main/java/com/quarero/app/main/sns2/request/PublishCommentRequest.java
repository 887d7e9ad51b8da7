/*
 * Builds a comment payload in one of two shapes: a top-level comment on a topic, or a reply built
 * from an existing Forum2CommentBean. For a reply, that bean's topic, author and gid are copied
 * in. commentType holds "comment" or "replies" to record which constructor ran, and isReplies
 * reads it back.
 */
package com.quarero.app.main.sns2.request;

import com.quarero.app.main.sns2.response.Forum2CommentBean;

public class PublishCommentRequest {
    public long topicId;
    public String content;
    public long receiveUserId;
    public String receiveNickname;
    public long toCommentId;
    public String commentType;

    /**
     * A top-level comment leaves receiveUserId and toCommentId at 0 and receiveNickname null.
     */
    public PublishCommentRequest(long topicId, String content) {
        this.topicId = topicId;
        this.content = content;
        commentType = "comment";
    }

    /**
     * Reads the bean through its getters, so a null bean throws NullPointerException here; the
     * replied-to comment's author becomes the receiver and its gid becomes toCommentId.
     */
    public PublishCommentRequest(Forum2CommentBean forum2CommentBean, String content) {
        this.topicId = forum2CommentBean.getTopicId();
        this.content = content;
        this.receiveUserId = forum2CommentBean.getCommentUserId();
        this.receiveNickname = forum2CommentBean.getCommentNickname();
        this.toCommentId = forum2CommentBean.getGid();
        commentType = "replies";
    }

    public String getCommentType() {
        return commentType;
    }

    public String getContent() {
        return content;
    }

    public String getReceiveNickname() {
        return receiveNickname;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public long getTopicId() {
        return topicId;
    }

    /**
     * Calls equals on commentType, so a commentType set to null makes this throw
     * NullPointerException; any value other than exactly "replies", such as "Replies", returns
     * false.
     */
    public boolean isReplies() {
        return commentType.equals("replies");
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReceiveNickname(String receiveNickname) {
        this.receiveNickname = receiveNickname;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
