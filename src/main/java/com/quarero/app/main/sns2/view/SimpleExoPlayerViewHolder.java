/*
 * Video-post item for a RecyclerView that also acts as a player for a Toro container, which
 * decides when to call play, pause and release. bind reads the first media item's URL and
 * thumbnail, sizes the frame by orientation and resets the views. Playback runs in an IjkVideoView
 * guarded by the inner PlaybackStateMachine, whose state moves with the player listeners. While
 * playing, a Timer posts to a Handler every 200ms to refresh the remaining time. When the timer is
 * cancelled after more than 1000ms of play, a browse record is sent for logged-in users and the
 * view count goes up.
 */
package com.quarero.app.main.sns2.view;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.request.BrowseRecordRequest;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.utils.MuteTool2;
import com.quarero.app.vt.video.utils.TimeUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioLayout;
import com.quarero.lib.ijkplayer.IjkVideoView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SimpleExoPlayerViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
	/**
	 * Built without an explicit Looper, so it runs on the constructing thread's looper; the Timer
	 * thread only posts messages here, and the view updates happen on that looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case PROGRESS_MESSAGE:
					updateTimeText();
					break;
			}
			return false;
		}
	});
	private final int PROGRESS_MESSAGE = 11;

	/**
	 * Tracks playback so that play and release act on the player only in states where that is
	 * valid; most transitions do nothing while no post is bound.
	 */
	public class PlaybackStateMachine {
		public PlaybackState state;

		public PlaybackStateMachine() {
			state = PlaybackState.inited;
		}

		public void onPaused() {
			state = PlaybackState.paused;
		}

		/**
		 * When a release was requested during preparation, it is carried out now that preparation
		 * has finished; otherwise the state stays preparing until the first rendered frame moves
		 * it to playing.
		 */
		public void onPrepared() {
			if (bean != null) {
				if (state == PlaybackState.releasing) {
					playerView.stopPlayback();
					state = PlaybackState.inited;
				}
			}
		}


		public void onError() {
			if (bean != null) {
				state = PlaybackState.inited;
			}
		}

		public void onPlaying() {
			state = PlaybackState.playing;
		}

		public void onCompleted() {
			state = PlaybackState.completed;
		}

		/**
		 * Returns true when play() should act: inited attaches listeners and moves to preparing,
		 * while paused and completed go to playing. Playing, preparing and releasing return false,
		 * so a repeated play() does not restart the video.
		 */
		public boolean tryStart() {
			if (bean != null) {
				if (state == PlaybackState.inited) {
					attachListeners();
					state = PlaybackState.preparing;
					return true;
				} else if (state == PlaybackState.paused) {
					state = PlaybackState.playing;
					return true;
				} else if (state == PlaybackState.completed) {
					state = PlaybackState.playing;
					return true;
				}
			}
			return false;
		}

		/**
		 * A release during preparation is only marked and is finished in onPrepared; while
		 * playing, playback stops at once and the state returns to inited. Other states are left
		 * unchanged.
		 */
		public void requestRelease() {
			if (bean != null) {
				if (state == PlaybackState.preparing) {
					state = PlaybackState.releasing;
				} else if (state == PlaybackState.playing) {
					playerView.stopPlayback();
					state = PlaybackState.inited;
				}
			}
		}

		public void checkBound() {
			if (bean == null) {

			}
		}
	}

	public enum PlaybackState {
		playing,
		paused,
		inited,
		releasing,
		preparing,
		completed
	}

	/**
	 * Called only from tryStart on the inited transition, just before play() sets the URI.
	 */
	private void attachListeners() {
		playerView.setOnCompletionListener(onCompletionListener);
		playerView.setOnPreparedListener(onPreparedListener);
		playerView.setOnErrorListener(onErrorListener);
		playerView.setOnInfoListener(onInfoListener);
	}

	/**
	 * Null when the bound post has no media.
	 */
	@Nullable
	private Uri mediaUri;
	private String thumbUrl;
	public IjkVideoView playerView;
	public TextView accessCountView;
	public TextView remainTimeView;
	public ImageView thumbView;
	public ImageView silent;
	public View itemView;
	public View replayView;
	public AspectRatioLayout mediaGroupView;
	/**
	 * Refreshed on every timer tick and read by recordBrowse and cancelProgressTimer.
	 */
	public long currentPosition, duration;
	private Timer progressTimer;
	private PlaybackStateMachine stateMachine;
	private Forum1DataBean bean;

	public SimpleExoPlayerViewHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
		stateMachine = new PlaybackStateMachine();
		playerView = itemView.findViewById(R.id.videoView);
		accessCountView = itemView.findViewById(R.id.showTimes);
		remainTimeView = itemView.findViewById(R.id.remineTime);
		thumbView = itemView.findViewById(R.id.thumbImageView);
		silent = itemView.findViewById(R.id.silent);
		replayView = itemView.findViewById(R.id.replay);
		mediaGroupView = itemView.findViewById(R.id.mediaGroupVideo);
		itemView.findViewById(R.id.silentClickGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MuteTool2.getInstance().changeMute();
			}
		});

		playerView.setmVideoHeightMatchParent();
		playerView.enableTextureView();
	}

	/**
	 * Cancelling the timer shows the replay view and may record a browse; completed lets the next
	 * play() seek to 0 and restart.
	 */
	private IMediaPlayer.OnCompletionListener onCompletionListener =
			new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					cancelProgressTimer();
					stateMachine.onCompleted();
				}
			};

	private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			stateMachine.onPrepared();
		}
	};

	private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// Every error resets the state. Only error code -10000 also shows the no-network toast.
			stateMachine.onError();
			if (what == -10000) {

				ToastUtil.showToast(itemView.getContext(), com.quarero.app.dr.ark.R.string.setting_no_network);
			}
			return false;
		}
	};

	private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// The first rendered frame is the point where playback counts as playing and the
			// thumbnail gives way to the video.
			if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				stateMachine.onPlaying();
				remainTimeView.setVisibility(View.VISIBLE);
				thumbView.setVisibility(View.GONE);
				fadeOut(thumbView);
			}
			return false;
		}
	};

	/**
	 * No-op when the view is already visible, so no animation is restarted.
	 */
	public static void fadeIn(View view, float from, float to, long durationMillis) {
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(durationMillis);
		view.startAnimation(animation);
	}

	public static void fadeIn(View view) {
		fadeIn(view, 0.0f, 1.0f, 200);
		view.setEnabled(true);
	}

	/**
	 * Disables the view, starts a 200ms fade, then sets it GONE; it returns early when the view is
	 * not visible.
	 */
	public static void fadeOut(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		view.setEnabled(false);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}

	/**
	 * Portrait media (height > width) gets a frame 60% of the screen width wide and 79% high, e.g.
	 * 648 by 853 on a 1080px screen; otherwise full width and 48% high, e.g. 518.
	 */
	public void bind(Forum1DataBean bean) {
		this.bean = bean;
		if (bean.getMediaList().size() > 0) {
			Forum2MediaBean media = bean.getMediaList().get(0);
			mediaUri = Uri.parse(media.getQiniuurl());
			thumbUrl = media.getMiddleThumbnailUrl();

			int width = media.getWidth();
			int height = media.getHeight();

			float ratio;

			if (height > width) {
				mediaGroupView.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth() * 0.6f);
				mediaGroupView.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() * 0.79f);
				ratio = 0.7594937f;
			} else {
				mediaGroupView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				mediaGroupView.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() * 0.48f);
				ratio = 1.9062501f;
			}
			mediaGroupView.setWidthHeightRatio(ratio);
			stateMachine.checkBound();
		} else {
			mediaUri = null;
		}
		MuteTool2.getInstance().addCurrentSilentView(this);
		// Reset so a recycled holder does not carry the previous post's position into the next
		// browse record.
		currentPosition = 0;
		// 封面画面过渡
		thumbView.setVisibility(View.VISIBLE);
		fadeIn(thumbView);
		// Black placeholder until the thumbnail loads.
		thumbView.setImageDrawable(new ColorDrawable(0xff000000));
		Glide
				.with(itemView.getContext())
				.load(thumbUrl)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(thumbView);
		// Same label format that recordBrowse rewrites after a successful record.
		accessCountView.setText(bean.getAccessCount() + "次观看");
		replayView.setVisibility(View.GONE);
		remainTimeView.setVisibility(View.GONE);
	}

	@NonNull
	@Override
	public View getPlayerView() {
		return playerView;
	}

	@NonNull
	@Override
	public PlaybackInfo getCurrentPlaybackInfo() {
		// Returns a fresh PlaybackInfo each time, so no playback position is reported back to the
		// container.
		return new PlaybackInfo();
	}

	@Override
	public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
	}

	/**
	 * The first start only sets the URI, with the listeners attached by tryStart. Later starts
	 * rewind when the position is at 0 or at the end, then resume. The timer restarts even when
	 * tryStart refused.
	 */
	@Override
	public void play() {
		if (bean != null) {
			if (stateMachine.tryStart()) {
				if (playerView.getmUri() == null) {
					playerView.setVideoURI(mediaUri);
				} else {
					if (playerView.getCurrentPosition() <= 0 || (playerView.getCurrentPosition() == playerView.getDuration())) {
						playerView.seekTo(0);
					}
					playerView.start();
				}
			}
			MuteTool2.getInstance().addCurrentSilentView(this);
			replayView.setVisibility(View.GONE);
			startProgressTimer();
		}
	}

	public void pauseOrPlay() {
		if (playerView.isPlaying()) {
			pause();
		} else {
			play();
		}
	}

	/**
	 * Remembers that playback was running so onVisible resumes it; a paused video stays paused.
	 */
	public void onInvisible() {
		if (isPlaying()) {
			resumeOnVisible = true;
			pause();
		}
	}

	public void onVisible() {
		if (resumeOnVisible) {
			resumeOnVisible = false;
			play();
		}
	}

	@Override
	public void pause() {
		if (bean != null) {
			playerView.pause();
			stateMachine.onPaused();
			cancelProgressTimer();
		}
	}

	/**
	 * Cancelling the timer first lets a played stretch over 1000ms be recorded before the URI is
	 * cleared.
	 */
	@Override
	public void release() {
		cancelProgressTimer();
		stateMachine.requestRelease();
		playerView.setVideoURI(null);
		MuteTool2.getInstance().removeCurrentSilentView(this);
	}

	@Override
	public boolean wantsToPlay() {
		// Plays only when at least 85% of the item is visible.
		return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
	}

	@Override
	public int getPlayerOrder() {
		return getAdapterPosition();
	}

	@Override
	public boolean isPlaying() {
		return playerView.isPlaying();
	}

	/**
	 * Any previous timer is cancelled so only one ticks; it fires at once and then every 200ms on
	 * its own thread, which only posts a message.
	 */
	private void startProgressTimer() {
		replayView.setVisibility(View.GONE);
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(PROGRESS_MESSAGE);
			}
		}, 0, 200);
	}

	/**
	 * Always shows the replay view. A browse is recorded only when a timer was running and the
	 * position is past 1000ms; e.g. pausing at 3500 records and resets to 0, while 800 records
	 * nothing and keeps the value.
	 */
	private void cancelProgressTimer() {
		replayView.setVisibility(View.VISIBLE);
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
			if (currentPosition > 1000) {
				// 播放时间大于1000ms才计数
				recordBrowse();
				currentPosition = 0;
			}
		}
	}

	private void updateTimeText() {
		currentPosition = playerView.getCurrentPosition();
		duration = playerView.getDuration();
		// e.g. duration 15000 and position 3500 leave 11500ms to show.
		long remainTime = duration - currentPosition;
		remainTimeView.setText(TimeUtils.formatTime(remainTime));
	}

	/**
	 * Sends the last sampled duration and position. On success the string count goes up by one,
	 * e.g. "41" to "42", and a non-numeric count is left unchanged.
	 */
	private void recordBrowse() {
		//触发浏览记录
		if (UserManage.getInstance().isLogin()) {
			BrowseRecordRequest browseRecordRequest = new BrowseRecordRequest(bean.getId(), "VIDEO", duration, currentPosition);
			ApiManager.getInstance().browseRecord(browseRecordRequest, new ApiCallback<Response>(ContextForever.get()) {
				@Override
				public void onSuccess(Response rs) {
					try {
						int accessCount = Integer.parseInt(bean.getAccessCount());
						bean.setAccessCount("" + (accessCount + 1));
						accessCountView.setText(bean.getAccessCount() + "次观看");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Set only by onInvisible while playing, and cleared by onVisible before it resumes.
	 */
	public boolean resumeOnVisible = false;
}
