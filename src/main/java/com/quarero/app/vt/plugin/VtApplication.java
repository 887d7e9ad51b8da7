/*
 * Application subclass whose startup only logs a debug line after the platform's own
 * initialisation.
 */
package com.quarero.app.vt.plugin;

import android.app.Application;
import android.util.Log;

public class VtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Vkrun", "com.quarero.app.vt.plugin");
    }
}
