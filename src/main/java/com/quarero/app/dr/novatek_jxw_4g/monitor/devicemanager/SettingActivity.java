/*
 * Settings screen with two clickable rows: one opens the device list, the other opens a
 * version-info screen named by class string, and a back handler closes the screen.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.app.dr.novatek_jxw_4g.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String VERSION_INFO = "com.quarero.forward.eyes.setting.activity.VersionInfoActivity";
    private static final String ACTION_START_ACTIVITY = "action.module.start.activity";

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both rows register this activity as listener in onCreate, so the view id decides the
        // route; any other id is ignored.
        int id = v.getId();
        if (id == R.id.rl_device_manager) {
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.rl_about) {
            // The target is named by string, not class reference, and resolved within this app's
            // package; the custom action is set alongside the explicit component.
            ComponentName component = new ComponentName(this, VERSION_INFO);
            Intent intent = new Intent(ACTION_START_ACTIVITY);
            intent.setComponent(component);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        (findViewById(R.id.rl_device_manager)).setOnClickListener(this);
        (findViewById(R.id.rl_about)).setOnClickListener(this);
    }
}
