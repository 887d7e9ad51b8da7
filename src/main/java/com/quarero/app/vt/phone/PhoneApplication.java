/*
 * Application subclass that only logs a debug message tagged "Vkrun" at startup.
 */
package com.quarero.app.vt.phone;

import android.app.Application;
import android.util.Log;

public class PhoneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Vkrun", "com.quarero.app.vt.phone");
    }
}
