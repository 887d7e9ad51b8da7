/*
 * Shows messages through one shared Toast whose visible time comes from a Handler timer instead of
 * the toast's own duration. Every call cancels the pending hide, updates or creates the toast,
 * schedules a cancel and shows it. A new message therefore replaces the current one and restarts
 * its countdown.
 */
package com.quarero.app.main.sns.utils;

import android.content.Context;
import android.os.Handler;

import com.quarero.carnet.m.main.kit.Toast;

public class ToastUtil {
    /**
     * Handler() binds to the Looper of the thread that first loads this class, so that thread
     * needs a Looper.
     */
    private static Handler handler = new Handler();
    /**
     * Null until the first showToast. hideToastTask can only run after showToast has set it,
     * because only showToast posts that task.
     */
    private static Toast toast;

    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    /**
     * A single toast is reused. Later calls only change its text (context is used only for the
     * first toast) and restart the hide timer. A lengthMillis of 0 means 2000 ms, 1 means 3000 ms,
     * and any other value is taken as milliseconds.
     */
    public static void showToast(Context context, String msg, int lengthMillis) {
        handler.removeCallbacks(hideToastTask);
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        long length;
        if (lengthMillis == 0) {
            length = 2000;
        } else if (lengthMillis == 1) {
            length = 3000;
        } else {
            length = lengthMillis;
        }
        handler.postDelayed(hideToastTask, length);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        // Passes 2000, which matches neither special value 0 nor 1, so the toast is hidden after
        // 2000 ms, the same as passing 0.
        showToast(context, msg, 2000);
    }

    public static void showToast(Context context, int resId) {
        // The string is resolved with the caller's context before the shared toast is touched.
        showToast(context, context.getString(resId));
    }
}
