/*
 * Base activity that finishes itself once the DrHelper connection drops, and routes clicks to a
 * single handler. onCreate registers a local broadcast receiver for the state-changed action and
 * onDestroy removes it. On each broadcast the receiver reads DrHelper's current state. If that
 * state is disconnecting or disconnected, it calls the onDisconnected hook and then finish.
 * Subclasses override onDisconnected and onClick, and pass their views to setClickListener.
 */
package com.quarero.lib.dr.res;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.dr.res.utils.DrHelper;

@SuppressLint("Registered")
public class BaseDRActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null exactly while registered, which makes registering and unregistering idempotent.
     */
    private BroadcastReceiver stateReceiver;

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private void registerStateReceiver() {
        // Prevents a second registration of the same receiver.
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored. State is read from DrHelper, so any other
                // state change leaves the activity open.
                if (DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
                    onDisconnected();
                    finish();
                }
            }
        };
        // Only broadcasts sent through the local manager with this exact action reach the
        // receiver.
        IntentFilter filter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops a callback from calling finish during teardown.
        unregisterStateReceiver();
        super.onDestroy();
    }

    /**
     * Empty hook, run just before finish.
     */
    public void onDisconnected() {

    }

    /**
     * Null entries are skipped. Every other view shares this activity's onClick.
     */
    public void setClickListener(View... list) {
        for (View e : list) {
            if (e != null) {
                e.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
