/*
 * Contract for an upgrade checker that delivers a fetched UpgradeInfoList to one registered
 * listener.
 */
package com.quarero.carnet.base.upgrade.model;

import com.quarero.carnet.base.upgrade.bean.UpgradeInfoList;

public interface IUpgradeCheckModel {

	public void setOnCheckUpgradeInfoListener(
			ICheckUpgradeListener listener);

	public interface ICheckUpgradeListener {
		public void OnResponse(UpgradeInfoList upgradeInfoList);
	}

}
