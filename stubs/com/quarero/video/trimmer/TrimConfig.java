package com.quarero.video.trimmer;

import android.content.Context;

/**
 * Stand-in for the video trimmer library: how long a cut may be and whether the trimmer offers
 * the VIP link to longer cuts.
 */
public class TrimConfig {
    int maxSeconds;
    int thumbCount;
    boolean showVipLink;

    public void init(Context context, int maxSeconds, int thumbCount, boolean showVipLink) {
        this.maxSeconds = maxSeconds;
        this.thumbCount = thumbCount;
        this.showVipLink = showVipLink;
    }
}
