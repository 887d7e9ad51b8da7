/*
 * Plays a video full screen in landscape, starting from the URL, thumbnail, position, play state
 * and total time in the launching intent. An orientation sensor drives the screen: turning the
 * device to either portrait stores the current position and play state as the activity result and
 * closes the activity, while switching between the two landscapes only changes the requested
 * orientation. The sensor and playback are paused in `onPause` and resumed in `onResume`, and
 * playback resumes only if it was running when paused.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.view.videoplayer.OrientationHelper;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;

/**
 * 全屏视频播放
 */
public class VideoPlayerActivity extends Activity {

    private static final String TAG = VideoPlayerActivity.class.getName();
    private VideoViewPlayer videoPlayer;
    private OrientationHelper orientationSensor;
    private Context context;
    /**
     * Set in `onPause` only when the player was actually playing, and cleared again in `onResume`
     * after use.
     */
    private boolean wasPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_video_player);
        videoPlayer = (VideoViewPlayer) findViewById(R.id.videoViewPlayer);
        // 1、屏幕一直亮着
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 2、全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;

        // Created here but only started in `onResume`, so it never reports before the player view
        // exists.
        initOrientationSensor();

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        String thumbnailUrl = intent.getStringExtra("thumbnailUrl");
        int position = intent.getIntExtra("position", 0);
        int screenOrientation = intent.getIntExtra("screenOrientation", 0);
        int videoPlayerState = intent.getIntExtra("videoPlayerState", 0);
        long totalTime = intent.getLongExtra("totalTime",0);

        // Only reverse landscape is honoured; any other value, including the default 0, gives
        // normal landscape.
        setOrientation(screenOrientation);

        TopicCacheManager2.getInstance().displayImage(context, videoPlayer.getThumbImageView(), thumbnailUrl);
        videoPlayer.setVoiceVisible(false);
        videoPlayer.setVoiceOpen(true);
        videoPlayer.setTotalTime(totalTime);

        // 设置视频播放地址
        videoPlayer.setVideoUrl(url);
        // Restores the caller's play state at the passed position, so playback continues from
        // where the launching screen left off.
        videoPlayer.setPlayState(videoPlayerState, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listening already stopped in `onPause`; this only drops the reference.
        orientationSensor = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableOrientationSensor();
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableOrientationSensor();
        if (wasPlaying) {
            videoPlayer.resume();
        }
        wasPlaying = false;
    }

    /**
     * The null check means the sensor and its listener are created only once. Each sensor
     * orientation is mapped to a fullscreen flag and a requested orientation for `setFullscreen`.
     */
    private void initOrientationSensor() {
        if (orientationSensor == null) {
            orientationSensor = new OrientationHelper(context);// 传递上下文对象。
            orientationSensor.setOrientation(OrientationHelper.Orientation.LANDSCAPE);
            orientationSensor
                    .setOnOrientationChangeListener(new OrientationHelper.OrientationListener() {

                        @Override
                        public void onOrientationChanged(int orientation,
                                      OrientationHelper.Orientation sensorOrientation) {
                            // 在这里我们根据传感器的方向来做相应的事。
                            if (sensorOrientation == OrientationHelper.Orientation.PORTRAIT) {
                                // Both portrait cases pass `false`, and `setFullscreen` then
                                // ignores the orientation value and closes the player.
                                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else if (sensorOrientation == OrientationHelper.Orientation.REVERSE_PORTRAIT) {
                                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            } else if (sensorOrientation == OrientationHelper.Orientation.LANDSCAPE) {
                                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else if (sensorOrientation == OrientationHelper.Orientation.REVERSE_LANDSCAPE) {
                                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        }
                    });

        }
    }

    private void enableOrientationSensor() {
        if (orientationSensor != null)
            orientationSensor.enable();
    }

    private void disableOrientationSensor() {
        if (orientationSensor != null)
            orientationSensor.disable();
    }

    /**
     * Leaving fullscreen hands the current position and play state back to the caller before
     * finishing. Staying in fullscreen only switches between the two landscapes.
     */
    private void setFullscreen(boolean fullscreen, int screenOrientation) {
        Log.d(TAG, "setFullscreen fullscreen: " + fullscreen + " screenOrientation: " + screenOrientation);

        if (!fullscreen) {
            int position = videoPlayer.getCurrentPosition();
            int playState = videoPlayer.getPlayState();
            returnResult(position, playState);
            finish();
        } else {
            setOrientation(screenOrientation);
        }
    }

    private void setOrientation(int screenOrientation) {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The caller reads the `position` and `playState` extras from this `RESULT_OK` intent.
     */
    private void returnResult(int position, int playState) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("playState", playState);
        setResult(RESULT_OK, intent);
    }
}
