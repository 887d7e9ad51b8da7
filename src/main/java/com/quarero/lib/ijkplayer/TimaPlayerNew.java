/*
 * Extends TimaPlayer with setters that a hosting Activity calls to configure the player page. Each
 * setter acts directly on views found in that Activity or on inherited state. All visibility
 * changes go through one helper that skips views the layout lacks, so a layout that omits a
 * control does not crash.
 */
package com.quarero.lib.ijkplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

/**
 * The player of TimaPlayerActivity: TimaPlayer with a title, optional back, previous/next and
 * full-screen controls, a retry wait, a scale type, and volume/brightness gestures that can be
 * turned on apart from the seek gesture.
 */
public class TimaPlayerNew extends TimaPlayer {
    /**
     * Every view lookup goes through this Activity, so the player's views must be in its content
     * view.
     */
    private final Activity activity;
    /**
     * Read only when gesture is called, so it must be set before that call to have any effect.
     */
    private boolean volumeAndBrightness;

    public TimaPlayerNew(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void volumeAndBrightness(boolean enable) {
        volumeAndBrightness = enable;
    }

    /**
     * The touch gestures are on when asked for, or when volume and brightness are.
     */
    @Override
    public void gesture(boolean enable) {
        super.gesture(enable || volumeAndBrightness);
    }

    /**
     * The wait before a failed stream is opened again, in milliseconds.
     */
    public void setRetryTime(long retryMs) {
        retryDelay = retryMs;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than landscape, including undefined, is passed on as portrait
        // (true).
        onConfigurationChanged(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setFullScreenOnly(boolean fullScreenOnly) {
        show(R.id.app_video_fullscreen, !fullScreenOnly);
        if (fullScreenOnly) {
            // Passing false only shows the button again; it does not release an orientation locked
            // by an earlier call.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void setShowNavIcon(boolean show) {
        show(R.id.app_video_finish, show);
    }

    public void preNext(boolean enable) {
        show(R.id.app_video_previous, enable);
        show(R.id.app_video_next, enable);
    }

    /**
     * "fillParent" stretches the picture over the player; any other type keeps its proportions.
     */
    public void setScaleType(String scaleType) {
        if ("fillParent".equals(scaleType)) {
            ((IjkVideoView) activity.findViewById(R.id.video_view)).setmVideoHeightMatchParent();
        }
    }

    /**
     * Unlike show, this assumes the title view exists; a layout without it fails here with a
     * NullPointerException.
     */
    public void setTitle(String title) {
        ((TextView) activity.findViewById(R.id.app_video_title)).setText(title);
    }

    private void show(int id, boolean visible) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
