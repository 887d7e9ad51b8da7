package com.beizi.fusion;

import android.content.Context;

/** Stand-in for the Beizi ad SDK's native (feed) ad (no ad service here): loading reports no fill. */
public class NativeAd {
    private final NativeAdListener listener;
    private final NoFill noFill = new NoFill();

    public NativeAd(Context context, String adSpaceId, NativeAdListener listener, long timeoutMillis, int count) {
        this.listener = listener;
    }

    public void loadAd(float widthDp, float heightDp) {
        noFill.report(new NoFill.Report() {
            @Override
            public void run(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed(errorCode);
                }
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        noFill.destroy();
    }
}
