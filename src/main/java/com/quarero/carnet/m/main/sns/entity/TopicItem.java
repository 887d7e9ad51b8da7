package com.quarero.carnet.m.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds one topic: its author, text, counters, flags and a list of TopicMediaInfo. It can be sent
 * through an Android Parcel. writeToParcel and the Parcel constructor must process the nineteen
 * fields in identical order, because a Parcel carries no field names. The media list is nested
 * with TopicMediaInfo.CREATOR, so TopicMediaInfo must keep its own write and read order consistent
 * too. Apart from the parcel code, every member is a plain getter or setter with no validation.
 */
public class TopicItem implements Parcelable {
	private int id;
	private int cursorId;
	private int userId;
	private String userNickName;
	private String logoUrl;
	private String content;
	private int commentCount;
	private String createdTime;
	private String location;
	private boolean isAllowComments;
	private boolean isDelete;
	private boolean isValid;
	private String mediaType;
	/**
	 * May be null. A null list goes through the parcel as null and does not become an empty list.
	 */
	private ArrayList<TopicMediaInfo> mediaInfos;
	private int totalPraiseCount;
	private int accessCount;
	private int topicCategoryId;
	/**
	 * These two flags are parcelled along with the rest, so their state survives being passed
	 * between components.
	 */
	private boolean isPraiseUpdated;
	private boolean isAccessUpdated;

	public TopicItem() {
	}
	public int getAccessCount() {
		return accessCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public int getCursorId() {
		return cursorId;
	}

	public int getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * item.
	 */
	public ArrayList<TopicMediaInfo> getMediaInfos() {
		return mediaInfos;
	}

	public String getMediaType() {
		return mediaType;
	}

	public int getTopicCategoryId() {
		return topicCategoryId;
	}

	public int getTotalPraiseCount() {
		return totalPraiseCount;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public boolean isAccessUpdated() {
		return isAccessUpdated;
	}

	public boolean isAllowComments() {
		return isAllowComments;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public boolean isPraiseUpdated() {
		return isPraiseUpdated;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}

	public void setAccessUpdated(boolean isAccessUpdated) {
		this.isAccessUpdated = isAccessUpdated;
	}

	public void setAllowComments(boolean isAllowComments) {
		this.isAllowComments = isAllowComments;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setCursorId(int cursorId) {
		this.cursorId = cursorId;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setMediaInfos(ArrayList<TopicMediaInfo> mediaInfos) {
		this.mediaInfos = mediaInfos;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setPraiseUpdated(boolean isPraiseUpdated) {
		this.isPraiseUpdated = isPraiseUpdated;
	}

	public void setTopicCategoryId(int topicCategoryId) {
		this.topicCategoryId = topicCategoryId;
	}

	public void setTotalPraiseCount(int totalPraiseCount) {
		this.totalPraiseCount = totalPraiseCount;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.cursorId);
		dest.writeInt(this.userId);
		dest.writeString(this.userNickName);
		dest.writeString(this.logoUrl);
		dest.writeString(this.content);
		dest.writeInt(this.commentCount);
		dest.writeString(this.createdTime);
		dest.writeString(this.location);
		// Booleans are written as one byte each, 1 or 0, and read back as true for any non-zero
		// byte.
		dest.writeByte(isAllowComments?(byte)1:(byte)0);
		dest.writeByte(isDelete?(byte)1:(byte)0);
		dest.writeByte(isValid?(byte)1:(byte)0);
		dest.writeString(this.mediaType);
		// writeTypedList writes a -1 length for a null list. createTypedArrayList turns that back
		// into null, and any other length into a list built with TopicMediaInfo.CREATOR.
		dest.writeTypedList(mediaInfos);
		dest.writeInt(this.totalPraiseCount);
		dest.writeInt(this.accessCount);
		dest.writeInt(this.topicCategoryId);
		dest.writeByte(isPraiseUpdated?(byte)1:(byte)0);
		dest.writeByte(isAccessUpdated?(byte)1:(byte)0);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them: ids, strings, commentCount,
	 * strings, three flags, mediaType, the media list, three counters, then the two update flags.
	 */
	protected TopicItem(Parcel in) {
		this.id = in.readInt();
		this.cursorId = in.readInt();
		this.userId = in.readInt();
		this.userNickName = in.readString();
		this.logoUrl = in.readString();
		this.content = in.readString();
		this.commentCount = in.readInt();
		this.createdTime = in.readString();
		this.location = in.readString();
		this.isAllowComments = in.readByte() != 0;
		this.isDelete = in.readByte() != 0;
		this.isValid = in.readByte() != 0;
		this.mediaType = in.readString();
		this.mediaInfos = in.createTypedArrayList(TopicMediaInfo.CREATOR);
		this.totalPraiseCount = in.readInt();
		this.accessCount = in.readInt();
		this.topicCategoryId = in.readInt();
		this.isPraiseUpdated = in.readByte() != 0;
		this.isAccessUpdated = in.readByte() != 0;
	}

	/**
	 * Android finds this public static field named CREATOR by reflection when it unparcels a
	 * TopicItem or an array of them.
	 */
	public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
		@Override
		public TopicItem createFromParcel(Parcel source) {
			return new TopicItem(source);
		}

		@Override
		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};
}
