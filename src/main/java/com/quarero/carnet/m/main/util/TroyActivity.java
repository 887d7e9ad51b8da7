/*
 * Builds its two buttons in code, without a layout file. Each button broadcasts TROY_ACTION with
 * its fixed cmd string through LocalBroadcastManager. The screen keeps no state and gets no reply,
 * so it shows nothing about whether a command took effect.
 */
package com.quarero.carnet.m.main.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The developer screen (About, developer mode, long press on the logo): its commands go to the
 * main screen's watcher as TROY_ACTION with a "cmd" extra: bind_wifi keeps the phone's traffic on
 * the dash cam's Wi-Fi, unbind_wifi releases it.
 */
public class TroyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(commandButton("绑定Wi-Fi", "bind_wifi"));
        layout.addView(commandButton("解绑Wi-Fi", "unbind_wifi"));
        setContentView(layout);
    }

    private Button commandButton(String text, final String cmd) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local broadcasts reach only receivers registered with LocalBroadcastManager in
                // this process. If none is registered at that moment, the tap does nothing.
                LocalBroadcastManager.getInstance(TroyActivity.this).sendBroadcast(new Intent("TROY_ACTION").putExtra("cmd", cmd));
            }
        });
        return button;
    }
}
