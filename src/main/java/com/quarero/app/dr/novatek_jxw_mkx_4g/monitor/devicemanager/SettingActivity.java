/*
 * Settings screen with two rows: one opens the device list inside this app, the other opens a
 * version information screen named by its full class name. Both rows share the single onClick,
 * which chooses by the clicked view's id, and clickBack closes the screen.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    //返回
    public void clickBack(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rl_device_manager) {
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.rl_about) {
            // The target is given only as a class name string, so it is resolved at launch, and
            // startActivity throws ActivityNotFoundException if no such activity is declared.
            ComponentName componentName = new ComponentName(this, "com.quarero.forward.eyes.setting.activity.VersionInfoActivity");
            Intent pushIntent = new Intent("action.module.start.activity");
            pushIntent.setComponent(componentName);
            startActivity(pushIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        setContentView(R.layout.activity_setting);
        findViewById(R.id.rl_device_manager).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
    }
}
