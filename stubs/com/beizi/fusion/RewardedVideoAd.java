package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Beizi ad SDK's rewarded video (no ad service here): loading reports no fill,
 * so nothing is shown and no reward is ever granted.
 */
public class RewardedVideoAd {
    private final RewardedVideoAdListener listener;
    private final NoFill noFill = new NoFill();

    public RewardedVideoAd(Context context, String adSpaceId, RewardedVideoAdListener listener, long timeoutMillis, int orientation) {
        this.listener = listener;
    }

    public void loadAd() {
        noFill.report(new NoFill.Report() {
            @Override
            public void run(int errorCode) {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showAd(Activity activity) {
    }

    public void destroy() {
        noFill.destroy();
    }
}
