/*
 * Shows a video full screen in landscape. It takes its URL, thumbnail, start position, play state,
 * total duration and initial orientation from the launching intent. An orientation detector drives
 * the screen: turning the device to either landscape direction requests that orientation again.
 * Turning it to either portrait direction returns the current position and play state as the
 * activity result and finishes, so the caller can continue in portrait. onPause and onResume stop
 * and restart the detector together with playback, and resume playback only if it was running
 * before the pause.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.R;

public class VideoPlayerActivity extends Activity {

    private static final String logTag = VideoPlayerActivity.class.getName();
    private Context context;
    private OrientationDetector orientationDetector;
    /**
     * Set by onPause only when it actually paused a playing video. onResume reads it and clears
     * it, so a video the user had paused stays paused.
     */
    private boolean wasPlayingBeforePause = false;
    private VideoViewPlayer videoPlayer;

    /**
     * Static entry the detector callback uses to reach the private setFullscreen.
     */
    public static void applyFullscreen(final VideoPlayerActivity that, final boolean fullscreen, final int screenOrientation) {
        that.setFullscreen(fullscreen, screenOrientation);
    }

    /**
     * 关闭朝向探测
     */
    private void disableOrientationDetection() {
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
    }

    /**
     * 开启朝向探测
     */
    private void enableOrientationDetection() {
        if (orientationDetector != null) {
            orientationDetector.enable();
        }
    }

    /**
     * 初始化朝向监听
     */
    private void initOrientationDetector() {
        // The detector is built only once and keeps this listener. Its starting direction is
        // landscape, matching the orientation onCreate requests.
        if (orientationDetector == null) {
            orientationDetector = new OrientationDetector(context);
            orientationDetector.setInitialDirection(OrientationDetector.Direction.LANDSCAPE);
            orientationDetector.setOrientationChangeListener(new OrientationDetector.OrientationChangeListener() {
                @Override
                public void onOrientationChanged(final int orientation, final OrientationDetector.Direction direction) {
                    // Both portrait directions end full-screen playback because setFullscreen
                    // finishes the activity. The orientation constant passed with them is only
                    // logged.
                    if (direction == OrientationDetector.Direction.PORTRAIT) {
                        VideoPlayerActivity.applyFullscreen(VideoPlayerActivity.this, false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (direction == OrientationDetector.Direction.REVERSE_PORTRAIT) {
                        VideoPlayerActivity.applyFullscreen(VideoPlayerActivity.this, false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else if (direction == OrientationDetector.Direction.LANDSCAPE) {
                        // Landscape directions keep playback going and only switch between normal
                        // and reverse landscape.
                        VideoPlayerActivity.applyFullscreen(VideoPlayerActivity.this, true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (direction == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                        VideoPlayerActivity.applyFullscreen(VideoPlayerActivity.this, true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_video_player);
        videoPlayer = findViewById(R.id.videoViewPlayer);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must be assigned before initOrientationDetector runs, because the detector is
        // constructed with it.
        this.context = this;
        //初始化朝向监听
        initOrientationDetector();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String thumbnailUrl = intent.getStringExtra("thumbnailUrl");
        // If the caller omits these extras, the defaults are position 0, play state 0, total time
        // 0 and landscape orientation.
        int position = intent.getIntExtra("position", 0);
        int screenOrientation = intent.getIntExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int videoPlayerState = intent.getIntExtra("videoPlayerState", 0);
        long videoTime = intent.getLongExtra("totalTime", 0);
        // The requested orientation passes through setOrientation, which keeps only reverse
        // landscape and turns any other value into landscape.
        this.setOrientation(screenOrientation);
        TopicCacheManager.getInstance().displayImageView(context, videoPlayer.getThumbImageView(), thumbnailUrl);
        videoPlayer.showViewVoice(false);
        videoPlayer.setVoiceOpen(true);
        videoPlayer.setTotalTime(videoTime);
        videoPlayer.setVideoUrl(url);
        videoPlayer.setPlayState(videoPlayerState, position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference; detection was already disabled in onPause.
        orientationDetector = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        disableOrientationDetection();
        if (videoPlayer.isPlaying()) {
            videoPlayer.pausePlay();
            wasPlayingBeforePause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableOrientationDetection();
        if (wasPlayingBeforePause) {
            videoPlayer.goOnPlay();
        }
        wasPlayingBeforePause = false;
    }

    private void returnPlayState(int position, int playState) {
        // Puts the position under "position" and the state under "playState", while the caller
        // sent the state in as "videoPlayerState".
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("playState", playState);
        setResult(RESULT_OK, intent);
    }

    private void setFullscreenFlag(final boolean fullscreen) {
        setFullscreen(fullscreen, !fullscreen ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setFullscreen(final boolean fullscreen, final int screenOrientation) {
        LogUtils.d(logTag, "setFullscreen fullscreen: " + fullscreen + " screenOrientation: " + screenOrientation);
        if (!fullscreen) {
            //切换为竖屏播放
            returnPlayState(videoPlayer.getCurrentPosition(), videoPlayer.getPlayState());
            finish();
        } else {
            //切换为全屏播放
            setOrientation(screenOrientation);
        }
    }

    private void setOrientation(final int screenOrientation) {
        // For example, a caller passing SCREEN_ORIENTATION_PORTRAIT still gets
        // SCREEN_ORIENTATION_LANDSCAPE; only SCREEN_ORIENTATION_REVERSE_LANDSCAPE passes through
        // unchanged.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
