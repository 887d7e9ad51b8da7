/*
 * Holds another user's profile as returned in a response: age, gender, avatar URL, nickname,
 * counts, home area, introduction, VIP level and an optional nested vehicle. userId and followFlag
 * have no @SerializedName. userId is read and written through its own accessors, and followFlag is
 * a public field. Two derived accessors soften missing data: getVehicleSeriesName returns an empty
 * string when there is no vehicle. isMan treats a missing gender as male.
 */
package com.quarero.app.main.sns2.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ManInfoResponse extends Response {
	@SerializedName("age")
	private String age;
	@SerializedName("followCount")
	private int followCount;
	@SerializedName("gender")
	private String gender;
	@SerializedName("logoUrl")
	private String logoUrl;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("preferenceCount")
	private int preferenceCount;
	@SerializedName("userHabitation")
	private String userHabitation;
	@SerializedName("userIntroduce")
	private String userIntroduce;
	@SerializedName("vehicle")
	private VehicleDTO vehicle;
	@SerializedName("vip")
	private int vip;

	private long userId;
	/**
	 * Public and without accessors, so callers read and write it directly.
	 */
	public boolean followFlag;

	public String getAge() {
		return age;
	}

	public int getFollowCount() {
		return followCount;
	}

	public String getGender() {
		return gender;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPreferenceCount() {
		return preferenceCount;
	}

	public String getUserHabitation() {
		return userHabitation;
	}

	public long getUserId() {

		return userId;
	}

	public String getUserIntroduce() {
		return userIntroduce;
	}

	public VehicleDTO getVehicle() {
		return vehicle;
	}

	/**
	 * Returns "" only when vehicle itself is null; if vehicle exists but has no series name, the
	 * result is null, so callers still need to handle null.
	 */
	public String getVehicleSeriesName() {
		if (vehicle != null) {
			return vehicle.getVehicleSeriesName();
		} else {
			return "";
		}
	}

	public int getVip() {
		return vip;
	}

	/**
	 * Returns true for null, for "" and for exactly "man"; the check is case-sensitive, so "Man"
	 * or "woman" returns false.
	 */
	public boolean isMan() {
		return TextUtils.isEmpty(gender) || gender.equals("man");
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPreferenceCount(int preferenceCount) {
		this.preferenceCount = preferenceCount;
	}

	public void setUserHabitation(String userHabitation) {
		this.userHabitation = userHabitation;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserIntroduce(String userIntroduce) {
		this.userIntroduce = userIntroduce;
	}

	public void setVehicle(VehicleDTO vehicle) {
		this.vehicle = vehicle;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	/**
	 * Nested static class for the vehicle object inside the profile JSON; each brand and series
	 * has an int id and a name.
	 */
	public static class VehicleDTO {
		@SerializedName("vehicleBrandId")
		private int vehicleBrandId;
		@SerializedName("vehicleBrandName")
		private String vehicleBrandName;
		@SerializedName("vehicleSeriesId")
		private int vehicleSeriesId;
		@SerializedName("vehicleSeriesName")
		private String vehicleSeriesName;

		public int getVehicleBrandId() {
			return vehicleBrandId;
		}

		public String getVehicleBrandName() {
			return vehicleBrandName;
		}

		public int getVehicleSeriesId() {
			return vehicleSeriesId;
		}

		public String getVehicleSeriesName() {
			return vehicleSeriesName;
		}

		public void setVehicleBrandId(int vehicleBrandId) {
			this.vehicleBrandId = vehicleBrandId;
		}

		public void setVehicleBrandName(String vehicleBrandName) {
			this.vehicleBrandName = vehicleBrandName;
		}

		public void setVehicleSeriesId(int vehicleSeriesId) {
			this.vehicleSeriesId = vehicleSeriesId;
		}

		public void setVehicleSeriesName(String vehicleSeriesName) {
			this.vehicleSeriesName = vehicleSeriesName;
		}
	}
}
