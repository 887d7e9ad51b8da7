/*
 * Describes one selected media file (path, thumbnail, pre-edit source, size, dimensions, duration,
 * flags) and lets it pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order. copy gives an edited file a new
 * instance that keeps the original's other metadata.
 */
package com.quarero.app.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile  implements Parcelable  {

	public String uri; //原始
	public String thumbnail; // 取缩率图
	public String originUri; // 编辑前的原始文件

	public long size;
	public long time;
	public int width, height;

	public boolean checked;
	public int duration;
	/** 视频封面图片 */
	public boolean videoFace;

	public MediaFile(){

	}


	/**
	 * Only uri and thumbnail are set; numeric fields stay 0 and the flags stay false.
	 */
	public static MediaFile create(String uri, String thumbnail){

		MediaFile file =  new MediaFile();
		file.uri = uri;
		file.thumbnail = thumbnail;
		return file;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: checked, the three strings, size, time,
	 * width, height, duration, then videoFace. A new field must go into the same position in both
	 * methods.
	 */
	protected MediaFile(Parcel in) {
		checked = in.readByte() != 0;
		uri = in.readString();
		thumbnail = in.readString();
		originUri = in.readString();
		size = in.readLong();
		time = in.readLong();
		width = in.readInt();
		height = in.readInt();
		duration = in.readInt();
		videoFace = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans travel as a single byte, 1 or 0.
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeString(uri);
		dest.writeString(thumbnail);
		dest.writeString(originUri);
		dest.writeLong(size);
		dest.writeLong(time);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(duration);
		dest.writeByte((byte) (videoFace ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
		@Override
		public MediaFile createFromParcel(Parcel in) {
			return new MediaFile(in);
		}

		@Override
		public MediaFile[] newArray(int size) {
			return new MediaFile[size];
		}
	};

	/**
	 * Replaces uri, width, height and size with the arguments and carries every other field over
	 * unchanged, so originUri and thumbnail still refer to this file's values.
	 */
	public MediaFile copy(String uri, int width, int height, long size) {
		MediaFile file =  new MediaFile();
		file.uri = uri;
		file.width = width;
		file.height = height;
		file.size = size;
		file.time = time;
		file.checked = checked;
		file.thumbnail = thumbnail;
		file.originUri = originUri;
		file.duration = duration;
		file.videoFace = videoFace;
		return file;
	}
}
