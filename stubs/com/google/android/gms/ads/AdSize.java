package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's banner size (no ad service here): a width and a height in dp. */
public class AdSize {
    private static final int BANNER_HEIGHT_DP = 50;

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The height is fixed at 50 dp, while AdMob works out the anchored adaptive height from
        // the device and its orientation.
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }
}
