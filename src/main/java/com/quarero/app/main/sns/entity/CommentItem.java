/*
 * Holds one comment or reply as a plain bean: its author, content, time, validity flags and, for a
 * reply, the receiving user and related ids. Fields are private with getter/setter pairs, except
 * the two VIP level fields, which are public. Nothing links the fields to each other, so nothing
 * checks, for example, that commentType agrees with whether receive fields are filled.
 */
package com.quarero.app.main.sns.entity;

//评论实体类
public class CommentItem {

	/**
	 * Each field's comment sits on the line below its declaration, not above it.
	 */
	private String commentType;
	//评论的类型，comment为评论，reply为回复
	private String createdTime;
	//评论的时间
	private String commentLogoUrl;
	//评论者的头像
	private String commentNickname;
	//评论者的昵称
	private long commentUserId;
	// 评论者的id 
	private String content;
	// 评论的内容
	private boolean isDelete;
	// 是否删除
	private boolean isValid;
	//是否有效
	private  long gid;
	//评论的id
	public int commentUserVipLevel;
	/**
	 * Both VIP levels are read and written directly, since no accessors exist for them.
	 */
	public int receiveUserVipLevel;

	public String getCommentLogoUrl() {
		return commentLogoUrl;
	}

	public void setCommentLogoUrl(String commentLogoUrl) {
		this.commentLogoUrl = commentLogoUrl;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public long getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(long commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	/**
	 * Boolean accessors use is/set naming on fields that already start with "is", so isDelete()
	 * returns the isDelete field.
	 */
	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	
	// 被回复者的名字
	private String receiveNickname; 

	public String getReceiveNickname() {
		return receiveNickname;
	}

	public void setReceiveNickname(String receiveNickname) {
		this.receiveNickname = receiveNickname;
	}
	//被回复者的id
	private long receiveUserId;

	public long getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId) {
		this.receiveUserId = receiveUserId;
	}
	
	/**
	 * Like the other long ids here, it stays 0 until its setter is called.
	 */
	private long toCommentId;

	public long getToCommentId() {
		return toCommentId;
	}

	public void setToCommentId(long toCommentId) {
		this.toCommentId = toCommentId;
	}

	/**
	 * topicId is a long here, while MessageItem and MessageData keep topic ids as strings, so
	 * callers must convert between them.
	 */
	private long topicId;

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
}
