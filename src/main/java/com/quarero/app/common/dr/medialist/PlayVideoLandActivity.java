/*
 * Plays one track video in landscape and, twice a second, moves the speed dial, compass and time
 * label to the track point for the current whole second. onCreate reads the start position, speed
 * index and dashboard visibility from the launching intent. The prepared listener then seeks, sets
 * the rate and starts playback. The tick loop runs on the main thread from onCreate until
 * onDestroy removes it, which happens before the player is released.
 */
package com.quarero.app.common.dr.medialist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.map.Poi;
import com.quarero.lib.ijkplayer.IjkVideoView;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The track video full screen in landscape, with the speed and compass dashboards of the track
 * point at the playing second (HotStatus.getPoisLand(), one point a second). Started by
 * PlayVideoWithMapActivity with "url", "pos", "dash" and "speedIdx"; back returns the position,
 * the dashboards' visibility and the speed index under the same names.
 */
public class PlayVideoLandActivity extends BaseActivity {
    /**
     * Playback rates picked by speedIndex; the default index 1 gives normal speed 1.0.
     */
    private static final float[] SPEED_OPTIONS = {0.5f, 1.0f, 1.25f, 1.5f, 2.0f};

    private IjkVideoView videoView;
    private SpeedDashboard speedDashboard;
    private CompressDashboard compressDashboard;
    private TextView timeLabel;
    private List<Poi> pois;
    /**
     * Shared by the three dashboard views; clickDashboard toggles it and back returns it so the
     * caller can restore it.
     */
    private boolean dashVisible;
    private int speedIndex;
    private final Handler handler = new Handler();
    /**
     * Re-posts itself every 500 ms, so a new second shows up on the dials at most half a second
     * late; it keeps running until onDestroy removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showPoi();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_play_video_land);
        Intent intent = getIntent();
        // Read from HotStatus rather than the intent; it may be null or empty, and showPoi
        // tolerates both.
        pois = HotStatus.getPoisLand();
        dashVisible = intent.getBooleanExtra("dash", true);
        speedIndex = intent.getIntExtra("speedIdx", 1);
        final int pos = intent.getIntExtra("pos", 0);

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        speedDashboard = (SpeedDashboard) findViewById(R.id.speed_dashboard);
        compressDashboard = (CompressDashboard) findViewById(R.id.compress_dashboard);
        timeLabel = (TextView) findViewById(R.id.map_time_label);
        // Applied before playback, so the dials start hidden if the caller had hidden them.
        applyDashVisible();

        // Registered before setVideoPath, so the seek, rate and start below are in place before
        // the player prepares.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // pos is in milliseconds, the same unit getCurrentPosition gives back on exit, so
                // playback resumes where the caller left off.
                videoView.seekTo(pos);
                videoView.setSpeed(SPEED_OPTIONS[speedIndex]);
                videoView.start();
            }
        });
        videoView.setVideoPath(intent.getStringExtra("url"));
        handler.post(tick);
    }

    private void showPoi() {
        if (pois == null || pois.isEmpty()) {
            return;
        }
        // Milliseconds become whole seconds, clamped into the list. At 12,345 ms with 10 points,
        // 12 is cut to index 9, so past the end the last point stays shown.
        int index = Math.min(pois.size() - 1, Math.max(0, videoView.getCurrentPosition() / 1000));
        Poi poi = pois.get(index);
        speedDashboard.setSpeed(poi.speed);
        compressDashboard.setAngle(poi.angle);
        timeLabel.setText(poi.date);
    }

    private void applyDashVisible() {
        // INVISIBLE rather than GONE keeps the views' layout space, so toggling never moves
        // anything else.
        int visibility = dashVisible ? View.VISIBLE : View.INVISIBLE;
        speedDashboard.setVisibility(visibility);
        compressDashboard.setVisibility(visibility);
        timeLabel.setVisibility(visibility);
    }

    public void clickDashboard(View v) {
        dashVisible = !dashVisible;
        applyDashVisible();
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The extras use the same names the intent was read with, so the caller can pass them
        // straight back on the next launch.
        Intent data = new Intent();
        data.putExtra("pos", videoView.getCurrentPosition());
        data.putExtra("dash", dashVisible);
        data.putExtra("speedIdx", speedIndex);
        // The result has to be set before finish to reach the caller; super.onBackPressed is not
        // called because finish does the closing.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The callbacks are removed before release, so no tick queries a released player.
        handler.removeCallbacks(tick);
        videoView.release(true);
        super.onDestroy();
    }
}
