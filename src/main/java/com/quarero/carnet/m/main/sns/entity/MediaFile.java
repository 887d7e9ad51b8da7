/*
 * Describes a picked media item (uri, thumbnail, size, dimensions, time, duration, checked state)
 * that can be passed through an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is read back strictly in sequence.
 */
package com.quarero.carnet.m.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {
	public int width;
	public int height;
	public long size;
	public boolean checked;
	public long time;
	public String uri;
	public String thumbnail;
	public int duration;

	public MediaFile() {}

	/**
	 * The read order must mirror writeToParcel: checked, uri, thumbnail, size, time, width,
	 * height, duration. Swapping two reads of the same type would silently mix up their values.
	 */
	protected MediaFile(Parcel in) {
		checked = in.readByte() != 0;
		uri = in.readString();
		thumbnail = in.readString();
		size = in.readLong();
		time = in.readLong();
		width = in.readInt();
		height = in.readInt();
		duration = in.readInt();
	}

	public static MediaFile create(String uri, String thumbnail) {
		MediaFile item = new MediaFile();
		item.uri = uri;
		item.thumbnail = thumbnail;
		return item;
	}

	/**
	 * Takes the new uri, width, height and size from the arguments. Time, checked, thumbnail and
	 * duration are carried over from this item into a fresh object.
	 */
	public MediaFile copy(String uri, int width, int height, long size) {
		MediaFile item = new MediaFile();
		item.uri = uri;
		item.width = width;
		item.height = height;
		item.size = size;
		item.time = this.time;
		item.checked = this.checked;
		item.thumbnail = this.thumbnail;
		item.duration = this.duration;
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is written as one byte, 1 or 0, and the constructor reads any non-zero byte
		// back as true.
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeString(uri);
		dest.writeString(thumbnail);
		dest.writeLong(size);
		dest.writeLong(time);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
		@Override
		public MediaFile createFromParcel(Parcel source) {
			return new MediaFile(source);
		}

		@Override
		public MediaFile[] newArray(int size) {
			return new MediaFile[size];
		}
	};
}
