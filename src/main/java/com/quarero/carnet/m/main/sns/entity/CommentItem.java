/*
 * Holds one comment as plain mutable fields, each with a getter and setter. Nothing is validated
 * or derived, so a getter returns exactly what was last set, or the Java default if nothing was
 * set.
 */
package com.quarero.carnet.m.main.sns.entity;

public class CommentItem {
	/**
	 * The int fields start at 0 and stay 0 until set, so a 0 cannot be told apart from a value
	 * that was never supplied.
	 */
	private int gid;
	private int commentUserId;
	private String commentNickname;
	private String commentLogoUrl;
	private String createdTime;
	private String content;
	private int toCommentId;
	private int receiveUserId;
	private String receiveNickname;
	/**
	 * The accessors are isDelete() and setDelete(), so under JavaBean naming the property is
	 * "delete", not "isDelete". The same holds for isValid with isValid() and setValid().
	 */
	private boolean isDelete;
	private boolean isValid;
	/**
	 * This is stored as free text, and no set of allowed values is checked here.
	 */
	private String commentType;
	private int topicId;

	public String getCommentLogoUrl() {
		return commentLogoUrl;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public String getCommentType() {
		return commentType;
	}

	public int getCommentUserId() {
		return commentUserId;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public int getGid() {
		return gid;
	}

	public String getReceiveNickname() {
		return receiveNickname;
	}

	public int getReceiveUserId() {
		return receiveUserId;
	}

	public int getToCommentId() {
		return toCommentId;
	}

	public int getTopicId() {
		return topicId;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public boolean isValid() {
		return isValid;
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

	public void setCommentUserId(int commentUserId) {
		this.commentUserId = commentUserId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setReceiveNickname(String receiveNickname) {
		this.receiveNickname = receiveNickname;
	}

	public void setReceiveUserId(int receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public void setToCommentId(int toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
