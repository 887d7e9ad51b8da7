/*
 * Holds a point and its place names, passed between the location and POI code and across Android
 * Parcels. writeToParcel and both readers use the same field order: lat, lng, city, province,
 * address, then addr_city_district. A Parcel is read back by position, so any added field must go
 * into all three at the same place.
 */
package com.quarero.location.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 坐标对象
 */
public class LocationEntity implements Parcelable {
    /**
     * Like lng, this defaults to 0.0 when nothing sets it.
     */
    public double lat;// 纬度
    public double lng = 0;// 经度

    /**
     * These start empty, but values copied from SDK getters may be null. writeString and
     * readString carry null through unchanged.
     */
    public String city = "";// 城市
    public String province = "";// 省份
    public String address = "";// 地址信息
    public String addr_city_district = "";// 区域信息

    public LocationEntity() {

    }


    /**
     * Parcelable requires this static CREATOR for Android to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel source) {
            return new LocationEntity(source);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This refills an existing object in the same order as the Parcel constructor below.
     */
    public void readFromParcel(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        city = in.readString();
        province = in.readString();
        address = in.readString();
        addr_city_district = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(address);
        dest.writeString(addr_city_district);
    }

    public LocationEntity(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.city = in.readString();
        this.province = in.readString();
        this.address = in.readString();
        this.addr_city_district = in.readString();
    }


}
