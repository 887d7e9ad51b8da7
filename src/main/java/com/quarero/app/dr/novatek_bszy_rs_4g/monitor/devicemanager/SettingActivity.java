/*
 * Settings screen with two rows. The device-management row opens DeviceListActivity. The about row
 * starts a version-info activity named only by class string, using an explicit component and a
 * custom action. clickBack closes the screen.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{
	
	public void clickBack(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.rl_device_manager).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;
		if (id == R.id.rl_device_manager) {
			intent = new Intent(this, DeviceListActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_about) {
			// The target class is given as a string inside this app's package, so nothing checks
			// it at compile time. If no such activity exists, startActivity throws
			// ActivityNotFoundException.
			ComponentName componentName = new ComponentName(this, "com.quarero.forward.eyes.setting.activity.VersionInfoActivity");
			intent = new Intent("action.module.start.activity");
			intent.setComponent(componentName);
			startActivity(intent);
		}
	}
}
