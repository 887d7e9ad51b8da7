/*
 * Shows the first SIM-change step and opens ChangeSim2Activity for a result. When that step
 * returns OK, this activity passes its own OK result up and closes, so the chain unwinds to its
 * caller. Leaving here by back returns no OK.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

/**
 * First step of changing the device's SIM card: what to do before the new card is activated.
 * "下一步" opens ChangeSim2Activity; once it reports the card activated, this step closes too.
 */
public class ChangeSim1Activity extends BaseActivity {
    /**
     * Identifies ChangeSim2Activity's answer in onActivityResult; it must match the code passed in
     * clickNext.
     */
    private static final int REQUEST_CODE_CHANGE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim1);
    }

    public void clickBack(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED, so the change counts as
        // not done.
        finish();
    }

    public void clickNext(View view) {
        startActivityForResult(new Intent(this, ChangeSim2Activity.class), REQUEST_CODE_CHANGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or any other second step leaves this screen open, so the user can try again
        // or go back.
        if (requestCode == REQUEST_CODE_CHANGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
