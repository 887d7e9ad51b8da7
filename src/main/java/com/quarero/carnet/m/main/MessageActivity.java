/*
 * Forwards every extra of the intent that started it to the main screen, then finishes without
 * showing anything.
 */
package com.quarero.carnet.m.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarero.carnet.m.main.app.main.MainActivity;

/**
 * What a push notification opens: hands its extras (NOTIFICATION_OPEN_URI, the page to show) to
 * the main screen, which opens that page, and closes.
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent());
        // Clear-top together with single-top reuses a running main screen, which gets the extras
        // in onNewIntent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
