/*
 * Confirmation screen shown before the bridge starts. Cancel reports an idle state. Confirm first
 * sends the user to the app's details settings if system settings are not writable, then launches
 * the consent intent carried in the PREPARE_INTENT extra. The bridge starts only after an approved
 * consent or when no consent intent was supplied, and both of those paths finish the activity.
 */
package com.quarero.lib.netbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class NetBridgeDialogAct extends Activity {
    private static final int REQUEST_PREPARE = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final String EXTRA_PREPARE_INTENT = "PREPARE_INTENT";

    private void startPrepare() {
        // A null extra means no consent intent was supplied, so the bridge starts directly and the
        // dialog closes.
        Intent prepare = getIntent().getParcelableExtra(EXTRA_PREPARE_INTENT);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_PREPARE);
        } else {
            startWithoutCheck();
            finish();
        }
    }

    private void startWithoutCheck() {
        NetBridgeManager.getInstance().startWithoutCheck();
    }

    public void clickCancel(View btn) {
        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_IDLE);
        finish();
    }

    public void clickConfirm(View btn) {
        if (!Util.canWriteSettings()) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTINGS);
        } else {
            startPrepare();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PREPARE) {
            if (resultCode == Activity.RESULT_OK) {
                startWithoutCheck();
            }
            finish();
        } else if (requestCode == REQUEST_SETTINGS && Util.canWriteSettings()) {
            startPrepare();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_confirm_dialog);
    }
}
