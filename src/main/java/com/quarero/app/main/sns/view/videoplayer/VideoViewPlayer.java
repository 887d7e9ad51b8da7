/*
 * Wraps a VideoView and an overlay controller into one layout that plays a single video URL.
 * Overlay taps become start, resume, pause and volume actions, and each action pushes a state back
 * to the overlay. Starting or resuming loads the path if needed, starts the VideoView, requests
 * music audio focus and runs a 200 ms timer; the timer's ticks pass through a Handler to refresh
 * the progress bar. Media callbacks capture the MediaPlayer once it is prepared so volume can be
 * set, switch the overlay to PLAY when frames render, and reset or show errors on completion or
 * failure. The overlay's state reports are mirrored in playState for isPlaying and getPlayState.
 */
package com.quarero.app.main.sns.view.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.view.videoplayer.MediaController.PlayState;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewPlayer extends RelativeLayout {

	private static final String TAG = VideoViewPlayer.class.getName();

	/**
	 * Path given to VideoView.setVideoPath; setVideoUrl only replaces it with a non-empty value,
	 * so an empty argument keeps the previous URL.
	 */
	private String videoUrl;
	private VideoView videoView;
	private ImageView thumbImageView;
	private MediaController mediaController;
	private Context context;
	private Timer progressTimer;
	/**
	 * Captured in onPrepared and null before the first preparation, which is why mute, unmute and
	 * isPlaying check it first.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * True once the current URL has been loaded into the VideoView; stop clears it so goOnPlay
	 * loads again.
	 */
	private boolean started = false;
	/**
	 * Holds a PlayState ordinal and is written only by the onPlayState callback, so it follows
	 * what the overlay last reported.
	 */
	private int playState;
	/**
	 * Kept only for getTotalTime; progress is measured against the VideoView's own duration
	 * instead.
	 */
	private long totalTime;
	/**
	 * Read only in onPrepared to choose the starting volume, so changing it does not affect a
	 * player that is already prepared.
	 */
	private boolean voiceOpen;

	/**
	 * 进度条刷新消息
	 */
	private final int progressMessage = 11;

	private VideoPlayerListener progressListener;

	/**
	 * When set, this listener replaces startPlay(0) on the overlay's start tap, so the host then
	 * starts playback itself; it is also told of voice toggles.
	 */
	private PlayClickListener playClickListener;

	public VideoViewPlayer(Context context) {
		super(context);
		initView(context);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the layout into this view and attaches the control callback before setting INIT, so
	 * the overlay has a receiver from its first state.
	 */
	private void initView(Context context) {
		this.context = context;

		View root = inflate(context, R.layout.sns_video_player, this);

		videoView = (VideoView) root.findViewById(R.id.videoView);
		mediaController = (MediaController) root
				.findViewById(R.id.mediaController);
		mediaController.setMediaControl(controlListener);
		thumbImageView = mediaController.getVideoThumb();
		mediaController.setPlayState(PlayState.INIT);
	}

	public ImageView getThumbImageView() {
		return thumbImageView;
	}

	/**
	 * Timer ticks arrive on the Timer's own thread; this Handler delivers them on the looper of
	 * the thread that built the view, so updateProgress can touch views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == progressMessage) {
				updateProgress();
			}
			return false;
		}
	});

	private MediaController.MediaControl controlListener = new MediaController.MediaControl() {

		@Override
		public void onStart() {
			// The else branch is the default start; with a PlayClickListener nothing plays until
			// the host calls play or startPlay.
			if (playClickListener != null) {
				playClickListener.onPlay();
			} else {
				startPlay(0);
			}
		}

		@Override
		public void onContinue() {
			goOnPlay();
		}

		@Override
		public void onPause() {
			pausePlay();
		}

		@Override
		public void onControlVoice(boolean open) {
			if (open) {
				unmute();
			} else {
				mute();
			}
			if (playClickListener != null) {
				playClickListener.onVoiceToggle(open);
			}
		}

		@Override
		public void onPlayState(int playState) {
			// This is the only write to playState, so getPlayState reflects the overlay rather
			// than querying the VideoView.
			VideoViewPlayer.this.playState = playState;
			if (progressListener != null) {
				progressListener.onPlayState(playState);
			}
		}

	};

	public void showLoading() {
		mediaController.setPlayState(PlayState.LOADING);
	}

	/**
	 * LOADING counts as playing, so a started video that has not rendered yet is still active; the
	 * catch covers MediaPlayer.isPlaying throwing in an invalid state.
	 */
	public boolean isPlaying() {
		boolean playing = false;
		if (mediaPlayer != null) {
			try {
				playing = mediaPlayer.isPlaying();
			} catch (Exception e) {
			}
		}
		boolean isLoading = (getPlayState() == PlayState.LOADING.ordinal());
		return playing || isLoading;
	}

	public void setVideoUrl(String videoUrl) {
		if (TextUtils.isEmpty(videoUrl)) {
			Log.e(TAG, "videoUrl should not be null");
		} else {
			this.videoUrl = videoUrl;
		}
	}

	public String getUrl() {
		return this.videoUrl;
	}

	public void play() {
		startPlay(0);
	}

	/**
	 * The position is in milliseconds; 0 or less skips the seek and starts from the beginning.
	 */
	public void startPlay(int position) {
		loadVideo();
		startPlayback(position);
		// This is set after loading, so a later goOnPlay() does not load the video a second time.
		started = true;
	}

	/**
	 * Listeners are registered again on every load. With an empty URL nothing is set up, yet
	 * startPlay still goes on to startPlayback.
	 */
	private void loadVideo() {
		if (TextUtils.isEmpty(videoUrl)) {
			Log.e(TAG, "url should not be null");
		} else {
			videoView.setVideoPath(this.videoUrl);
			videoView.setOnPreparedListener(preparedListener);
			videoView.setOnErrorListener(errorListener);
			videoView.setOnCompletionListener(completionListener);
			videoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows LOADING rather than PLAY; the info listener in onPrepared switches to PLAY once
	 * rendering begins.
	 */
	private void startPlayback(int position) {
		// Only creates a timer when none exists, while goOnPlay always restarts it.
		if (progressTimer == null) {
			startProgressTimer();
		}
		mediaController.setPlayState(PlayState.LOADING);
		videoView.start();
		if (position > 0) {
			videoView.seekTo(position);
		}
		requestAudioFocus();
	}

	/**
	 * Unlike startPlayback this sets PLAY at once, with no LOADING phase; audio focus gain also
	 * lands here.
	 */
	public void goOnPlay() {
		if (!started) {
			started = true;
			loadVideo();
		}

		videoView.start();
		mediaController.setPlayState(PlayState.PLAY);
		startProgressTimer();
		requestAudioFocus();
	}

	/**
	 * Resumes first, then seeks; a position of 0 or less keeps the current point.
	 */
	public void seekAndResume(int position) {
		goOnPlay();
		if (position > 0) {
			videoView.seekTo(position);
		}
	}

	/**
	 * The progress timer keeps ticking while paused, and audio focus is given up.
	 */
	public void pausePlay() {
		videoView.pause();
		mediaController.setPlayState(PlayState.PAUSE);
		abandonAudioFocus();
	}

	/**
	 * Rewinds and pauses without stopPlayback, so the loaded source and the started flag stay and
	 * goOnPlay resumes from the start without reloading.
	 */
	private void resetToInit() {
		videoView.seekTo(0);
		videoView.pause();
		mediaController.setPlayState(PlayState.INIT);
		cancelProgressTimer();
	}

	/**
	 * Same rewind and pause as resetToInit, but the overlay shows ERROR.
	 */
	private void pauseWithError() {
		videoView.seekTo(0);
		videoView.pause();
		mediaController.setPlayState(PlayState.ERROR);
		cancelProgressTimer();
	}

	public void stop() {
		videoView.stopPlayback();
		// Clearing this makes the next goOnPlay() reload the URL after stopPlayback.
		started = false;
		mediaController.setPlayState(PlayState.INIT);
		cancelProgressTimer();
		abandonAudioFocus();
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * Runs on the Timer thread, so it only posts a message and never touches views.
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(progressMessage);
		}
	}

	/**
	 * Cancelling first keeps at most one timer alive; the first tick fires immediately, then every
	 * 200 ms.
	 */
	private void startProgressTimer() {
		cancelProgressTimer();
		progressTimer = new Timer();
		progressTimer.schedule(new ProgressTimerTask(), 0, 200);
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so it is dropped here and
	 * startProgressTimer creates a new one.
	 */
	private void cancelProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	public void setTotalTime(long time) {
		mediaController.setTotalTime(time);
		totalTime = time;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void showViewVoice(boolean voiceVisible) {
		mediaController.showViewVoice(voiceVisible);
	}

	/**
	 * The overlay icon updates even before any MediaPlayer exists; a toggle does not change
	 * voiceOpen, so the next preparation applies voiceOpen again.
	 */
	private void unmute() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(1f, 1f);
		}
		mediaController.showViewVoiceState(true);
	}

	private void mute() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0f, 0f);
		}
		mediaController.showViewVoiceState(false);
	}

	public void setVoiceOpen(boolean voiceOpen) {
		this.voiceOpen = voiceOpen;
	}

	/**
	 * Runs when the source is prepared; this is where mediaPlayer becomes available and the
	 * starting volume is applied.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {

			mediaPlayer = mp;

			if (voiceOpen) {
				unmute();
			} else {
				mute();
			}

			// Either the first rendered frame or a lagging video track ends LOADING; returning
			// true marks those two codes as handled.
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					boolean result = false;
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
							|| what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
						mediaController.setPlayState(PlayState.PLAY);
						result = true;
					}
					return result;
				}
			});
		}
	};

	private void updateProgress() {
		int total = videoView.getDuration();
		// Not prepared yet (-1), or a stream of no length (0): nothing to measure against.
		if (total <= 0) {
			return;
		}
		// Percentage of the duration: 15000 ms played of 60000 gives 15000*100/60000 = 25. The
		// product is an int, so it overflows past about 21,474,836 ms of position.
		int speed = (videoView.getCurrentPosition() * 100) / total;
		mediaController.setProgressSpeed(speed);
	}

	/**
	 * Stops the progress refresh and gives up audio focus once the clip ends.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			cancelProgressTimer();
			// Resetting goes through setPlayState, so the mirrored playState and the
			// VideoPlayerListener are updated to INIT.
			mediaController.playFinish();
			abandonAudioFocus();
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The progress timer is left running here; true reports the error as handled by this
			// listener.
			mediaController.setPlayState(PlayState.ERROR);
			abandonAudioFocus();
			return true;
		}
	};

	/**
	 * Takes a PlayState ordinal: LOADING is handled like PLAY and resumes at videoProgress in ms,
	 * while any unknown value falls back to INIT.
	 */
	public void setPlayState(int playState, int videoProgress) {
		Log.d(TAG, "setPlayState seekTime:" + videoProgress + " state:"
				+ playState);
		if (playState == PlayState.INIT.ordinal()) {
			resetToInit();
		} else if (playState == PlayState.PLAY.ordinal()
				|| playState == PlayState.LOADING.ordinal()) {
			seekAndResume(videoProgress);
		} else if (playState == PlayState.PAUSE.ordinal()) {
			pausePlay();
		} else if (playState == PlayState.ERROR.ordinal()) {
			pauseWithError();
		} else {
			resetToInit();
		}
	}

	/**
	 * 获取播放状态
	 * 
	 * @return
	 */
	public int getPlayState() {
		return this.playState;
	}

	/**
	 * Transient loss pauses, a gain resumes and permanent loss abandons focus and pauses; other
	 * codes, such as loss that allows ducking, are ignored.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "onAudioFocusChange focusChange:" + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				pausePlay();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				goOnPlay();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				abandonAudioFocus();
				pausePlay();
			}
		}
	};

	/**
	 * Asks for full focus on the music stream each time playback starts or resumes; the returned
	 * result is not used.
	 */
	private void requestAudioFocus() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	private void abandonAudioFocus() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(afChangeListener);
	}

	public void setVideoPlayerListener(VideoPlayerListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Receives every overlay state as a PlayState ordinal.
	 */
	public interface VideoPlayerListener {
		void onPlayState(int state);
	}

	public interface PlayClickListener {

		/** 点击播放 */
		void onPlay();

		/**
		 * 声音开关
		 * 
		 * @param voiceOpen
		 */
		void onVoiceToggle(boolean voiceOpen);

	}

	public void setPlayClickListener(PlayClickListener playClickListener) {
		this.playClickListener = playClickListener;
	}
}
