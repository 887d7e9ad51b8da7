/*
 * Implements a video player overlay that inflates a controller layout and switches its thumbnail,
 * play button, back view, spinner, progress bar, duration text and error panel according to a
 * PlayState. The host calls setMediaControl first, then drives the view through setPlayState,
 * setProgressSpeed and setTotalTime. Taps on the play or retry button go through togglePlayback,
 * which chooses a MediaControl callback from the current state. The voice button flips a sound
 * flag and reports it. setPlayState and the play, retry and voice taps dereference mediaControl
 * directly, so it must be set before any of them.
 */
package com.quarero.app.main.sns.view.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.main.sns2.event.VideoPlayerClickEvent;
import com.quarero.carnet.m.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放控制器
 * 
 */
public class MediaController extends FrameLayout implements View.OnClickListener {

	/**
	 * The ordinal is what onPlayState receives: INIT 0, PLAY 1, PAUSE 2, LOADING 3, ERROR 4.
	 * Reordering the constants changes the ints that listeners get.
	 */
	public static enum PlayState {
		INIT, PLAY, PAUSE, LOADING, ERROR
    }

    private MediaControl mediaControl;
	/**
	 * No view update happens until setPlayState is called, so initial visibility comes from the
	 * layout alone.
	 */
	private PlayState playState = PlayState.INIT;

	private ImageView videoThumb;
	private RelativeLayout playContainer;
	private ImageView playButton;
    private View backView;
	private RelativeLayout errorLayout;
	private ImageView voiceButton;
	private ProgressBar waitingProgress;
	private TextView totalTimeText;
	private ProgressBar speedProgress;
	private ImageView retryButton;

	/**
	 * When false, the show*State methods never touch voiceButton, so it keeps whatever visibility
	 * showViewVoice gave it.
	 */
	private boolean voiceViewVisible = true;
	private boolean voiceOpen = false;
	private Context context;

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

	public static interface MediaControl {
		void onStart();
		void onPause();
		void onContinue();
		void onControlVoice(boolean openVoice);
		void onPlayState(int state);
	}

	/**
	 * Flips the flag, swaps the icon and reports the new value. Starting from false, the first tap
	 * sends true.
	 */
	private void toggleVoice() {
		if (voiceOpen) {
			voiceOpen = false;
			showViewVoiceState(false);
		}else {
			voiceOpen = true;
			showViewVoiceState(true);
		}
		mediaControl.onControlVoice(voiceOpen);
	}

	/**
	 * INIT and ERROR both start playback afresh, while LOADING falls to default, so taps during
	 * buffering do nothing.
	 */
	private void togglePlayback() {
		switch (playState) {
		case INIT:
			mediaControl.onStart();
			break;
		case PLAY:
			mediaControl.onPause();
			break;
		case PAUSE:
			mediaControl.onContinue();
			break;
		case ERROR:
			mediaControl.onStart();
			break;
		default:
			break;
		}
	}

	/**
	 * Unwraps ContextWrapper layers through getBaseContext until an Activity is found. If the
	 * chain ends without one, the loop exits and nothing is finished.
	 */
	private void finishHostActivity() {
		Context mContext = this.getContext();
		while (mContext instanceof ContextWrapper) {
			if (mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
				if (activity.isFinishing() == false) {
					activity.finish();
				}
				return;
			}
			mContext = ((ContextWrapper) mContext).getBaseContext();
		}
	}

