/*
 * Shows the device screen: sets the layout and title, places a DeviceFragment in
 * fragment_container, and sends the add button to ActivitySelectDevice. BaseActivity's initView
 * hook calls initViews, which attaches the click listener and inserts the fragment, and then
 * initPresenters, which is empty. Analytics events mark entering in initView and leaving in
 * onDestroy.
 */
package com.quarero.carnet.m.main.module.mine.device;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.support.v4.app.x;
import android.view.View;
import android.widget.ImageView;

import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.common.analytics.AnalyticsManager;
import com.quarero.carnet.base.common.analytics.StatisticsEvent;
import com.quarero.carnet.m.base.ui.common.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.module.homepage.view.ActivitySelectDevice;
import com.quarero.carnet.statistics.ActionEvent;
import com.quarero.carnet.statistics.ActionMonitor;

public class ActivityDevice extends BaseActivity implements View.OnClickListener {
    private DeviceFragment deviceFragment;
    private ImageView addButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device);
        initTitleBar();
        setTopbarTitle(R.string.mine_tools);
        showLeftButton();
        Logger.debug("<plugins>ActivityDevice initView");
        initViews();
        // Runs after initViews; it has no body.
        initPresenters();
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.DEVICEMANAGE_IN);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initViews() {
        Logger.debug("<plugins>ActivityDevice initViews");
        addButton = (ImageView) findViewById(R.id.iv_device_add);
        addButton.setClickable(true);
        addButton.setOnClickListener(this);

        // Runs once from initViews, after the add button has its listener.
        showDeviceFragment();
    }

    private void showDeviceFragment() {
        Logger.debug("<plugins>ActivityDevice showFragment");
        // A new DeviceFragment is made on every call, including when an older one is already
        // present.
        deviceFragment = new DeviceFragment();
        Fragment fg = getSupportFragmentManager().a("device");
        x transaction = getSupportFragmentManager().a();
        // Branches on whether the lookup with the "device" tag returns a fragment. In the else
        // branch, the found fragment and the new one are handled in two separate transactions.
        if (fg == null) {
            transaction.a(R.id.fragment_container, deviceFragment, "device");
            transaction.b(deviceFragment).c();
        } else {
            Logger.debug("<plugins>ActivityDevice showFragment fg != null");
            try {
                transaction.a(fg).b();
                transaction = getSupportFragmentManager().a();
                transaction.a(R.id.fragment_container, deviceFragment, "device").b(deviceFragment).b();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in that branch is printed and the activity closes instead of
                // crashing.
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_device_add:
                // The action is recorded before the selection screen opens.
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.INSTALL_PLUGIN);
                startSelectDevice();
                break;
        }
    }

    private void startSelectDevice() {
        Intent intent = new Intent(mContext, ActivitySelectDevice.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Logs before BaseActivity's teardown; the analytics exit event is sent after it.
        Logger.debug("<plugins>ActivityDevice onDestroy");
        super.onDestroy();
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.DEVICEMANAGE_OUT);
    }
}
