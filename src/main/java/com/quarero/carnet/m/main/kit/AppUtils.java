/*
 * Finds the running Application without being given a context, and stores the last recorded app
 * version name and code in the "AppUtils" preferences file. getApp asks ActivityThread by
 * reflection and caches the result, and the version methods all open their preferences through it.
 */
package com.quarero.carnet.m.main.kit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * app工具类
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Holding the Application in a static field is acceptable because it lives as long as the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application sApp;
    private static final String VERSION_NAME_KEY = "VERSION_NAME";
    private static final String VERSION_CODE_KEY = "VERSION_CODE";

    @SuppressLint("PrivateApi")
    private static Application getCurrentApplication()
    {
        Application currentApp = null;
        try
        {
            // currentApplication is a hidden static method, so it is reached by reflection; any
            // failure is printed and gives null.
            Class activityThreadClass=Class.forName("android.app.ActivityThread");
            Method method=activityThreadClass.getMethod("currentApplication");
            // A null receiver works because the method is static.
            currentApp = (Application)method.invoke(null,(Object[])null );

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return currentApp;
    }

    public static Application getApp() {
        // Only a non-null result is cached, so a failed lookup is retried on the next call before
        // the exception is thrown.
        if (sApp != null) return sApp;
        sApp = getCurrentApplication();
        if (sApp != null) return sApp;
        throw new RuntimeException("Boom! Can't Get Application!");
    }

    public static int getAppVersionCode() {
        // TAG doubles as the preferences file name, so renaming it would lose the stored versions.
        SharedPreferences sharedPreferences = getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // -1 means no version has been recorded yet.
        return sharedPreferences.getInt(VERSION_CODE_KEY, -1);
    }

    public static String getAppVersionName() {
        SharedPreferences sharedPreferences = getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(VERSION_NAME_KEY, "-NO_VERSION_NAME-");
    }

    public static void updateVersions(String versionName, int versionCode) {
        SharedPreferences sharedPreferences = getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Name and code go into one edit, so they are applied together, in the background.
        sharedPreferences.edit().putString(VERSION_NAME_KEY, versionName).putInt(VERSION_CODE_KEY, versionCode).apply();
    }


}
