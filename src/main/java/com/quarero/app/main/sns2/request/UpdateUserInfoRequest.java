/*
 * Holds editable profile values in private fields reached only through getters and setters. Each
 * field has a Gson SerializedName key equal to its own name, so the keys stay fixed if a field is
 * renamed. Unset String and Integer fields stay null, while sex always carries a value.
 */
package com.quarero.app.main.sns2.request;

import com.google.gson.annotations.SerializedName;

public class UpdateUserInfoRequest {
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("logoUrl")
    private String logoUrl;
    /**
     * Integer rather than int, so an unset brand stays null; Gson leaves null fields out of its
     * output by default, so an unset id is not sent as 0.
     */
    @SerializedName("vehicleBrandId")
    private Integer vehicleBrandId;
    /**
     * Boxed for the same reason as vehicleBrandId: null means unset instead of 0.
     */
    @SerializedName("vehicleSeriesId")
    private Integer vehicleSeriesId;
    @SerializedName("userIntroduce")
    private String userIntroduce;
    @SerializedName("userHabitation")
    private String userHabitation;
    /**
     * Age is kept as a String, not a number, so its format is whatever the caller puts in.
     */
    @SerializedName("age")
    private String age;
    /**
     * A primitive boolean, so unlike the Integer ids it can never be null; it defaults to false
     * and is always serialized.
     */
    @SerializedName("sex")
    private boolean sex;

    public String getAge() {
        return age;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserHabitation() {
        return userHabitation;
    }

    public String getUserIntroduce() {
        return userIntroduce;
    }

    public Integer getVehicleBrandId() {
        return vehicleBrandId;
    }

    public Integer getVehicleSeriesId() {
        return vehicleSeriesId;
    }

    public boolean isSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public void setUserHabitation(String userHabitation) {
        this.userHabitation = userHabitation;
    }

    public void setUserIntroduce(String userIntroduce) {
        this.userIntroduce = userIntroduce;
    }

    public void setVehicleBrandId(Integer vehicleBrandId) {
        this.vehicleBrandId = vehicleBrandId;
    }

    public void setVehicleSeriesId(Integer vehicleSeriesId) {
        this.vehicleSeriesId = vehicleSeriesId;
    }
}
