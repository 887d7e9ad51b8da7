package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Stand-in for gyf's ImmersionBar (not served by a registry): sets an activity's status bar
 * colour and whether its content fits the system windows.
 */
public class ImmersionBar {

    private final Activity activity;
    private boolean fitsSystemWindows;
    private Integer statusBarColor;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * The navigation bar is left as the system draws it.
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarColor(String color) {
        statusBarColor = Color.parseColor(color);
        return this;
    }

    public void init() {
        if (statusBarColor != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
    }

    /**
     * Does nothing in this stub, unlike ImmersionBar, whose destroy releases what it keeps for the
     * activity.
     */
    public void destroy() {
    }
}
