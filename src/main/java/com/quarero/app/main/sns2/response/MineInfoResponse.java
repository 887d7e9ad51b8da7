/*
 * Holds the current user's own summary as read from JSON: nickname, introduction, and counts of
 * follows, preferences, collections and opu items. Every field has a plain getter and setter. The
 * success and error fields come from Response.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class MineInfoResponse extends Response {
	/**
	 * collectionCount and opuCount are strings while followCount and preferenceCount are ints, so
	 * callers must parse the first two before doing any arithmetic.
	 */
	@SerializedName("collectionCount")
	private String collectionCount;
	@SerializedName("followCount")
	private int followCount;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("opuCount")
	private String opuCount;
	@SerializedName("preferenceCount")
	private int preferenceCount;
	@SerializedName("userIntroduce")
	private String userIntroduce;

	public String getCollectionCount() {
		return collectionCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOpuCount() {
		return opuCount;
	}

	public int getPreferenceCount() {
		return preferenceCount;
	}

	public String getUserIntroduce() {
		return userIntroduce;
	}

	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOpuCount(String opuCount) {
		this.opuCount = opuCount;
	}

	public void setPreferenceCount(int preferenceCount) {
		this.preferenceCount = preferenceCount;
	}

	public void setUserIntroduce(String userIntroduce) {
		this.userIntroduce = userIntroduce;
	}
}
