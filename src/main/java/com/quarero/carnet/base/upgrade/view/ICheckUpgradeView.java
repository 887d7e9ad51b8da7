/*
 * Declares what the check screen must give the presenter: its context and three dialogs, for an
 * upgrade to download, for no upgrade, and for a finished file to install.
 */
package com.quarero.carnet.base.upgrade.view;

import android.content.Context;

import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;

/**
 * The screen on which the user asks whether there is an upgrade.
 */
public interface ICheckUpgradeView {
    Context getContext();

    void showUpgradeDialog(UpgradeInfo upgradeInfo);

    void showNoUpgradeDialog();

    /**
     * UpgradePresenter calls this only after checking that the file at filePath exists.
     */
    void showInstallDialog(UpgradeInfo upgradeInfo, String filePath);
}
