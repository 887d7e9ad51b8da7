/*
 * Plays a single video URL in a VideoView and keeps the MediaController overlay in step with it.
 * Commands such as playFromPosition, resume, pause, stop and setPlayState drive the VideoView and
 * set the overlay's state. The overlay reports each state back through mediaControlListener, which
 * keeps the int playState field and forwards it to PlayStateListener. MediaPlayer callbacks also
 * move the state: LOADING becomes PLAY once rendering is reported, completion returns it to INIT,
 * and a failure sets ERROR. Once playback starts, a Timer posts to a Handler every 200 ms to
 * refresh the progress bar. Audio focus is requested on play and given up on pause, stop,
 * completion, error or focus loss.
 */
package com.quarero.carnet.m.main.sns.view.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quarero.carnet.m.main.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewPlayer extends RelativeLayout {

    private static final String TAG = VideoViewPlayer.class.getName();
    private VideoView videoView;
    private MediaController mediaController;
    private ImageView thumbImage; // 缩略图控件
    /**
     * Non-null exactly while progress updates are scheduled; the callers check it so they never
     * run two timers.
     */
    private Timer progressTimer;

    private Context context;
    private PlayStateListener videoPlayerListener;
    private String url; // 视频播放地址
    /**
     * Read only in onPrepared, so a change takes effect the next time the video is prepared.
     */
    private boolean voiceOpen; // 是否需要切换声音播放
    /**
     * Captured in onPrepared and null before the first preparation, so a volume call made before
     * then changes only the icon.
     */
    private MediaPlayer mediaPlayer;
    private long totalTime;//视频总时长
    /**
     * Ordinal of MediaController.PlayState, written only from the overlay's onStateChanged
     * callback.
     */
    private int playState;//视频当前播放状态

    /**
     * True once the source has been set on the VideoView; resume sets the source only while this
     * is false, and stop clears it.
     */
    private boolean started = false;
    private PlayClickListener playClickListener;


    public VideoViewPlayer(Context context) {
        super(context);
        init(context);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.sns_old_video_player, this);
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = (MediaController) findViewById(R.id.mediaController);
        mediaController.setMediaControl(mediaControlListener);
        thumbImage = mediaController.getVideoThumb();
        // The listener must be set before this call, because setPlayState notifies it; through
        // onStateChanged this also sets playState to 0.
        mediaController.setPlayState(MediaController.PlayState.INIT);

    }

    /**
     * Shows LOADING rather than PLAY; the info listener switches to PLAY once frames render. A
     * startPos of 0 or less plays from wherever the VideoView stands.
     */
    private void startPlayback(int startPos) {
        if (progressTimer == null) {
            startProgressTimer();
        }
        mediaController.setPlayState(MediaController.PlayState.LOADING);
        videoView.start();
        if (startPos > 0) {
            videoView.seekTo(startPos);
        }
        requestAudioFocus();
    }


    /**
     * 设置视频资源
     */
    private void setVideoSource() {
        // With an empty url nothing is set, and any earlier source stays in the VideoView.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url should not be null");
        } else {
            videoView.setVideoPath(url);
            // The listeners are attached on every call, each time replacing the same objects.
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * 重置播放器
     */
    private void resetPlayer() {
        // Rewinds and pauses so the next start begins at 0; audio focus is kept.
        videoView.seekTo(0);
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.INIT);
        stopProgressTimer();
    }

    /**
     * 设置错误状态
     */
    private void setErrorState() {
        // Same rewind as resetPlayer, but the overlay shows the error layer, which offers a retry.
        videoView.seekTo(0);
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.ERROR);
        stopProgressTimer();
    }

    private void startProgressTimer() {
        // The timer thread cannot touch views, so each tick only sends MSG_PROGRESS to handler,
        // which runs updateProgress on its looper; the first tick comes at once, then one every
        // 200 ms.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        }, 0, 200);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // Cleared so the null checks in startPlayback and resume create a new timer, since a
            // cancelled Timer cannot be scheduled again.
            progressTimer = null;
        }
    }

    /**
     * 开启声音播放
     */
    private void setVolumeOn() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
        mediaController.setSoundIcon(true);
    }

    /**
     * 关闭声音播放
     */
    private void setVolumeOff() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
        mediaController.setSoundIcon(false);
    }

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        int duration = videoView.getDuration();
        int currentPosition = videoView.getCurrentPosition();
        if (duration <= 0) {
            // Not prepared yet: no length to measure against.
            return;
        }
        // Whole percentage, so 15000 of 60000 ms gives 25.
        int speed = currentPosition * 100 / duration;
        mediaController.setProgressSpeed(speed);
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The same listener object goes to abandonAudioFocus, which is how the system matches the
        // release to this request.
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    public void showLoading() {
        mediaController.setPlayState(MediaController.PlayState.LOADING);
    }

    /**
     * 播放视频
     *
     * @param msec 开始的毫秒数
     */
    public void playFromPosition(int msec) {
        // The source is set on every call, so the video reloads even if it was already playing;
        // setting started stops resume from setting it again.
        setVideoSource();
        startPlayback(msec);
        started = true;
    }

    /**
     * 根据播放状态来处理播放命令
     *
     * @param playState 播放状态
     * @param startTime 开始的毫秒数
     */
    public void setPlayState(int playState, int startTime) {
        Log.d(TAG, "setPlayState seekTime:" + startTime + " state:" + playState);
        // Takes the ints that getPlayState returns; LOADING is treated like PLAY, and any unknown
        // value resets.
        if (playState == MediaController.PlayState.INIT.ordinal()) {
            resetPlayer();
        } else if (playState == MediaController.PlayState.PLAY.ordinal() || playState == MediaController.PlayState.LOADING.ordinal()) {
            seekAndPlay(startTime);
        } else if (playState == MediaController.PlayState.PAUSE.ordinal()) {
            pause();
        } else if (playState == MediaController.PlayState.ERROR.ordinal()) {
            setErrorState();
        } else {
            resetPlayer();
        }
    }

    /** A small (in-list) player has no sound button; the full-screen one has. */
    public void setSmallScreen(boolean small) {
        setVoiceVisible(!small);
    }

    public void setVoiceVisible(boolean visible) {
        mediaController.setVoiceVisible(visible);
    }

    public void seekAndPlay(int seekTime) {
        resume();
        // A seekTime of 0 or less keeps the current position.
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
    }

    /**
     * 是否正在加载或者播放视频
     */
    public boolean isPlayingOrLoading() {
        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                // isPlaying throws IllegalStateException if the player is not initialized or has
                // been released; any exception counts as not playing.
                isPlaying = mediaPlayer.isPlaying();
            } catch (Exception ignored) {
            }
        }
        boolean isLoading = getPlayState() == MediaController.PlayState.LOADING.ordinal();
        return isPlaying || isLoading;
    }

    /**
     * 从开始位置播放视频
     */
    public void playFromStart() {
        playFromPosition(0);
    }

    /**
     * 恢复播放视频
     */
    public void resume() {
        // Only the first call sets the source; later calls just restart the VideoView.
        if (!started) {
            started = true;
            setVideoSource();
        }
        videoView.start();
        // Goes straight to PLAY, unlike startPlayback, which passes through LOADING.
        mediaController.setPlayState(MediaController.PlayState.PLAY);
        if (progressTimer == null) {
            startProgressTimer();
        }
        requestAudioFocus();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // The progress timer keeps running, so the bar goes on reporting the paused position.
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.PAUSE);
        abandonAudioFocus();
    }

    /**
     * 结束播放
     */
    public void stop() {
        videoView.stopPlayback();
        // Clearing started makes the next resume set the source again.
        started = false;
        mediaController.setPlayState(MediaController.PlayState.INIT);
        stopProgressTimer();
        abandonAudioFocus();
    }


    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getPlayState() {
        return playState;
    }

    public ImageView getThumbImageView() {
        return thumbImage;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getUrl() {
        return url;
    }

    public void setPlayClickListener(PlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    public void setTotalTime(long totalTime) {
        // Only for display and getTotalTime; the VideoView's own duration is not consulted here.
        mediaController.setTotalTime(totalTime);
        this.totalTime = totalTime;
    }

    public void setVideoPlayerListener(PlayStateListener listener) {
        videoPlayerListener = listener;
    }

    public void setVideoUrl(String videoUrl) {
        // An empty url is ignored and the earlier url stays.
        if (TextUtils.isEmpty(videoUrl)) {
            Log.e(TAG, "videoUrl should not be null");
        } else {
            this.url = videoUrl;
        }
    }

    public void setVoiceOpen(boolean isOpen) {
        this.voiceOpen = isOpen;
    }

    private final int MSG_PROGRESS = 11;
    /**
     * Created with the looper of the thread that constructs the view, so updateProgress runs
     * there; returning false only lets the Handler's default handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                updateProgress();
            }
            return false;
        }
    });

    /**
     * 播放器控制监听事件
     */
    private MediaController.ControlListener mediaControlListener = new MediaController.ControlListener() {
        @Override
        public void onRetry() {
            // A PlayClickListener, when set, takes over retries and first plays; otherwise
            // playback restarts from 0.
            if (playClickListener != null) {
                playClickListener.onPlayClick();
            } else {
                playFromPosition(0);
            }
        }

        @Override
        public void onStateChanged(int state) {
            // The only write to playState, so it mirrors every overlay state change.
            playState = state;
            if (videoPlayerListener != null) {
                videoPlayerListener.onStateChanged(state);
            }
        }

        @Override
        public void onSoundChanged(boolean soundOn) {
            if (soundOn) {
                setVolumeOn();
            } else {
                setVolumeOff();
            }
            if (playClickListener != null) {
                playClickListener.onVoiceChanged(soundOn);
            }
        }

        // The overlay calls onPause for a click in PAUSE state, so this resumes; onResume comes
        // from a click while playing and therefore pauses.
        @Override
        public void onPause() {
            resume();
        }

        @Override
        public void onResume() {
            pause();
        }

    };

    /**
     * 播放准备就绪监听，设置音量设置监听
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mplayer) {
            // Kept for volume changes and isPlayingOrLoading.
            mediaPlayer = mplayer;
            if (voiceOpen) {
                setVolumeOn();
            } else {
                setVolumeOff();
            }
            mplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    boolean isHandled = false;
                    // Either info code means frames are being shown, which ends LOADING; returning
                    // true marks the event as handled.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        mediaController.setPlayState(MediaController.PlayState.PLAY);
                        isHandled = true;
                    }
                    return isHandled;
                }
            });
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer vp) {
            // Resetting the overlay goes through onStateChanged, so playState becomes INIT;
            // started stays true, so a later resume restarts the VideoView without setting the
            // source again.
            stopProgressTimer();
            mediaController.reset();
            abandonAudioFocus();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extra) {
            // Returning true marks the error as handled, so VideoView skips its own error dialog;
            // unlike setErrorState, the position is not rewound.
            mediaController.setPlayState(MediaController.PlayState.ERROR);
            abandonAudioFocus();
            return true;
        }
    };

    public interface PlayStateListener {
        /**
         * Receives the same ordinals that getPlayState returns, once per overlay state change.
         */
        void onStateChanged(int state);
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange:" + focusChange);

            // A transient loss only pauses, a full loss also drops the focus request, and
            // regaining focus resumes playback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂时失去焦点
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                resume();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus();
                pause();
            }
        }
    };

    public interface PlayClickListener {
        /**
         * When set, it receives retry and first-play clicks in place of playFromPosition(0), plus
         * every sound toggle.
         */
        void onPlayClick();

        void onVoiceChanged(boolean soundOn);
    }
}
