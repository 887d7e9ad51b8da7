/*
 * Bean for one app's upgrade record, read from and written to JSON with fastjson and also
 * Serializable. Server-side fields carry defaults: mandatory "N", status "ACTIVE", apkType
 * "PLUGIN" and an empty changelog. The local id and State are not serialized because their getters
 * are marked serialize = false. Two static helpers derive an int from a version string and read a
 * version from a cached file's name.
 */
package com.quarero.carnet.base.upgrade.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;

/**
 *
 * 升级信息
 */
public class UpgradeInfo implements Serializable {

	

	/**
	 * Local lifecycle of the app on this device; only the Installed, HasUpgrade and the two
	 * Upgrade* download states count as installed.
	 */
	public enum State {
		None, NotInstalled, Downloading, Downloaded, Installed, HasUpgrade, UpgradeDownloading, UpgradeDownloaded
	}

	private long id;
	// app的名字
	private String appName; // 名称
	// app图标地址
	private String iconUrl; // app图标
	// app版本号
	private String version; // 版本号
	private long pkgSize; // apk文件大小
	// app下载地址
	private String downloadUrl; // 下载地址
	// app新版本描述信息
	private String changlog = ""; // 新版本描述信息
	// 是否强制升级
	private String mandatory = "N";
	// app升级状态
	private String status = "ACTIVE";
	// app升级的类型
	private String apkType = "PLUGIN";
	// app的包名
	private String packageName; // 包名
	// app 入口
	private String clsName; // class
	private boolean isNew = false;

	// 匹配规则
	private int orderRule;

	// 本地状态，是否已经安装
	private State state = State.None;

	public boolean IsInstalled() {
		return state == State.HasUpgrade || state == State.UpgradeDownloaded
				|| state == State.UpgradeDownloading
				|| state == State.Installed;
	}

	public UpgradeInfo() {
		super();
		// -1 means no local id has been assigned yet; both constructors start from it.
		id = -1l;
	}

	public UpgradeInfo(String appName, String packageName, String version,
			long pkgSize, String downloadUrl) {
		super();
		setAppName(appName);
		setPackageName(packageName);
		setVersion(version);
		setPkgSize(pkgSize);
		setDownloadUrl(downloadUrl);
		id = -1l;
	}

	public String getApkType() {
		return apkType;
	}

	public String getAppName() {
		return appName;
	}

	public String getChanglog() {
		return changlog;
	}

	public String getClsName() {
		return clsName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@JSONField(serialize = false)
	public long getId() {
		return id;
	}

	public String getMandatory() {
		return mandatory;
	}

	public int getOrderRule() {
		return orderRule;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getPkgSize() {
		return pkgSize;
	}

	@JSONField(serialize = false)
	public State getState() {
		return state;
	}

	/**
	 * 
	 * 获取状态
	 */
	public String getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public boolean isNew() {
		return isNew;
	}

	// 截取版本字符串并转换为 int
	public static int cutStringToInt(String version, String word) {
		// An empty word parses the whole string. Otherwise the part before the first occurrence is
		// parsed: ("12.3", ".") gives "12" and then 12. If word is absent, indexOf returns -1 and
		// substring throws.
		if ("".equals(word)) {
			return Integer.parseInt(version);
		}
		int wordIndex = version.indexOf(word);
		return Integer.parseInt(version.substring(0, wordIndex));

	}

	// 返回缓存版本号
	public static String getCacheApkVersion(String path, String appName) {
		// Returns null when path is not a listable directory or no file name contains appName. If
		// several files match, the last one listed wins.
		File rootFile = new File(path);
		File[] files = rootFile.listFiles();
		String version = null;
		if (files == null) {
			return version;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				continue;
			} else {
				String fileName = file.getName();
				if (fileName.contains(appName)) {
					// Drops everything up to and including the first two dots: "foo.bar.1.0"
					// becomes "bar.1.0" and then "1.0". If a dot is missing, indexOf gives -1 and
					// nothing is cut at that step.
					version = fileName.substring(fileName.indexOf(".") + 1);
					version = version.substring(version.indexOf(".") + 1);
				}
			}
		}
		return version;
	}

	public void setApkType(String apkType) {
		this.apkType = apkType;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChanglog(String changlog) {
		this.changlog = changlog;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setOrderRule(int orderRule) {
		this.orderRule = orderRule;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPkgSize(long pkgSize) {
		this.pkgSize = pkgSize;
	}

	public void setState(State state) {
		this.state = state;
	}

	/**
	 * 
	 * 设置状态
	 * 
	 * @param status
	 *            状态
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Newline-separated dump of the server-side fields; iconUrl, clsName, id, state and
		// orderRule are left out.
		return appName + "\n" + version + "\n" + downloadUrl + "\n" + changlog
				+ "\n" + mandatory + "\n" + status + "\n" + packageName + "\n"
				+ apkType + "\n" + pkgSize;
	}
}
