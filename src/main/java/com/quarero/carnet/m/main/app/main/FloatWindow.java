/*
 * Keeps a registry of floating views and moves each one onto the decor view of whichever activity
 * is passed to updateWindow, first removing it from the parent it was last added to. Activities
 * that use a floating theme, or that match the exclusion lists by class or by exact class name,
 * get no view. The last activity passed in is kept in a static field shared by all instances.
 * After a view is added, a callback registered on that activity hides it in landscape and shows it
 * again in other orientations unless hidden is set.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class FloatWindow {

    /**
     * Shared registry keyed by string; updateWindow walks its values, so every registered window
     * follows the current activity.
     */
    public static HashMap<String, FloatWindow> instances = new HashMap<>();

    private static Activity activity;
    private View floatView;

    private ViewGroup parent;

    private static String[] excludedClassNames;
    private static Class[] excludedClasses;

    private boolean hidden;

    /**
     * Each attach runs in its own try block, so an exception from one window is logged and the
     * remaining windows are still attached.
     */
    public static void updateWindow(Activity act) {
        Log.d("FloatWindow", "updateWindow->size:" + instances.size());
        activity = act;
        for (FloatWindow win : instances.values()) {
            try {
                win.attach(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Class entries match through isInstance, so subclasses are excluded too; name entries must
     * equal the exact runtime class name, so subclasses of a named class are not excluded. Either
     * list may be null and is then skipped.
     */
    public static boolean isExcluded(Activity activity) {
        if (excludedClasses != null) {
            for (Class clazz : excludedClasses) {
                if (clazz.isInstance(activity)) {
                    return true;
                }
            }
        }

        if (excludedClassNames != null) {
            for (String name : excludedClassNames) {
                if (name.equals(activity.getClass().getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public void show() {
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatView.setVisibility(View.GONE);
    }

    public void detach() {
        if (parent != null) {
            parent.removeView(floatView);
        }
    }

    public void attach(Activity activity) {
        if (activity == null) {
            return;
        }

        View decoView = activity.getWindow().getDecorView();
        if (!(decoView instanceof ViewGroup)) {
            return;
        }

        // Detaching comes before the theme and exclusion checks, so the view leaves the previous
        // activity even when the new one gets no view.
        detach();

        if (isFloatingTheme(activity) ||
                isExcluded(activity)) {
            return;
        }
        parent = (ViewGroup) decoView;
        // -1: append as the last child
        parent.addView(floatView, -1);
        activity.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hide();
                } else {
                    if (!hidden) {
                        show();
                    }
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
    }

    /**
     * Reads windowIsFloating from the activity theme; any exception counts as not floating, and
     * the typed array is recycled in every path.
     */
    private boolean isFloatingTheme(Activity activity) {
        TypedArray a = null;
        try {
            a = activity.getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.windowIsFloating
            });
            return a.getBoolean(0,false);
        } catch (Exception ignore) {
            return false;
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }
}
