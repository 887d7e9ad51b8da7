/*
 * Declares what the presenter needs from its screen: its context, the choice of download model, a
 * hook that completes the request, and the three dialogs.
 */
package com.quarero.carnet.base.upgrade.view;

import android.content.Context;

import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;
import com.quarero.carnet.base.upgrade.bean.UpgradeReqInfo;

/**
 * The screen that the upgrade presenter checks for, downloads and installs upgrades on.
 */
public interface IUpgradeView {
    Context getContext();

    /**
     * Asked again at each step: starting, status, file lookup and clearing all branch on it.
     */
    boolean isSysDownload();

    /**
     * On the old-plugin path the request already holds package and version, so what the view sets
     * here wins. On the new-plugin path the request starts empty.
     */
    void fillUpgradeReqInfo(UpgradeReqInfo reqInfo);

    void showUpgradeDialog(UpgradeInfo upgradeInfo);

    void showInstallDialog(UpgradeInfo upgradeInfo, String upgradeFile);

    /**
     * Used for a mandatory upgrade whose file has already been downloaded.
     */
    void showForceInstallDialog(UpgradeInfo upgradeInfo, String upgradeFile);
}
