/*
 * Holds one log record as strings, a success flag, a start time and a map of running start times,
 * and turns the record into one text line. The constructor gives every field a value, so a fresh
 * object already prints a complete line. clone gives a copy whose single fields can then be
 * changed on their own. constructAction reads the fields in a fixed order to build the line. The
 * getters and setters only read and assign one field each, with no checks.
 */
package com.quarero.carnet.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * One log record. The constructor sets every string to "" so unset fields print empty. Setters
 * accept null, which then prints as "null".
 */
public class StatisticsEntity implements Cloneable {
	/**
	 * Fixed to "MobileAction" by the constructor and printed as the first field of every line.
	 */
	private String logType;
	private String eventType;
	private String userName;
	private String eventTime;
	private String mobileSeriesNo;
	private String identificationCode;
	private String longitude;
	private String latitude;
	private String province;
	private String city;
	private String deviceSeriesNo;
	private String deviceType;
	private String osType;
	private String mobileBrand;
	private String osVersion;
	private String clientOper;
	private String manufacturer;
	private String solutionProvider;
	private String apkVersion;
	private String goodsCode;
	private boolean successflag;
	private String tag;
	private String action;
	private String timeConsuming;
	private String icChip;
	private String appVersion;
	/**
	 * The constructor does not set this, so it starts at 0 until setStartTimeLong is called; only
	 * its getter reads it.
	 */
	private long startTimeLong;

	/**
	 * Start times of running durations, keyed by event name. Clones share this same map.
	 */
	Map<String, Long> timeMap = new HashMap<String, Long>();


	public StatisticsEntity() {

		// Besides logType, only osType and action get non-empty defaults and successflag starts
		// true, so a record that sets nothing else still states its type, platform and direction.
		this.logType = "MobileAction";
		this.eventType = "";
		this.userName = "";
		this.eventTime = "";
		this.mobileSeriesNo = "";
		this.identificationCode ="";
		this.longitude = "";
		this.latitude = "";
		this.province = "";
		this.city = "";
		this.deviceSeriesNo = "";
		this.deviceType = "";
		this.osType = "ANDROID";
		this.mobileBrand = "";
		this.osVersion = "";
		this.clientOper = "";
		this.manufacturer = "";
		this.solutionProvider = "";
		this.apkVersion = "";
		this.goodsCode  = "";
		this.successflag = true;
		this.tag ="";
		this.action ="in";
		this.timeConsuming = "";
		this.icChip = "";
		this.appVersion = "";
	}

	/**
	 * Cloneable is implemented, so super.clone does not throw here; the null return is only a
	 * fallback. The copy is shallow.
	 */
	@Override
	public Object clone() {
		// Starting from null is what makes the catch path return null to the caller.
		StatisticsEntity copy = null;
		try {
			// Object.clone copies each field value as it is. Because strings are immutable,
			// setting a string on the copy leaves the original alone, but a put or remove on
			// timeMap through either object is seen by both.
			copy = (StatisticsEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * The field order is the line format: 26 fields joined by 25 "|" separators, none after the
	 * last. Nothing is escaped, so a value containing "|" shifts every later field. startTimeLong
	 * and timeMap are not written.
	 */
	public String constructAction() {
		// Worked example: a freshly built object yields
		// "MobileAction||||||||||||ANDROID||||||||true||in|||". There are twelve pipes before
		// ANDROID for the eleven empty fields in between, and three trailing pipes for the last
		// three empty fields.
		final StringBuffer buffer = new StringBuffer();
		buffer.append(logType).append("|") ;
		buffer.append(eventType).append("|") ;
		buffer.append(userName).append("|") ;
		buffer.append(eventTime).append("|") ;
		buffer.append(mobileSeriesNo).append("|") ;
		buffer.append(identificationCode).append("|");
		buffer.append(longitude).append("|") ;
		buffer.append(latitude).append("|") ;
		buffer.append(province).append("|") ;
		buffer.append(city).append("|") ;
		buffer.append(deviceSeriesNo).append("|") ;
		buffer.append(deviceType).append("|") ;
		buffer.append(osType).append("|") ;
		buffer.append(mobileBrand).append("|") ;
		buffer.append(osVersion).append("|") ;
		buffer.append(clientOper).append("|") ;
		buffer.append(manufacturer).append("|") ;
		buffer.append(solutionProvider).append("|") ;
		buffer.append(apkVersion).append("|") ;
		buffer.append(goodsCode).append("|") ;
		// The boolean prints as "true" or "false".
		buffer.append(successflag).append("|") ;
		buffer.append(tag).append("|") ;
		buffer.append(action).append("|") ;
		buffer.append(timeConsuming).append("|");
		buffer.append(icChip).append("|");
		buffer.append(appVersion);
		return buffer.toString() ;
	}

	public String getAction() {
		return action;
	}


	public void setAction(String action) {
		this.action = action;
	}


	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getClientOper() {
		return clientOper;
	}

	public void setClientOper(String clientOper) {
		this.clientOper = clientOper;
	}

	public String getDeviceSeriesNo() {
		return deviceSeriesNo;
	}

	public void setDeviceSeriesNo(String deviceSeriesNo) {
		this.deviceSeriesNo = deviceSeriesNo;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getIcChip() {
		return icChip;
	}

	public void setIcChip(String icChip) {
		this.icChip = icChip;
	}

	public String getIdentificationCode() {
		return identificationCode;
	}

	public void setIdentificationCode(String identificationCode) {
		this.identificationCode = identificationCode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getMobileBrand() {
		return mobileBrand;
	}

	public void setMobileBrand(String mobileBrand) {
		this.mobileBrand = mobileBrand;
	}

	public String getMobileSeriesNo() {
		return mobileSeriesNo;
	}

	public void setMobileSeriesNo(String mobileSeriesNo) {
		this.mobileSeriesNo = mobileSeriesNo;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSolutionProvider() {
		return solutionProvider;
	}

	public void setSolutionProvider(String solutionProvider) {
		this.solutionProvider = solutionProvider;
	}

	public long getStartTimeLong() {
		return startTimeLong;
	}

	public void setStartTimeLong(long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTimeConsuming() {
		return timeConsuming;
	}

	/**
	 * The value is stored as given, so any text, such as a count of seconds like "90", is printed
	 * unchanged.
	 */
	public void setTimeConsuming(String timeConsuming) {
		this.timeConsuming = timeConsuming;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isSuccessflag() {
		return successflag;
	}

	/**
	 * Being a primitive, the flag set on a clone never changes the object it was copied from.
	 */
	public void setSuccessflag(boolean successflag) {
		this.successflag = successflag;
	}
}
