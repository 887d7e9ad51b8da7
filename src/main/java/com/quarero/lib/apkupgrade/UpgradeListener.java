/*
 * Callback fired when the user chooses quit in a forced-upgrade dialog.
 */
package com.quarero.lib.apkupgrade;

public interface UpgradeListener {

    void onAppExit();
}
