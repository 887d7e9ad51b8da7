/*
 * Holds one forum comment, with each field bound to a JSON key through Gson's @SerializedName and
 * the success and error fields inherited from Response. Replies nest as a list of this same type
 * in secondaryComment, so a comment and its replies form a tree. The getter for that list creates
 * an empty list the first time it finds none, so callers can iterate or append without a null
 * check. The expanded flag sits beside the data fields and is changed only through its own setter.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Forum2CommentBean extends Response {
    @SerializedName("commentLogoUrl")
    private String commentLogoUrl;
    @SerializedName("commentNickname")
    private String commentNickname;
    @SerializedName("commentType")
    private String commentType;
    @SerializedName("commentUserId")
    private long commentUserId;
    @SerializedName("commentUserVipLevel")
    private int commentUserVipLevel;
    @SerializedName("content")
    private String content;
    @SerializedName("createdTime")
    private String createdTime;
    @SerializedName("delete")
    private Object delete;
    @SerializedName("gid")
    private long gid;
    @SerializedName("heat")
    private Object heat;
    @SerializedName("receiveNickname")
    private String receiveNickname;
    @SerializedName("receiveUserId")
    private long receiveUserId;
    @SerializedName("receiveUserVipLevel")
    private int receiveUserVipLevel;
    @SerializedName("secondaryComment")
    private ArrayList<Forum2CommentBean> secondaryComment;
    @SerializedName("secondaryCommentCount")
    private int secondaryCommentCount;
    @SerializedName("toCommentId")
    private long toCommentId;
    @SerializedName("topicId")
    private long topicId;
    @SerializedName("valid")
    private Object valid;

    private boolean expanded;

    public String getCommentLogoUrl() {
        return commentLogoUrl;
    }

    public String getCommentNickname() {
        return commentNickname;
    }

    public String getCommentType() {
        return commentType;
    }

    public long getCommentUserId() {
        return commentUserId;
    }

    public int getCommentUserVipLevel() {
        return commentUserVipLevel;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Object getDelete() {
        return delete;
    }

    public long getGid() {
        return gid;
    }

    public Object getHeat() {
        return heat;
    }

    public String getReceiveNickname() {
        return receiveNickname;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public int getReceiveUserVipLevel() {
        return receiveUserVipLevel;
    }

    /**
     * Lazily replaces a null list with an empty one and stores it, so later calls return the same
     * instance and anything a caller adds to the result stays in this bean.
     */
    public ArrayList<Forum2CommentBean> getSecondaryComment() {
        if (secondaryComment == null) {
            secondaryComment = new ArrayList<Forum2CommentBean>();
        }
        return secondaryComment;
    }

    public int getSecondaryCommentCount() {
        return secondaryCommentCount;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public long getTopicId() {
        return topicId;
    }

    public Object getValid() {
        return valid;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCommentLogoUrl(String commentLogoUrl) {
        this.commentLogoUrl = commentLogoUrl;
    }

    public void setCommentNickname(String commentNickname) {
        this.commentNickname = commentNickname;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public void setCommentUserVipLevel(int commentUserVipLevel) {
        this.commentUserVipLevel = commentUserVipLevel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDelete(Object delete) {
        this.delete = delete;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setHeat(Object heat) {
        this.heat = heat;
    }

    public void setReceiveNickname(String receiveNickname) {
        this.receiveNickname = receiveNickname;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setReceiveUserVipLevel(int receiveUserVipLevel) {
        this.receiveUserVipLevel = receiveUserVipLevel;
    }

    /**
     * Accepts null; the next getSecondaryComment call then puts a fresh empty list in its place.
     */
    public void setSecondaryComment(ArrayList<Forum2CommentBean> secondaryComment) {
        this.secondaryComment = secondaryComment;
    }

    public void setSecondaryCommentCount(int secondaryCommentCount) {
        this.secondaryCommentCount = secondaryCommentCount;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setValid(Object valid) {
        this.valid = valid;
    }
}
