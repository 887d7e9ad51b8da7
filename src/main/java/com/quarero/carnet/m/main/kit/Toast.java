/*
 * Wraps one platform toast so callers import this class instead of android.widget.Toast. The
 * constants are the platform values, so they can be passed straight through.
 */
package com.quarero.carnet.m.main.kit;

import android.content.Context;

/**
 * The platform toast under the app's own name; the duration is 0 (short) or 1 (long).
 */
public class Toast {

    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private final android.widget.Toast toast;

    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Builds the platform toast at once; nothing is shown until show().
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return new Toast(android.widget.Toast.makeText(context, resId, duration));
    }

    public void setText(CharSequence text) {
        // Changes the text of the same toast, so one instance can be updated while on screen
        // instead of stacking new toasts.
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
