package com.beizi.fusion;

import android.content.Context;

/** Stand-in for the Beizi ad SDK's draw (full-screen feed) ad (no ad service here): loading reports no fill. */
public class DrawAd {
    private final DrawAdListener listener;
    private final NoFill noFill = new NoFill();

    public DrawAd(Context context, String adSpaceId, DrawAdListener listener, long timeoutMillis) {
        this.listener = listener;
    }

    public void loadAd() {
        noFill.report(new NoFill.Report() {
            @Override
            public void run(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed(errorCode);
                }
            }
        });
    }

    public void destroy() {
        noFill.destroy();
    }
}
