/*
 * Base activity for device screens that closes itself when the device connection drops. onCreate
 * registers a local receiver for the DrHelper state-change action. On each such broadcast it asks
 * DrHelper whether it is disconnecting or disconnected, and if so calls the onDisconnected hook
 * and then finish. onDestroy unregisters the receiver before the superclass teardown.
 */
package com.quarero.lib.dr.res;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.dr.res.utils.DrHelper;

@SuppressLint("Registered")
public class BaseDRActivity extends BaseActivity implements View.OnClickListener {

    private BroadcastReceiver stateReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerStateReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    private void registerStateReceiver() {
        // The null check keeps a second call from registering another receiver;
        // unregisterStateReceiver resets it to null.
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
                        onDisconnected();
                        BaseDRActivity.this.finish();
                    }
                }
            };

            IntentFilter filter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
            LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
        }
    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Hook for subclasses, run before finish when a disconnect broadcast arrives; empty by
     * default.
     */
    protected void onDisconnected() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Makes this activity the click handler for each view; null entries are skipped, so optional
     * views can be passed.
     */
    public void setClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

}
