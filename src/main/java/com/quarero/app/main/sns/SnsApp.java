/*
 * Logs a fixed debug tag and the package string when the application process starts.
 */
package com.quarero.app.main.sns;

import android.app.Application;

import com.blankj.utilcode.util.LogUtils;

public class SnsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("Vkrun", "com.quarero.app.main.sns");
    }
}
