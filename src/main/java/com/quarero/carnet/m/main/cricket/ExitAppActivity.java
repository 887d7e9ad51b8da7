/*
 * An activity with no UI that finishes itself and kills its own process as soon as it is created.
 */
package com.quarero.carnet.m.main.cricket;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

/**
 * Ends the app: started in a cleared task, it finishes and ends the process, so that the app
 * starts afresh the next time.
 */
public class ExitAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close; killProcess then ends the process at once, so nothing
        // after it runs.
        finish();
        Process.killProcess(Process.myPid());
    }
}
