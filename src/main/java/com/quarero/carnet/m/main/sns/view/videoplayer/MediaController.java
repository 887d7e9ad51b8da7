/*
 * Overlay for a video view that switches its thumbnail, play button, loading spinner, progress
 * bar, sound button and error layer to match one of five play states. setPlayState is the entry
 * point for every state: it stores the state, applies the matching visibility set and reports the
 * state's ordinal to the ControlListener. Clicks on the play and retry buttons become listener
 * calls chosen by the current state. The sound button flips a local flag and reports it. A
 * listener must be installed with setMediaControl before setPlayState or any play, retry or sound
 * click, since those paths call it without a null check.
 */
package com.quarero.carnet.m.main.sns.view.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaController extends FrameLayout implements View.OnClickListener {

    private ImageView thumbView; // 缩略图
    private RelativeLayout playLayout; // 视频片段的播放控制层
    private ImageView playButton; // 播放按钮
    private RelativeLayout errorLayout; // 播放失败时的异常界面
    /**
     * Receives every state change and button action; the owning player sets it.
     */
    private ControlListener mediaControl;
    private ImageView voiceButton; // 声音

    private ProgressBar waitingProgress; // 播放加载视频时的圆形进度条

    private TextView totalTimeText;//视频总的播放时间

    private ProgressBar speedProgress; // 播放水平进度条
    private ImageView retryButton;

    private Context context;
    private PlayState playState = PlayState.INIT; // 播放状态
    /**
     * When false, the show*State methods never change the sound button's visibility, so it stays
     * as setVoiceVisible left it.
     */
    private boolean voiceEnabled = true; // 默认显示声音按钮
    /**
     * Flipped only by toggleSound; setSoundIcon changes the icon without updating this flag.
     */
    private boolean soundOn = false; // 默认静音

    public MediaController(Context context) {
        super(context);
        initViews(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Formats a duration in milliseconds as minutes and seconds, so 65000 becomes "01:05".
     */
    private String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // 时长按UTC格式化，避免时区偏移影响分钟数
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private void initViews(Context context) {
        // Inflation must come first, because each findViewById below searches the children it
        // adds.
        inflate(context, R.layout.sns_video_media_controller, this);
        thumbView = (ImageView) findViewById(R.id.ivVideoThumb);
        playLayout = (RelativeLayout) findViewById(R.id.rlVideoPlay);
        playButton = (ImageView) findViewById(R.id.ivVideoPlay);
        errorLayout = (RelativeLayout) findViewById(R.id.rlVideoError);
        voiceButton = (ImageView) findViewById(R.id.ivVideoVoice);
        waitingProgress = (ProgressBar) findViewById(R.id.progressVideoWaiting);
        totalTimeText = (TextView) findViewById(R.id.tvTotalTime);
        speedProgress = (ProgressBar) findViewById(R.id.progressVideoSpeed);
        retryButton = (ImageView) findViewById(R.id.ivRetry);
        this.context = context;
        // All four clickable views share onClick, which tells them apart by id.
        playLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * 根据状态派发播放事件
     */
    private void dispatchPlayClick() {
        // INIT and ERROR ask for a retry. PLAY calls onResume and PAUSE calls onPause, as the
        // listener's docs describe. LOADING has no case, so a click while loading does nothing.
        switch (playState) {
            case INIT:
                mediaControl.onRetry();
                break;
            case PLAY:
                mediaControl.onResume();
                break;
            case PAUSE:
                mediaControl.onPause();
                break;
            case ERROR:
                mediaControl.onRetry();
                break;
        }
    }

    /**
     * 切换静音状态
     */
    private void toggleSound() {
        if (soundOn) {
            soundOn = false;
            // The icon is updated before the listener is told, so the listener's work starts from
            // the new value in soundOn.
            setSoundIcon(false);
        } else {
            soundOn = true;
            setSoundIcon(true);
        }
        mediaControl.onSoundChanged(soundOn);
    }

    /**
     * 初始显示状态
     */
    private void showInitState() {
        thumbView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        totalTimeText.setVisibility(VISIBLE);
        // Even when enabled, the sound button is hidden at INIT; the show methods make it visible
        // only in PLAY and PAUSE.
        if (voiceEnabled) {
            voiceButton.setVisibility(GONE);
        }
        errorLayout.setVisibility(GONE);
        waitingProgress.setVisibility(GONE);
        speedProgress.setVisibility(GONE);
        playButton.setImageResource(R.drawable.sns_video_play_icon);
    }

    /**
     * 加载播放地址的显示状态
     */
    private void showLoadingState() {
        thumbView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        totalTimeText.setVisibility(GONE);
        if (voiceEnabled) {
            voiceButton.setVisibility(GONE);
        }
        errorLayout.setVisibility(GONE);
        waitingProgress.setVisibility(VISIBLE);
        speedProgress.setVisibility(GONE);
    }

    /**
     * 处于播放的状态下的显示（隐藏播放按钮）
     */
    private void showPlayingState() {
        thumbView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        totalTimeText.setVisibility(GONE);
        if (voiceEnabled) {
            voiceButton.setVisibility(VISIBLE);
        }
        errorLayout.setVisibility(GONE);
        waitingProgress.setVisibility(GONE);
        speedProgress.setVisibility(VISIBLE);
        // While playing, the same button shows the pause icon, so revealing it offers a pause
        // control.
        playButton.setImageResource(R.drawable.sns_video_pause);
    }

    /**
     * 处于暂停的状态下的显示（显示播放按钮）
     */
    private void showPausedState() {
        thumbView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        totalTimeText.setVisibility(GONE);
        if (voiceEnabled) {
            voiceButton.setVisibility(VISIBLE);
        }
        errorLayout.setVisibility(GONE);
        waitingProgress.setVisibility(GONE);
        speedProgress.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.sns_video_play_icon);
    }

    /**
     * 处于错误状态时的显示
     */
    private void showErrorState() {
        thumbView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        totalTimeText.setVisibility(GONE);
        if (voiceEnabled) {
            voiceButton.setVisibility(GONE);
        }
        errorLayout.setVisibility(VISIBLE);
        waitingProgress.setVisibility(GONE);
        speedProgress.setVisibility(GONE);
    }

    /**
     * Going through setPlayState means the listener also hears about the return to INIT.
     */
    public void reset() {
        setPlayState(PlayState.INIT);
    }

    /**
     * 设置音量按钮
     *
     * @param soundOn 是否开启
     */
    public void setSoundIcon(boolean soundOn) {
        if (soundOn) {
            voiceButton.setImageResource(R.drawable.sns_video_sound_open);
        } else {
            voiceButton.setImageResource(R.drawable.sns_video_sound_close);
        }
    }

    /**
     * 设置声音按钮是否可见
     *
     * @param visible 是否可见
     */
    public void setVoiceVisible(boolean visible) {
        // The flag is kept so later state changes respect it, but the visibility set here lasts
        // only until the next state change; for example, true followed by INIT hides the button
        // again.
        voiceEnabled = visible;
        if (visible) {
            voiceButton.setVisibility(VISIBLE);
        } else {
            voiceButton.setVisibility(GONE);
        }
    }

    public ImageView getVideoThumb() {
        return thumbView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlVideoPlay:
                // Tapping the video surface while playing reveals the button for 2000 ms; in other
                // states the tap does nothing here.
                if (PlayState.PLAY == playState) {
                    playButton.setVisibility(VISIBLE);
                    playButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The state is checked again when the delay ends, because a pause in
                            // the meantime needs the button to stay visible.
                            if (playState == PlayState.PLAY) {
                                playButton.setVisibility(GONE);
                            }
                        }
                    }, 2000);
                }
                break;
            case R.id.ivVideoPlay:
                dispatchPlayClick();
                break;
            case R.id.ivRetry:
                // Retry uses the same state dispatch, so in ERROR state it requests a retry.
                dispatchPlayClick();
                break;
            case R.id.ivVideoVoice:
                toggleSound();
                break;
            default:
                break;
        }
    }

    public void setMediaControl(ControlListener mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void setPlayState(PlayState playState) {
        // The state is stored before the views change and before the listener runs, so any read of
        // it from the listener gives the new state.
        this.playState = playState;
        switch (playState) {
            case INIT:
                showInitState();
                break;
            case PLAY:
                showPlayingState();
                break;
            case PAUSE:
                showPausedState();
                break;
            case LOADING:
                showLoadingState();
                break;
            case ERROR:
                showErrorState();
                break;
        }
        // Reports the ordinal rather than the enum, so listeners depend on the order of the
        // PlayState constants.
        mediaControl.onStateChanged(playState.ordinal());
    }

    /**
     * 设置视频进度百分比
     *
     * @param progress 进度百分比
     */
    public void setProgressSpeed(int progress) {
        // The player passes a whole percentage computed from position and duration.
        speedProgress.setProgress(progress);
    }

    public void setTotalTime(long totalTime) {
        String text = "00:00";
        // Zero or negative totals show 00:00 without formatting.
        if (totalTime > 0) {
            text = formatTime(totalTime);
        }
        totalTimeText.setText(text);
    }

    /**
     * The ordinals 0 to 4 are the int states passed to onStateChanged and compared by the player,
     * so reordering or inserting constants changes those numbers.
     */
    public enum PlayState {
        INIT, PLAY, PAUSE, LOADING, ERROR
    }

    public interface ControlListener {
        /**
         * 点击重试需要重新调用setvideopath
         */
        void onRetry();

        void onStateChanged(int state);

        void onSoundChanged(boolean soundOn);

        /**
         * 处于暂停状态时点击播放按钮
         */
        void onPause();

        /**
         * 处于播放状态时点击播放按钮
         */
        void onResume();
    }
}
