package com.quarero.carnet.m.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one media entry of a topic: duration, size, width and height, plus URLs for the original
 * and three thumbnail sizes. It is Parcelable so that TopicItem can write and read a list of
 * entries through its CREATOR. writeToParcel and the Parcel constructor must keep their field
 * order in step.
 */
public class TopicMediaInfo implements Parcelable{
	private int duration;
	/**
	 * Stored as an int, unlike the long size in MediaFile, so values above 2147483647 cannot be
	 * held here.
	 */
	private int size;
	private int width;
	private int height;
	private String originalUrl;
	private String largeThumbnailUrl;
	private String middleThumbnailUrl;
	private String smallThumbnailUrl;

	/**
	 * The read order must match writeToParcel: the four ints (duration, size, width, height), then
	 * the four URLs from original down to small thumbnail.
	 */
	protected TopicMediaInfo(Parcel in) {
		this.duration = in.readInt();
		this.size = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		this.originalUrl = in.readString();
		this.largeThumbnailUrl = in.readString();
		this.middleThumbnailUrl = in.readString();
		this.smallThumbnailUrl = in.readString();
	}

	/**
	 * TopicItem passes this creator to createTypedArrayList, so renaming it or changing its type
	 * would break how TopicItem unparcels its media list.
	 */
	public static final Creator<TopicMediaInfo> CREATOR = new Creator<TopicMediaInfo>() {
		@Override
		public TopicMediaInfo createFromParcel(Parcel source) {
			return new TopicMediaInfo(source);
		}

		@Override
		public TopicMediaInfo[] newArray(int size) {
			return new TopicMediaInfo[size];
		}
	};

	/**
	 * Builds an empty entry with ints at 0 and URLs null, to be filled through the setters.
	 */
	public TopicMediaInfo() {
	}

	public int getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public String getLargeThumbnailUrl() {
		return largeThumbnailUrl;
	}

	public String getMiddleThumbnailUrl() {
		return middleThumbnailUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getSize() {
		return size;
	}

	public String getSmallThumbnailUrl() {
		return smallThumbnailUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLargeThumbnailUrl(String largeThumbnailUrl) {
		this.largeThumbnailUrl = largeThumbnailUrl;
	}

	public void setMiddleThumbnailUrl(String middleThumbnailUrl) {
		this.middleThumbnailUrl = middleThumbnailUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSmallThumbnailUrl(String smallThumbnailUrl) {
		this.smallThumbnailUrl = smallThumbnailUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes ints before strings. Reordering a line here without changing the constructor the
		// same way would shift every later value into the wrong field.
		dest.writeInt(this.duration);
		dest.writeInt(this.size);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeString(this.originalUrl);
		dest.writeString(this.largeThumbnailUrl);
		dest.writeString(this.middleThumbnailUrl);
		dest.writeString(this.smallThumbnailUrl);
	}
}
