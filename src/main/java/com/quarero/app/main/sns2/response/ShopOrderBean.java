/*
 * Holds one shop order item that Gson fills from JSON and that moves between Android components as
 * a Parcelable. Gson fills the five string fields by their serialized names, and checked is a
 * selection flag kept alongside them. writeToParcel, the Parcel constructor and readFromParcel all
 * use one fixed order: the checked byte first, then itemId, goodName, goodImg, sku and orderDate.
 * Changing one of the three without the others shifts every later field.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 购物订单对象
 */
public class ShopOrderBean implements Parcelable {
    @SerializedName("itemId")
    private String itemId;
    @SerializedName("goodName")
    private String goodName;
    @SerializedName("goodImg")
    private String goodImg;
    @SerializedName("sku")
    private String sku;
    @SerializedName("orderDate")
    private String orderDate;
    private boolean checked;

    public String getGoodImg() {
        return goodImg;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getSku() {
        return sku;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public ShopOrderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean goes over as one byte, 1 for true and 0 for false; the readers treat any
        // non-zero byte as true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemId);
        dest.writeString(this.goodName);
        dest.writeString(this.goodImg);
        dest.writeString(this.sku);
        dest.writeString(this.orderDate);
    }

    public ShopOrderBean(Parcel in) {
        this.checked = in.readByte() != 0;
        this.itemId = in.readString();
        this.goodName = in.readString();
        this.goodImg = in.readString();
        this.sku = in.readString();
        this.orderDate = in.readString();
    }

    /**
     * Refills an existing instance in place, reading in the same order as the Parcel constructor,
     * so the two must change together.
     */
    public void readFromParcel(Parcel in) {
        this.checked = in.readByte() != 0;
        this.itemId = in.readString();
        this.goodName = in.readString();
        this.goodImg = in.readString();
        this.sku = in.readString();
        this.orderDate = in.readString();
    }

    /**
     * Android rebuilds instances from a parcel through createFromParcel; newArray returns a
     * null-filled array of the requested size.
     */
    public static final Parcelable.Creator<ShopOrderBean> CREATOR = new Parcelable.Creator<ShopOrderBean>() {
        @Override
        public ShopOrderBean createFromParcel(Parcel source) {
            return new ShopOrderBean(source);
        }

        @Override
        public ShopOrderBean[] newArray(int size) {
            return new ShopOrderBean[size];
        }
    };
}
