/*
 * Plays one video in a landscape, full-screen window, starting from the URL, thumbnail, position,
 * play state and total time given in the intent extras. An OrientationDetector reports device
 * turns to handleFullscreen. A landscape turn only locks the screen to that side, while a portrait
 * turn copies the player's position and play state into the result and then finishes. onCreate
 * builds the detector, onResume enables it and onPause disables it, and onPause also pauses
 * playback that onResume later restarts.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.dao.image.ImageLoader2;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.carnet.m.main.sns.view.videoplayer.VideoViewPlayer;

/**
 * Full-screen landscape player. Rotating to portrait closes it and returns the position and play
 * state to the caller.
 */
public class VideoPlayerActivity extends Activity {

    private static final String TAG = VideoPlayerActivity.class.getName();

    private VideoViewPlayer playerView;

    private Context context;
    private OrientationDetector orientationHelper;
    /**
     * Only onPause sets this, and only when playback was running or loading. Every onResume clears
     * it, so each pause and resume pair decides again.
     */
    private boolean resumeAfterPause = false;

    /**
     * The null check keeps the first detector and listener if this runs again.
     */
    private void initOrientationHelper() {
        if (orientationHelper == null) {
            orientationHelper = new OrientationDetector(context);
            orientationHelper.setInitialDirection(OrientationDetector.Direction.LANDSCAPE);
            orientationHelper.setOrientationChangeListener(new OrientationDetector.OrientationChangeListener() {
                @Override
                public void onOrientationChanged(int orientationValue, OrientationDetector.Direction orientation) {
                    // Portrait orientations end full screen. Landscape orientations only lock the
                    // screen to that side.
                    if (orientation == OrientationDetector.Direction.PORTRAIT) {
                        handleFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation == OrientationDetector.Direction.REVERSE_PORTRAIT) {
                        // Both portrait branches pass false, so either one finishes the screen.
                        // The orientation value is then only logged.
                        handleFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else if (orientation == OrientationDetector.Direction.LANDSCAPE) {
                        handleFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                        handleFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            });
        }
    }

    private void setOrientation(int screenOrientation) {
        // Every other value, including the intent default 0 (SCREEN_ORIENTATION_LANDSCAPE), gives
        // normal landscape.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            //将播放保持原始方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * This only sets the result, and the caller of this method must still call finish().
     */
    private void finishWithResult(int position, int playState) {
        // The result uses the keys position and playState. The starting intent names the state
        // videoPlayerState instead, so the two key sets differ.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("playState", playState);
        setResult(RESULT_OK, intent);
    }

    private void handleFullscreen(boolean fullscreen, int screenOrientation) {
        Log.d(TAG, "setFullscreen fullscreen: " + fullscreen + " screenOrientation: " + screenOrientation);
        if (fullscreen == false) {
            // The result is set before finish(), so the values read from playerView at this moment
            // are what the closing screen returns.
            finishWithResult(playerView.getCurrentPosition(), playerView.getPlayState());
            this.finish();
        } else {
            setOrientation(screenOrientation);
        }
    }

    private void enableOrientation() {
        if (orientationHelper != null) {
            orientationHelper.enable();
        }
    }

    private void disableOrientation() {
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_old_activity_video_player);
        playerView = (VideoViewPlayer) findViewById(R.id.videoViewPlayer);

        // The screen stays on during playback, and the full-screen flag hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;

        initOrientationHelper();

        // If an extra is missing, the number extras fall back to 0, and url and thumbnailUrl are
        // null.
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("url");
        String thumbnailUrl = intent.getStringExtra("thumbnailUrl");
        int position = intent.getIntExtra("position", 0);
        int screenOrientation = intent.getIntExtra("screenOrientation", 0);
        int videoPlayerState = intent.getIntExtra("videoPlayerState", 0);
        long totalTime = intent.getLongExtra("totalTime", 0);

        setOrientation(screenOrientation);
        ImageLoader2.getInstance().displayImage(context, playerView.getThumbImageView(), thumbnailUrl);
        playerView.setSmallScreen(false);
        playerView.setVoiceOpen(true);
        playerView.setTotalTime(totalTime);
        playerView.setVideoUrl(videoUrl);
        // Continues from the position and state the calling screen passed in.
        playerView.setPlayState(videoPlayerState, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks in enableOrientation and disableOrientation turn any later call into a
        // no-op. onPause has already disabled the detector before this point.
        orientationHelper = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The orientation sensor is off while in the background, so a rotation then cannot close
        // the player.
        disableOrientation();
        // A video that is still loading counts as playing here, so it is paused and then restarted
        // on resume as well.
        if (playerView.isPlayingOrLoading()) {
            playerView.pause();
            // Set only when playback was running, so a video the user paused stays paused after
            // resume.
            resumeAfterPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableOrientation();
        if (resumeAfterPause) {
            playerView.resume();
        }
        resumeAfterPause = false;
    }
}
