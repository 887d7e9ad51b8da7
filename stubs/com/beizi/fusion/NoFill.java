package com.beizi.fusion;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Beizi ad SDK (no ad service here): every request ends in "no fill", reported
 * on the main thread after the call returns, unless the ad was destroyed before.
 */
class NoFill {
    static final int ERROR_NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean destroyed;

    interface Report {
        void run(int errorCode);
    }

    void report(final Report report) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && report != null) {
                    report.run(ERROR_NO_FILL);
                }
            }
        });
    }

    void destroy() {
        destroyed = true;
    }
}
