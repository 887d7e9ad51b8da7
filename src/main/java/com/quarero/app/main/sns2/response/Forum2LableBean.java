/*
 * Holds one forum label read from JSON: its name, its number as a string, and a status flag. Every
 * field has a getter and a setter, so status can be changed after the object is built.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class Forum2LableBean {
	@SerializedName("topicForumName")
	private String topicForumName;
	@SerializedName("topicForumNo")
	private String topicForumNo;
	@SerializedName("status")
	private boolean status;

	public String getTopicForumName() {
		return topicForumName;
	}

	public String getTopicForumNo() {
		return topicForumNo;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setTopicForumName(String topicForumName) {
		this.topicForumName = topicForumName;
	}

	public void setTopicForumNo(String topicForumNo) {
		this.topicForumNo = topicForumNo;
	}

}
