/*
 * Describes one media item attached to a topic: ids, creation time, size, duration, pixel
 * dimensions and three thumbnail URLs, all filled from JSON keys. It implements Parcelable, so
 * writeToParcel, the Parcel constructor and readFromParcel must all use the same field order.
 * CREATOR builds instances through the Parcel constructor. readFromParcel repeats that
 * constructor's reads into an existing object, so a change to the order has to be made in all
 * three places.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Forum2MediaBean implements Parcelable {
	@SerializedName("topicId")
	private long topicId;
	@SerializedName("id")
	private long id;
	@SerializedName("createdTime")
	private String createdTime;
	@SerializedName("qiniuurl")
	private String qiniuurl;
	@SerializedName("size")
	private long size;
	@SerializedName("duration")
	private long duration;
	@SerializedName("width")
	private int width;
	@SerializedName("height")
	private int height;
	@SerializedName("largeThumbnailUrl")
	private String largeThumbnailUrl;
	@SerializedName("middleThumbnailUrl")
	private String middleThumbnailUrl;
	@SerializedName("smallThumbnailUrl")
	private String smallThumbnailUrl;

	public String getCreatedTime() {
		return this.createdTime;
	}

	public long getDuration() {
		return this.duration;
	}

	public int getHeight() {
		return this.height;
	}

	public long getId() {
		return this.id;
	}

	public String getLargeThumbnailUrl() {
		return this.largeThumbnailUrl;
	}

	public String getMiddleThumbnailUrl() {
		return this.middleThumbnailUrl;
	}

	public String getQiniuurl() {
		return this.qiniuurl;
	}

	public long getSize() {
		return this.size;
	}

	public String getSmallThumbnailUrl() {
		return this.smallThumbnailUrl;
	}

	public long getTopicId() {
		return this.topicId;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Android uses this to rebuild beans from a Parcel; createFromParcel delegates to the Parcel
	 * constructor, and newArray just allocates an array of nulls of the requested length.
	 */
	public static final Creator<Forum2MediaBean> CREATOR = new Creator<Forum2MediaBean>() {
		@Override
		public Forum2MediaBean createFromParcel(Parcel source) {
			return new Forum2MediaBean(source);
		}

		@Override
		public Forum2MediaBean[] newArray(int size) {
			return new Forum2MediaBean[size];
		}
	};

	/**
	 * Returns 0 because none of the fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id before topicId, which is not their declaration order; any reader must follow this
	 * exact sequence, or a long lands in the wrong field and every later read is shifted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.createdTime);
		dest.writeLong(this.id);
		dest.writeLong(this.topicId);
		dest.writeString(this.qiniuurl);
		dest.writeLong(this.size);
		dest.writeLong(this.duration);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeString(this.largeThumbnailUrl);
		dest.writeString(this.middleThumbnailUrl);
		dest.writeString(this.smallThumbnailUrl);
	}

	/**
	 * Declared explicitly because adding the Parcel constructor would otherwise remove the
	 * implicit no-argument one.
	 */
	public Forum2MediaBean() {
	}

	/**
	 * Reads in the same order writeToParcel wrote: createdTime, id, topicId, qiniuurl, size,
	 * duration, width, height, then the large, middle and small thumbnail URLs.
	 */
	public Forum2MediaBean(Parcel in) {
		this.createdTime = in.readString();
		this.id = in.readLong();
		this.topicId = in.readLong();
		this.qiniuurl = in.readString();
		this.size = in.readLong();
		this.duration = in.readLong();
		this.width = in.readInt();
		this.height = in.readInt();
		this.largeThumbnailUrl = in.readString();
		this.middleThumbnailUrl = in.readString();
		this.smallThumbnailUrl = in.readString();
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLargeThumbnailUrl(String largeThumbnailUrl) {
		this.largeThumbnailUrl = largeThumbnailUrl;
	}

	public void setMiddleThumbnailUrl(String middleThumbnailUrl) {
		this.middleThumbnailUrl = middleThumbnailUrl;
	}

	public void setQiniuurl(String qiniuurl) {
		this.qiniuurl = qiniuurl;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSmallThumbnailUrl(String smallThumbnailUrl) {
		this.smallThumbnailUrl = smallThumbnailUrl;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Overwrites every field of this existing instance in the same order as the Parcel
	 * constructor, so the parcel must be positioned at the start of a bean written by
	 * writeToParcel.
	 */
	public void readFromParcel(Parcel source) {
		this.createdTime = source.readString();
		this.id = source.readLong();
		this.topicId = source.readLong();
		this.qiniuurl = source.readString();
		this.size = source.readLong();
		this.duration = source.readLong();
		this.width = source.readInt();
		this.height = source.readInt();
		this.largeThumbnailUrl = source.readString();
		this.middleThumbnailUrl = source.readString();
		this.smallThumbnailUrl = source.readString();
	}
}
