/*
 * Settings screen with two rows: one opens the device list, the other opens a version-info screen
 * named by a fully qualified class name, and clickBack simply finishes the activity.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        findViewById(R.id.rl_device_manager).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_device_manager) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_about) {
            Intent intent = new Intent("action.module.start.activity");
            // The explicit ComponentName, built with this app's package, decides which activity
            // starts regardless of the action string, so that class must be declared under this
            // package or startActivity throws ActivityNotFoundException.
            ComponentName comp = new ComponentName(this, "com.quarero.forward.eyes.setting.activity.VersionInfoActivity");
            intent.setComponent(comp);
            startActivity(intent);
        }
    }

    public void clickBack(View v) {
        finish();
    }
}
