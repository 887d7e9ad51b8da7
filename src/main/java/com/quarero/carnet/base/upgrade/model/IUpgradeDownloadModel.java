/*
 * Contract for starting an upgrade package download, which returns a Long, and for stopping it.
 */
package com.quarero.carnet.base.upgrade.model;

import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;

public interface IUpgradeDownloadModel {

	/**
	 * 开始下载
	 * 
	 * @param info
	 */
	public Long startDownload(UpgradeInfo info);

	/**
	 * 停止下载
	 * 
	 */
	public void stopDownload();

}
