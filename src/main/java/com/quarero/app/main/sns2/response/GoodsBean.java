/*
 * Describes one recommended product: ids, name, image and link, original and present prices as
 * strings, two boolean flags, and creation and modification dates. It implements Parcelable, so
 * writeToParcel, the Parcel constructor and readFromParcel must keep one field order. The strings
 * go through writeString and readString. The two booleans go through writeValue and readValue,
 * which adds a type tag before each value. toString prints every field for logging and debugging.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GoodsBean implements Parcelable {

	@SerializedName("id")
	private String id;
	@SerializedName("itemId")
	private String itemId;
	@SerializedName("goodName")
	private String goodName;
	@SerializedName("goodImg")
	private String goodImg;
	@SerializedName("goodUrl")
	private String goodUrl;
	/**
	 * Kept as strings, so any arithmetic or comparison on prices needs parsing by the caller
	 * first.
	 */
	@SerializedName("originalPrice")
	private String originalPrice;
	@SerializedName("presentPrice")
	private String presentPrice;
	@SerializedName("category")
	private boolean category;
	@SerializedName("status")
	private boolean status;
	@SerializedName("createdDate")
	private String createdDate;
	@SerializedName("lastModifiedDate")
	private String lastModifiedDate;

	public String getCreatedDate() {
		return createdDate;
	}

	public String getGoodImg() {
		return goodImg;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getGoodUrl() {
		return goodUrl;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getPresentPrice() {
		return presentPrice;
	}

	public boolean isCategory() {
		return category;
	}

	public boolean isStatus() {
		return status;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setGoodImg(String goodImg) {
		this.goodImg = goodImg;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public void setGoodUrl(String goodUrl) {
		this.goodUrl = goodUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPresentPrice(String presentPrice) {
		this.presentPrice = presentPrice;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * Wraps each string in single quotes and leaves the two booleans bare; a null string prints as
	 * 'null' inside the quotes, e.g. goodName='null'.
	 */
	@Override
	public String toString() {
		return "GoodsBean{" + "id='" + id + '\'' + ", itemId='" + itemId + '\'' + ", goodName='" + goodName + '\''
				+ ", goodImg='" + goodImg + '\'' + ", goodUrl='" + goodUrl + '\'' + ", originalPrice='" + originalPrice
				+ '\'' + ", presentPrice='" + presentPrice + '\'' + ", category=" + category + ", status=" + status
				+ ", createdDate='" + createdDate + '\'' + ", lastModifiedDate='" + lastModifiedDate + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(itemId);
		dest.writeString(goodName);
		dest.writeString(goodImg);
		dest.writeString(goodUrl);
		dest.writeString(originalPrice);
		dest.writeString(presentPrice);
		// A primitive boolean is boxed to Boolean here, so writeValue writes a type tag and then
		// the value; it never writes null for these two fields.
		dest.writeValue(category);
		dest.writeValue(status);
		dest.writeString(createdDate);
		dest.writeString(lastModifiedDate);
	}

	public GoodsBean() {
	}

	/**
	 * Reads in the same order writeToParcel wrote, ending with the two tagged Boolean values and
	 * then the two dates.
	 */
	public GoodsBean(Parcel in) {
		this.id = in.readString();
		this.itemId = in.readString();
		this.goodName = in.readString();
		this.goodImg = in.readString();
		this.goodUrl = in.readString();
		this.originalPrice = in.readString();
		this.presentPrice = in.readString();
		// The cast unboxes the Boolean; that works because writeToParcel always stored a non-null
		// Boolean in this slot.
		this.category = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.status = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.createdDate = in.readString();
		this.lastModifiedDate = in.readString();
	}

	/**
	 * createFromParcel delegates to the Parcel constructor; newArray returns an array of the given
	 * length filled with nulls.
	 */
	public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
		@Override
		public GoodsBean createFromParcel(Parcel source) {
			return new GoodsBean(source);
		}

		@Override
		public GoodsBean[] newArray(int size) {
			return new GoodsBean[size];
		}
	};

	/**
	 * Repeats the Parcel constructor's reads into this existing instance, so it must stay in step
	 * with writeToParcel in the same way.
	 */
	public void readFromParcel(Parcel source) {
		this.id = source.readString();
		this.itemId = source.readString();
		this.goodName = source.readString();
		this.goodImg = source.readString();
		this.goodUrl = source.readString();
		this.originalPrice = source.readString();
		this.presentPrice = source.readString();
		this.category = (Boolean)source.readValue(Boolean.class.getClassLoader());
		this.status = (Boolean)source.readValue(Boolean.class.getClassLoader());
		this.createdDate = source.readString();
		this.lastModifiedDate = source.readString();
	}
}
