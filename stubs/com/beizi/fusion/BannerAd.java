package com.beizi.fusion;

import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the Beizi ad SDK's banner (no ad service here): loading reports no fill. */
public class BannerAd {
    private final BannerAdListener listener;
    private final NoFill noFill = new NoFill();

    public BannerAd(Context context, String adSpaceId, BannerAdListener listener, long timeoutMillis) {
        this.listener = listener;
    }

    /**
     * Never fills the container, unlike the SDK; only a no-fill failure follows.
     */
    public void loadAd(float widthDp, float heightDp, ViewGroup container) {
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
