/*
 * Settings screen with two clickable rows: one opens DeviceListActivity and the other starts a
 * version-info screen. clickBack closes the screen.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.rl_device_manager).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_device_manager:
                Intent intent = new Intent(this, DeviceListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                // The version screen is named only by a class-name string resolved in this app's
                // package, so if no such activity exists startActivity throws
                // ActivityNotFoundException.
                ComponentName comp = new ComponentName(this, "com.quarero.forward.eyes.setting.activity.VersionInfoActivity");
                Intent aboutIntent = new Intent("action.module.start.activity");
                aboutIntent.setComponent(comp);
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Ends this activity and returns to the screen that opened it.
     */
    public void clickBack(View view) {
        finish();
    }
}
