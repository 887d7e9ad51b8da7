package com.beizi.fusion;

import android.view.View;

/** Stand-in for the Beizi ad SDK's draw (full-screen feed) ad callbacks (no ad service here). */
public interface DrawAdListener {
    void onAdLoaded(View ad);

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();

    void onVideoComplete();

    void onVideoPlayError();
}
