/*
 * Request body that a client fills in to ask for upgrade information. It holds device, partner and
 * app identifiers as plain strings with getters and setters. Every field stays null until set,
 * except osType, which the constructor sets to "ANDROID". No validation or derived values live
 * here.
 */
package com.quarero.carnet.base.upgrade.bean;

/**
 *
 * 客户端升级请求体
 */
public class UpgradeReqInfo {

	private String customCode;
	private String osType;
	private String packageName;
	private String appVersion;
	
	private String manufacturer;

	private String partnerType;

	private String icChip;
	private String solutionProvider;
	private String url;
	private String apkType;

	public UpgradeReqInfo() {
		super();
		// The only default; callers that target another platform must override it with setOsType.
		osType = "ANDROID";
	}
	
	public String getApkType() {
		return apkType;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	public String getCustomCode() {
		return customCode;
	}
	
	public String getIcChip() {
		return icChip;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	
	public String getOsType() {
		return osType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public String getSolutionProvider() {
		return solutionProvider;
	}

	public String getUrl() {
		return url;
	}

	public void setApkType(String apkType) {
		this.apkType = apkType;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setIcChip(String icChip) {
		this.icChip = icChip;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}
	
	public void setSolutionProvider(String solutionProvider) {
		this.solutionProvider = solutionProvider;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
