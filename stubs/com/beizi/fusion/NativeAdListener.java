package com.beizi.fusion;

import android.view.View;

/** Stand-in for the Beizi ad SDK's native (feed) ad callbacks (no ad service here). */
public interface NativeAdListener {
    void onAdLoaded(View ad);

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();

    void onAdClosed(View ad);

    void onAdClosed();
}
