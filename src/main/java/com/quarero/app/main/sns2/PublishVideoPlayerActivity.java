/*
 * Plays one MediaFile full screen, launched with the file as a Parcelable extra under "data".
 * Setup fixes the screen orientation from the video's shape, keeps the screen on, starts playback
 * from the beginning and loads a thumbnail through Flide. A player listener shows a no-network
 * toast on error and stretches the player to fill its parent once playback starts. onPause and
 * onResume share a flag so playback resumes only if it was running when the screen paused. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns.view.videoplayer.MediaController;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.app.main.sns2.event.VideoPlayerClickEvent;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.ffmpeg.Flide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishVideoPlayerActivity extends BaseActivity {

    private static final String TAG = PublishVideoPlayerActivity.class.getName();

    private OrientationDetector orientationDetector;
    private VideoViewPlayer videoPlayer;
    private MediaFile mediaFile;
    private Context context;
    /**
     * Set only when onPause actually paused playback, and cleared on every onResume.
     */
    private boolean wasPlayingOnPause = false;

    public static void startActivity(Activity mContext, MediaFile mediaFile) {
        Intent intent = new Intent(mContext, PublishVideoPlayerActivity.class);
        intent.putExtra("data", mediaFile);
        mContext.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The extra is required: its fields are read immediately below.
        mediaFile = getIntent().getParcelableExtra("data");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only a taller-than-wide video gets portrait; a 1920x1080 or a square video gets
        // landscape.
        setRequestedOrientation(mediaFile.height > mediaFile.width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.sns_activity_publish_video_player);
        setStatusBarColor(0xFF000000);
        videoPlayer = (VideoViewPlayer) findViewById(R.id.videoViewPlayer);
        videoPlayer.showViewVoice(false);
        videoPlayer.setVoiceOpen(true);
        videoPlayer.setTotalTime(mediaFile.duration);
        videoPlayer.setVideoUrl(mediaFile.uri);
        // Playback starts at position 0 straight away, before the listener below is attached.
        videoPlayer.startPlay(0);
        videoPlayer.getThumbImageView().setBackgroundColor(0xFF000000);
        Flide.with(PublishVideoPlayerActivity.this).load(mediaFile.uri).into(videoPlayer.getThumbImageView());
        videoPlayer.setVideoPlayerListener(new VideoViewPlayer.VideoPlayerListener() {

            @Override
            public void onPlayState(int mediaState) {
                // The listener receives states as ints, so they are matched against PlayState
                // ordinals; INIT is ignored.
                if (mediaState != MediaController.PlayState.INIT.ordinal()) {
                    if (mediaState == MediaController.PlayState.ERROR.ordinal()) {
                        ToastUtil.showToast(context, com.quarero.app.dr.ark.R.string.setting_no_network);
                    } else if (mediaState == MediaController.PlayState.PLAY.ordinal()) {
                        // Switching to MATCH_PARENT only takes effect after requestLayout.
                        videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoPlayer.requestLayout();
                    }
                }
            }
        });
        shopLabel = (TextView) findViewById(R.id.shop);
        shopListGroup = (ViewGroup) findViewById(R.id.shopListGroup);
        shopGroup = (ViewGroup) findViewById(R.id.shopGroup);
        shopList = (LinearLayout) findViewById(R.id.shopList);
        // Paired with the unregister in onDestroy, which runs before super.onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        orientationDetector = null;
    }

    private void disableOrientation() {
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
    }

    private void enableOrientation() {
        if (orientationDetector != null) {
            orientationDetector.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        disableOrientation();
        // Records whether this pause stopped a running video so onResume knows whether to continue
        // it.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pausePlay();
            wasPlayingOnPause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableOrientation();
        // Continues from the paused position only when onPause was the one that stopped it.
        if (wasPlayingOnPause) {
            videoPlayer.goOnPlay();
        }
        wasPlayingOnPause = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoPlayerClickEvent event) {
    }

    public TextView shopLabel;
    public ViewGroup shopListGroup;
    public ViewGroup shopGroup;
    public LinearLayout shopList;
}
