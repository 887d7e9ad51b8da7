package com.beizi.fusion;

/** Stand-in for the Beizi ad SDK's banner callbacks (no ad service here). */
public interface BannerAdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailed(int errorCode);

    void onAdClick();

    void onAdClosed();
}