	/**
	 * The value is treated as milliseconds and formatted in UTC so the device time zone adds no
	 * offset. For example, 125000 becomes "02:05".
	 */
	private String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private void initViews(Context context) {
		// Inflating with this as root attaches the layout to the controller. All five listeners
		// below route to onClick.
		View view = View.inflate(context, R.layout.sns_video_media_controller, this);
		videoThumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
		playContainer = (RelativeLayout) view.findViewById(R.id.rlVideoPlay);
		playButton = (ImageView) view.findViewById(R.id.ivVideoPlay);
		errorLayout = (RelativeLayout) view.findViewById(R.id.rlVideoError);
		voiceButton = (ImageView) view.findViewById(R.id.ivVideoVoice);
		waitingProgress = (ProgressBar) view.findViewById(R.id.progressVideoWaiting);
		totalTimeText = (TextView) view.findViewById(R.id.tvTotalTime);
		speedProgress = (ProgressBar) view.findViewById(R.id.progressVideoSpeed);
		retryButton = (ImageView) view.findViewById(R.id.ivRetry);
        backView = view.findViewById(R.id.back);
		backView.setOnClickListener(this);

		this.context = context;
		playContainer.setOnClickListener(this);
		playButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	/**
	 * Only the error panel, with its retry button, and the back view remain.
	 */
	private void showErrorState() {
		videoThumb.setVisibility(GONE);
		playButton.setVisibility(GONE);
        backView.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(GONE);
		if (voiceViewVisible) {
			voiceButton.setVisibility(GONE);
		}
		errorLayout.setVisibility(VISIBLE);
		waitingProgress.setVisibility(GONE);
		speedProgress.setVisibility(GONE);
	}

	private void showInitState() {
		videoThumb.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
        backView.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(VISIBLE);
		if (voiceViewVisible) {
			voiceButton.setVisibility(GONE);
		}
		errorLayout.setVisibility(GONE);
		waitingProgress.setVisibility(GONE);
		speedProgress.setVisibility(GONE);
		playButton.setImageResource(R.drawable.sns_video_play);
	}

	private void showLoadingState() {
		videoThumb.setVisibility(GONE);
		playButton.setVisibility(GONE);
        backView.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(GONE);
		if (voiceViewVisible) {
			voiceButton.setVisibility(GONE);
		}
		errorLayout.setVisibility(GONE);
		waitingProgress.setVisibility(VISIBLE);
		speedProgress.setVisibility(GONE);
	}

	private void showPauseState() {
		videoThumb.setVisibility(GONE);
		playButton.setVisibility(VISIBLE);
        backView.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(GONE);
		if (voiceViewVisible) {
			voiceButton.setVisibility(VISIBLE);
		}
		errorLayout.setVisibility(GONE);
		waitingProgress.setVisibility(GONE);
		speedProgress.setVisibility(VISIBLE);
		playButton.setImageResource(R.drawable.sns_video_play);
	}

	/**
	 * The pause icon is set even though the button is hidden, so it is correct when a container
	 * tap reveals the button.
	 */
	private void showPlayState() {
		videoThumb.setVisibility(GONE);
		playButton.setVisibility(GONE);
        backView.setVisibility(View.GONE);
		totalTimeText.setVisibility(GONE);
		if (voiceViewVisible) {
			voiceButton.setVisibility(VISIBLE);
		}
		errorLayout.setVisibility(GONE);
		waitingProgress.setVisibility(GONE);
		speedProgress.setVisibility(VISIBLE);
		playButton.setImageResource(R.drawable.sns_video_pause);
	}
	
	public ImageView getVideoThumb(){
		return videoThumb;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlVideoPlay:
			// Only while playing are the play button and back view revealed for 2000 ms; in other
			// states they are already governed by the current show*State.
			if(playState == PlayState.PLAY) {
                playButton.setVisibility(VISIBLE);
                backView.setVisibility(View.VISIBLE);
                // Hide the controls again after a short delay if still playing
                playButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The state is rechecked when the runnable fires. If playback was paused
						// in the meantime, the controls stay visible.
						if(getPlayState(MediaController.this) == PlayState.PLAY) {
							getPlayButton(MediaController.this).setVisibility(GONE);
                            getBackView(MediaController.this).setVisibility(GONE);
                        }
					}
				},2000L);
			}
			// Posted on every container tap, whatever the state.
			EventBus.getDefault().post(new VideoPlayerClickEvent());
			break;
		case R.id.ivVideoPlay:
			togglePlayback();
			break;
		case R.id.ivVideoVoice:
			toggleVoice();
			break;
		case R.id.ivRetry:
			togglePlayback();
			break;
		case R.id.back:
                finishHostActivity();
                break;
        }
	}

	/**
	 * Goes through setPlayState, so listeners also get onPlayState(0).
	 */
	public void playFinish() {
		this.setPlayState(PlayState.INIT);
	}

	public void setMediaControl(MediaControl mediaControl) {
		this.mediaControl = mediaControl;
	}

	public void setPlayState(PlayState playState) {
		// The field is stored before the views change, so onClick and the delayed runnable see the
		// new state. onPlayState is then called for every state, including repeats of the current
		// one.
		this.playState = playState;
		switch (playState) {
		case INIT:
			showInitState();
			break;
		case PLAY:
			showPlayState();
			break;
		case PAUSE:
			showPauseState();
			break;
		case LOADING:
			showLoadingState();
			break;
		case ERROR:
			showErrorState();
			break;
		default:
			break;
		}
		mediaControl.onPlayState(playState.ordinal());
	}

	public void setProgressSpeed(int speedProgress) {
		// Passed straight to the ProgressBar, so its meaning depends on the bar's max from the
		// layout.
		this.speedProgress.setProgress(speedProgress);
	}

	public void setTotalTime(long time) {
		String text = "00:00";
		// Zero or negative durations display as "00:00".
		if (time > 0) {
			text = formatTime(time);
		}
		totalTimeText.setText(text);
	}

	/**
	 * Applies immediately and is remembered, so later state changes keep the voice button hidden
	 * when false.
	 */
	public void showViewVoice(boolean showViewVoice) {
		voiceViewVisible = showViewVoice;
		if (showViewVoice) {
			voiceButton.setVisibility(View.VISIBLE);
		}else {
			voiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the icon, not voiceOpen, so a host can show an initial sound state without
	 * triggering onControlVoice.
	 */
	public void showViewVoiceState(boolean openVoiceState) {
		if (openVoiceState) {
			voiceButton.setImageResource(R.drawable.sns_video_sound_open);
		}else {
			voiceButton.setImageResource(R.drawable.sns_video_sound_close);
		}
	}

    /**
     * Static accessors let the delayed Runnable in onClick read the controller's fields through
     * MediaController.this.
     */
    public static PlayState getPlayState(MediaController mediaController) {
		return mediaController.playState;
	}

	public static ImageView getPlayButton(MediaController mediaController) {
		return mediaController.playButton;
	}

	public static View getBackView(MediaController mediaController) {
		return mediaController.backView;
	}

}
