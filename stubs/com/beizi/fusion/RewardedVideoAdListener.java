package com.beizi.fusion;

/** Stand-in for the Beizi ad SDK's rewarded video callbacks (no ad service here). */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdShown();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoClick();

    void onRewarded();

    void onRewardedVideoComplete();

    void onRewardedVideoAdClosed();
}
