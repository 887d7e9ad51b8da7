/*
 * Performs one check before a Glide load. It unwraps ContextWrapper layers until it reaches an
 * Activity, then accepts the context unless that activity is destroyed or finishing.
 */
package com.quarero.app.main.sns2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Glide refuses to start a load for an activity that is destroyed; callers ask here first.
 */
public class Glidex {

    /**
     * False for no context, or for an activity (also behind a ContextWrapper) that is finishing
     * or destroyed.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        // Stops at the first Activity, or when a wrapper has no base or wraps itself, so a
        // self-referencing wrapper cannot loop forever.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // Contexts that are not activities, such as the application context, are always accepted.
        return true;
    }
}
