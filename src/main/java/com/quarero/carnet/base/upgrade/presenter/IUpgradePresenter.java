/*
 * Declares the upgrade operations an implementation must provide: starting and stopping, upgrading
 * now, later or by force, and installing a file.
 */
package com.quarero.carnet.base.upgrade.presenter;

/**
 * 应用升级接口类
 */

public interface IUpgradePresenter {
	
	public abstract void start();

	public abstract void stop();

	public abstract void upgradeNow();

	public abstract void upgradeLater();

	public abstract void upgradeInstall(String filePath);

	public abstract void upgradeInstallLater();

	public abstract void upgradeForce();
}
