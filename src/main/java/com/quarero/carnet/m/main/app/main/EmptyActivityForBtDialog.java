/*
 * Transient activity with no layout of its own. It exists only to host a prompt dialog whose
 * sub-message is the "msg" intent extra. Cancel dismisses the dialog and finishes. Confirm opens
 * the system Bluetooth settings screen, then dismisses and finishes. Either button ends the
 * activity, so it lives only as long as the dialog.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

public class EmptyActivityForBtDialog extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both static flags on VtBaseActivity must be true; otherwise orientation is left to the
        // manifest or the system default.
        if(VtBaseActivity.isLaunched && VtBaseActivity.isOrientationLand) {
            EmptyActivityForBtDialog.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        // The message is passed to setSubMsg unchanged, so a missing extra arrives there as null.
        String msg = intent.getStringExtra("msg");
        showBluetoothDialog(msg);
    }

    private void showBluetoothDialog(String msg) {
        new TimaMsgDialog.Builder(this).setMsg(R.string.prompt).setSubMsg(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent enableBtIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        // NEW_TASK lets the settings screen start in its own task, since this
                        // activity finishes right after launching it.
                        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(enableBtIntent);
                        dialog.dismiss();
                        // Finishing after the dismiss means no blank activity is left behind once
                        // the dialog is gone.
                        finish();
                    }
                })
                .show();
    }
}
