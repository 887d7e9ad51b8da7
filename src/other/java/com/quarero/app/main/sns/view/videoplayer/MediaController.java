/*
 * Overlay drawn over a video: thumbnail, play button, voice toggle, waiting spinner, progress bar,
 * total-time label and an error panel with retry. setPlayState records a PlayState2 value, shows
 * the matching views and reports the ordinal to the registered MediaControlListener. Taps on play
 * or retry become onPlay, onPause or onResume according to the recorded state, and the voice
 * button flips a local flag and reports it. Every state change and handled tap calls the listener
 * without a null check, so setMediaControl must come first. The view only displays; it does no
 * playback.
 */
package com.quarero.app.main.sns.view.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.main.sns.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaController extends FrameLayout implements
		View.OnClickListener {

	private RelativeLayout playLayout;
	private ImageView playButton;
	private ImageView voiceButton;
	private ProgressBar speedProgress;
	private ProgressBar waitingProgress;
	private RelativeLayout errorLayout;
	private ImageView videoThumb;
	private TextView totalTimeText;
	private ImageView retryButton;

	/**
	 * The current state, read by click handling, including the delayed hide of the play button.
	 */
	private PlayState2 playState = PlayState2.INIT;
	/**
	 * When false, the show methods leave the voice button alone, so after setVoiceVisible(false)
	 * it stays hidden in every state.
	 */
	private boolean voiceEnabled = true;
	/**
	 * Starts closed, so the first tap reports open.
	 */
	private boolean voiceOpen = false;
	private Context context;
	private MediaControlListener controlListener;

	public MediaController(Context context) {
		super(context);
		initView(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MediaController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Taps on the whole play area and on the three buttons all come back to onClick.
	 */
	private void initView(Context context) {
		View root = inflate(context, R.layout.sns_video_media_controller, this);

		videoThumb = (ImageView) root.findViewById(R.id.ivVideoThumb);
		playLayout = (RelativeLayout) root.findViewById(R.id.rlVideoPlay);
		playButton = (ImageView) root.findViewById(R.id.ivVideoPlay);
		errorLayout = (RelativeLayout) root.findViewById(R.id.rlVideoError);
		voiceButton = (ImageView) root.findViewById(R.id.ivVideoVoice);
		waitingProgress = (ProgressBar) root
				.findViewById(R.id.progressVideoWaiting);
		totalTimeText = (TextView) root.findViewById(R.id.tvTotalTime);
		speedProgress = (ProgressBar) root
				.findViewById(R.id.progressVideoSpeed);
		retryButton = (ImageView) root.findViewById(R.id.ivRetry);

		this.context = context;

		playLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	public ImageView getVideoThumb() {
		return videoThumb;
	}

	public void setMediaControl(MediaControlListener listener) {
		controlListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlVideoPlay:
			// While playing, a tap on the area reveals the button for 2 s; the delayed check hides
			// it only if the state is still PLAY, since another state sets its own visibility.
			if (playState == PlayState2.PLAY) {
				playButton.setVisibility(View.VISIBLE);
				playButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (playState == PlayState2.PLAY) {
							playButton.setVisibility(View.GONE);
						}
					}
				}, 2000);
			}
			break;
		case R.id.ivVideoPlay:
			togglePlayPause();
			break;
		// Retry acts like the play button; in ERROR, togglePlayPause calls onPlay to start again.
		case R.id.ivRetry:
			togglePlayPause();
			break;
		case R.id.ivVideoVoice:
			toggleVoice();
			break;
		}
	}

	/**
	 * The value is passed to the bar as given; the player sends a 0–100 percentage.
	 */
	public void setProgressSpeed(int speed) {
		speedProgress.setProgress(speed);
	}

	/**
	 * Zero or negative times show 00:00.
	 */
	public void setTotalTime(long time) {
		String timeText = "00:00";
		if (time > 0) {
			timeText = formatTime(time);
		}
		totalTimeText.setText(timeText);
	}
	
	/**
	 * Formats milliseconds as mm:ss in UTC so no zone offset shifts it; minutes wrap each hour, so
	 * 3725000 ms (62 min 5 s) shows 02:05.
	 */
	private String formatTime(long time){
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(time));
	}

	/**
	 * The state is stored before the views change and the listener is told last; a null state
	 * throws at the switch.
	 */
	public void setPlayState(PlayState2 state) {
		playState = state;
		switch (state) {
		case INIT:
			showInit();
			break;
		case PLAY:
			showPlaying();
			break;
		case PAUSE:
			showPaused();
			break;
		case LOADING:
			showLoading();
			break;
		case ERROR:
			showError();
			break;
		}
		controlListener.onStateChanged(state.ordinal());
	}

	public void reset() {
		setPlayState(PlayState2.INIT);
	}

	/**
	 * LOADING has no case, so taps while loading do nothing; ERROR restarts through onPlay like
	 * INIT.
	 */
	private void togglePlayPause() {
		switch (playState) {
		case INIT:
			controlListener.onPlay();
			break;
		case PLAY:
			controlListener.onPause();
			break;
		case PAUSE:
			controlListener.onResume();
			break;
		case ERROR:
			controlListener.onPlay();
			break;
		}
	}

	/**
	 * Only the local flag and icon change here; the listener decides the actual volume.
	 */
	private void toggleVoice() {
		if (voiceOpen) {
			voiceOpen = false;
			setVoiceIcon(voiceOpen);
		} else {
			voiceOpen = true;
			setVoiceIcon(voiceOpen);
		}
		controlListener.onVoiceToggle(voiceOpen);
	}

	/**
	 * Changes only the icon, not voiceOpen, so the next tap flips from the old flag.
	 */
	public void setVoiceIcon(boolean voiceOpen) {
		if (voiceOpen) {
			voiceButton.setImageResource(R.drawable.sns_video_sound_open);
		} else {
			voiceButton.setImageResource(R.drawable.sns_video_sound_close);
		}
	}

	public void setVoiceVisible(boolean voiceEnabled) {
		this.voiceEnabled = voiceEnabled;
		if (this.voiceEnabled) {
			voiceButton.setVisibility(View.VISIBLE);
		} else {
			voiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Every show method sets each element, so the result does not depend on the previous state;
	 * the voice button is hidden in INIT, LOADING and ERROR and shown in PLAY and PAUSE.
	 */
	private void showInit() {
		videoThumb.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(View.VISIBLE);
		if (voiceEnabled) {
			voiceButton.setVisibility(View.GONE);
		}
		errorLayout.setVisibility(View.GONE);
		waitingProgress.setVisibility(View.GONE);
		speedProgress.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.sns_video_play);
	}

	private void showLoading() {
		videoThumb.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		totalTimeText.setVisibility(View.GONE);
		if (voiceEnabled) {
			voiceButton.setVisibility(View.GONE);
		}
		errorLayout.setVisibility(View.GONE);
		waitingProgress.setVisibility(View.VISIBLE);
		speedProgress.setVisibility(View.GONE);
	}

	private void showPlaying() {
		videoThumb.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		totalTimeText.setVisibility(View.GONE);
		if (voiceEnabled) {
			voiceButton.setVisibility(View.VISIBLE);
		}
		errorLayout.setVisibility(View.GONE);
		waitingProgress.setVisibility(View.GONE);
		speedProgress.setVisibility(View.VISIBLE);
		// The hidden button already carries the pause icon, so the tap-to-reveal in onClick shows
		// pause.
		playButton.setImageResource(R.drawable.sns_video_pause);
	}

	private void showPaused() {
		videoThumb.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(View.GONE);
		if (voiceEnabled) {
			voiceButton.setVisibility(View.VISIBLE);
		}
		errorLayout.setVisibility(View.GONE);
		waitingProgress.setVisibility(View.GONE);
		speedProgress.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.sns_video_play);
	}

	private void showError() {
		videoThumb.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		totalTimeText.setVisibility(View.GONE);
		if (voiceEnabled) {
			voiceButton.setVisibility(View.GONE);
		}
		errorLayout.setVisibility(View.VISIBLE);
		waitingProgress.setVisibility(View.GONE);
		speedProgress.setVisibility(View.GONE);
	}

	/**
	 * 播放状态
	 */
	public enum PlayState2 {
		/**
		 * Ordinals 0 to 4 in this order are what onStateChanged sends, so reordering changes the
		 * numbers listeners receive.
		 */
		INIT, PLAY, PAUSE, LOADING, ERROR
	}

	public interface MediaControlListener {
		/**
		 * 点击播放
		 */
		public void onPlay();

		/**
		 * 恢复播放
		 */
		public void onResume();

		/**
		 * 暂停播放
		 */
		public void onPause();

		/**
		 * 声音开关
		 * 
		 * @param open
		 */
		public void onVoiceToggle(boolean open);

		/**
		 * Called at the end of every setPlayState with the new state's ordinal.
		 */
		public void onStateChanged(int playState);
	}

}
