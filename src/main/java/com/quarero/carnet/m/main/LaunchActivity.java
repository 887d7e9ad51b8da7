/*
 * Starts the main screen and finishes at once. It never shows a view, and pressing back from the
 * main screen does not return here.
 */
package com.quarero.carnet.m.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarero.carnet.m.main.app.main.MainActivity;

/**
 * The launcher: opens the main screen and closes.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
