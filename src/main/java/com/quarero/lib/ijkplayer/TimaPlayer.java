/*
 * Drives a video panel built from views in the host activity around an IjkVideoView, wiring its
 * buttons, seek bar and touch gestures to playback. The constructor loads the native player
 * libraries and registers the player callbacks. play stores the url, and in live mode the error
 * callback may run it again through a delayed message. One main-looper handler serializes the
 * timed work: a one-second progress loop while the controls show, the auto-hide of the controls,
 * retries, and hiding the gesture overlays. Orientation changes are only requested here, so the
 * host must pass the result to onConfigurationChanged for the portrait flag and layout to follow.
 */
package com.quarero.lib.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player panel of the tima_player layout around an IjkVideoView: play/pause, seek bar and
 * times, loading and status texts, full screen, previous/next, snapshot and touch gestures
 * (seek, volume on the right half, brightness on the left). In live mode the seek controls are
 * hidden and a failed stream is opened again up to the retry count.
 */
public class TimaPlayer {
    private static final String TAG = "TimaPlayer";
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_RETRY = 3;
    private static final int MSG_HIDE_GESTURE_OVERLAY = 4;
    /**
     * Milliseconds the controls stay visible after an interaction before MSG_HIDE_CONTROLS hides
     * them.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Milliseconds between a live-stream error and the next play attempt.
     */
    long retryDelay = 1000;

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnRetryErrorListener {
        void onRetryError();
    }

    public interface OnControlPanelVisibilityChangeListener {
        void change(boolean isShowing);
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Activity activity;
    private final IjkVideoView videoView;
    private final SeekBar seekBar;
    private final AudioManager audioManager;
    private final int maxVolume;
    private final int initHeight;
    /**
     * Set only when the native libraries load in the constructor; while false, play shows the
     * not_support status and returns.
     */
    private boolean playerSupport;

    private String url;
    private boolean live = false;
    private boolean seekable = true;
    private boolean portrait = true;
    /**
     * Starts true, matching bars that are visible at layout time; show and hide keep it in step
     * and fire the visibility listener only on a real change.
     */
    private boolean controlsShowing = true;
    private boolean userSeeking = false;
    /**
     * Zero disables live retries; retryCount counts consecutive failures and is reset when
     * rendering starts or the user taps retry or replay.
     */
    private int maxRetryCount = 0;
    private int retryCount = 0;
    /**
     * Position in ms to seek to once the next clip is prepared; -1 or 0 means no seek.
     */
    private int seekWhenPlaying = -1;
    /**
     * Seek position chosen by a horizontal drag and applied on release; -1 when no seek is
     * pending.
     */
    private long seekTarget = -1;
    /**
     * Volume and brightness are captured at the start of a drag, so each drag adjusts from its
     * starting level; -1 means not yet captured.
     */
    private int initialVolume = -1;
    private float brightness = -1;

    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnRetryErrorListener retryErrorListener;
    private OnControlPanelVisibilityChangeListener controlPanelListener;
    private SnapshotListener snapshotListener;
    private PlayerActionListener actionListener;
    private Runnable completeListener;

    /**
     * Bound to the main looper, so every message runs on the UI thread and can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    // The loop reschedules itself every second only while the controls are visible
                    // and the user is not dragging the seek bar; show restarts it.
                    if (controlsShowing && !userSeeking) {
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    hide();
                    break;
                case MSG_RETRY:
                    // Replays the last url given to play, which is how live retries reopen the
                    // stream.
                    if (url != null) {
                        play(url);
                    }
                    break;
                case MSG_HIDE_GESTURE_OVERLAY:
                    setVisible(R.id.app_video_volume_box, false);
                    setVisible(R.id.app_video_brightness_box, false);
                    setVisible(R.id.app_video_fastForward_box, false);
                    break;
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.app_video_play) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayButton();
                // Restarts the auto-hide timer, so the controls stay up for three seconds after
                // the tap.
                show(DEFAULT_TIMEOUT);
            } else if (id == R.id.app_video_replay_icon || id == R.id.app_video_retry) {
                // A manual retry starts a fresh budget of automatic live retries.
                retryCount = 0;
                if (url != null) {
                    play(url);
                }
            } else if (id == R.id.app_video_fullscreen) {
                toggleFullScreen();
            } else if (id == R.id.app_video_finish) {
                // In full screen the button only returns to portrait; the activity finishes only
                // when already in portrait.
                if (!onBackPressed()) {
                    activity.finish();
                }
            } else if (id == R.id.app_video_previous) {
                if (actionListener != null) actionListener.onPreviousClicked();
            } else if (id == R.id.app_video_next) {
                if (actionListener != null) actionListener.onNextClicked();
            } else if (id == R.id.btn_take_snapshot) {
                Bitmap bitmap = videoView.getScreenshot();
                if (bitmap != null) {
                    showSnapshot(bitmap);
                }
                // The listener is called even when no screenshot could be taken, in which case it
                // gets null.
                if (snapshotListener != null) snapshotListener.onSnapshot(bitmap);
            }
        }
    };

    public TimaPlayer(Activity activity) {
        this.activity = activity;
        try {
            // Catching Throwable also covers link errors when the native library is missing,
            // leaving playerSupport false.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibraries error", e);
        }
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View box = activity.findViewById(R.id.app_video_box);
        // The portrait height of the video box is saved so onConfigurationChanged can restore it
        // after full screen.
        initHeight = box != null && box.getLayoutParams() != null ? box.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;

        // The layout must contain this view, because it is used below without a null check.
        videoView = (IjkVideoView) activity.findViewById(R.id.video_view);
        videoView.setAudio(true);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Positions of zero or less are not sought, and the value is cleared so a later
                // prepare does not seek again.
                if (seekWhenPlaying > 0) {
                    videoView.seekTo(seekWhenPlaying);
                }
                seekWhenPlaying = -1;
                updateProgress();
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setVisible(R.id.app_video_loading, true);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Falls through so the first rendered frame also hides the loading view;
                        // rendering shows the stream works, so the retry budget is refilled.
                        retryCount = 0;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setVisible(R.id.app_video_loading, false);
                        break;
                }
                if (infoListener != null) infoListener.onInfo(what, extra);
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                setVisible(R.id.app_video_loading, false);
                // Example: with a max of 3, the first three consecutive errors each schedule a
                // retry after retryDelay, and the fourth shows the status with a retry button and
                // notifies retryErrorListener.
                if (live && retryCount < maxRetryCount) {
                    retryCount++;
                    // Dropping any pending retry keeps at most one scheduled.
                    handler.removeMessages(MSG_RETRY);
                    handler.sendEmptyMessageDelayed(MSG_RETRY, retryDelay);
                } else {
                    showStatus(activity.getString(R.string.small_problem), true);
                    if (live && maxRetryCount > 0 && retryErrorListener != null) {
                        retryErrorListener.onRetryError();
                    }
                }
                if (errorListener != null) errorListener.onError(what, extra);
                return true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                updatePlayButton();
                // Live streams get no replay icon or completion status; other clips keep the
                // controls up with no timeout.
                if (!live) {
                    setVisible(R.id.app_video_replay_icon, true);
                    showStatus(activity.getString(R.string.play_complete), false);
                    show(0);
                }
                if (completeListener != null) completeListener.run();
            }
        });

        seekBar = (SeekBar) activity.findViewById(R.id.app_video_seekBar);
        if (seekBar != null) {
            // Progress is per mille of the duration.
            seekBar.setMax(1000);
            // seekBarListener is declared below, but as a field initializer it is already set when
            // the constructor body runs.
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        // Buttons missing from the layout are skipped.
        for (int id : new int[]{R.id.app_video_play, R.id.app_video_replay_icon, R.id.app_video_retry,
                R.id.app_video_fullscreen, R.id.app_video_finish, R.id.app_video_previous,
                R.id.app_video_next, R.id.btn_take_snapshot}) {
            View v = activity.findViewById(id);
            if (v != null) v.setOnClickListener(clickListener);
        }
        setVisible(R.id.app_video_status, false);
        setVisible(R.id.app_video_loading, false);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only the time label follows the drag, and the seek waits for
                // onStopTrackingTouch; the long cast keeps duration times 1000 from overflowing an
                // int.
                setText(R.id.app_video_currentTime, formatTime((long) videoView.getDuration() * progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            userSeeking = true;
            // The hour-long timeout keeps the controls up for the whole drag, and stopping the
            // progress loop keeps it from moving the thumb under the finger.
            show(3600000);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Example: a duration of 200000 ms at progress 500 seeks to 100000 ms.
            videoView.seekTo((int) ((long) videoView.getDuration() * bar.getProgress() / 1000));
            // The flag must be cleared before show, or the restarted progress loop would skip its
            // update and stop.
            userSeeking = false;
            show(DEFAULT_TIMEOUT);
        }
    };

    private View find(int id) {
        return activity.findViewById(id);
    }

    private void setVisible(int id, boolean visible) {
        View v = find(id);
        // Hidden views use GONE, so they free their layout space.
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, CharSequence text) {
        View v = find(id);
        // Ids that are missing or are not text views are ignored.
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    private void showStatus(String text, boolean retry) {
        setVisible(R.id.app_video_status, true);
        setText(R.id.app_video_status_text, text);
        // The retry button appears only for errors the user may retry.
        setVisible(R.id.app_video_retry, retry);
    }

    private void updatePlayButton() {
        View v = find(R.id.app_video_play);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(videoView.isPlaying() ? R.drawable.ic_tima_player_pause : R.drawable.ic_tima_player_play);
        }
    }

    private void updateFullScreenButton() {
        View v = find(R.id.app_video_fullscreen);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(portrait ? R.drawable.ic_tima_player_fullscreen : R.drawable.ic_tima_player_fullscreen_exit);
        }
    }

    private void updateProgress() {
        // Live streams get no position display, and during a drag the thumb belongs to the user.
        if (userSeeking || live) {
            return;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (seekBar != null && duration > 0) {
            // Example: position 30000 of 120000 ms gives progress 250 of 1000, and a buffer of 40
            // percent gives secondary progress 400.
            seekBar.setProgress((int) (1000L * position / duration));
            seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
        }
        setText(R.id.app_video_currentTime, formatTime(position));
        // A negative duration is shown as zero.
        setText(R.id.app_video_endTime, formatTime(Math.max(duration, 0)));
    }

    private static String formatTime(long timeMs) {
        // Example: 3725000 ms gives 01:02:05, while 65000 ms gives 01:05 because the hours field
        // is dropped under one hour.
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Shows the top and bottom bars, hidden again after timeout ms (0: kept). In live mode the
     * bars belong to the media controller, so only the listener hears of it.
     */
    public void show(int timeout) {
        if (!controlsShowing) {
            if (!live) {
                setVisible(R.id.app_video_top_box, true);
                setVisible(R.id.app_video_bottom_box, true);
            }
            controlsShowing = true;
            if (controlPanelListener != null) controlPanelListener.change(true);
        }
        updatePlayButton();
        // Removing before sending ensures only one progress loop runs.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, timeout);
        }
    }

    public void hide() {
        if (!live) {
            setVisible(R.id.app_video_top_box, false);
            setVisible(R.id.app_video_bottom_box, false);
        }
        // Progress updates stop while hidden, and the listener hears only a real change from shown
        // to hidden.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (controlsShowing) {
            controlsShowing = false;
            if (controlPanelListener != null) controlPanelListener.change(false);
        }
    }

    public boolean isPlayerSupport() {
        return playerSupport;
    }

    public void play(String url) {
        // The url is kept before the checks, so retries, retry taps and onResume reuse it.
        this.url = url;
        if (!playerSupport) {
            showStatus(activity.getString(R.string.not_support), false);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            showStatus(activity.getString(R.string.player_url_empty), false);
            return;
        }
        Log.d(TAG, "The url is:" + url);
        setVisible(R.id.app_video_status, false);
        setVisible(R.id.app_video_replay_icon, false);
        showLoading();
        videoView.setVideoPath(url);
        videoView.start();
        // In live mode the controls are left as they are, since their bars are not managed here.
        if (!live) {
            show(DEFAULT_TIMEOUT);
        }
    }

    /**
     * Plays the url from the given position.
     */
    public void replayWithSeek(String url, int position) {
        // The prepared callback reads and clears this once the new clip is ready.
        seekWhenPlaying = position;
        play(url);
    }

    public void showLoading() {
        setVisible(R.id.app_video_status, false);
        setVisible(R.id.app_video_loading, true);
    }

    /**
     * Clears the status, replay icon and progress before another clip.
     */
    public void refresh() {
        // Dropping a pending retry keeps an earlier live stream from reopening over the next clip.
        handler.removeMessages(MSG_RETRY);
        setVisible(R.id.app_video_status, false);
        setVisible(R.id.app_video_replay_icon, false);
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        setText(R.id.app_video_currentTime, formatTime(0));
    }

    public void stop() {
        handler.removeMessages(MSG_RETRY);
        videoView.stopPlayback();
    }

    /**
     * Stops the stream; the player can play again.
     */
    public void release() {
        handler.removeMessages(MSG_RETRY);
        setVisible(R.id.app_video_loading, false);
        videoView.stopPlayback();
        videoView.release(true);
    }

    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void onResume() {
        // A live stream is opened again with play instead of resuming the paused player.
        if (live && url != null) {
            play(url);
        } else {
            videoView.start();
        }
    }

    public void onDestroy() {
        // A null token clears every pending message and posted runnable, including the snapshot
        // hide.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        try {
            // Ends the profiling begun in the constructor; if the native library never loaded, the
            // call fails and the error is only printed.
            IjkMediaPlayer.native_profileEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * In full screen, Back returns to portrait and is consumed.
     */
    public boolean onBackPressed() {
        if (!portrait) {
            // The portrait flag changes only when onConfigurationChanged reports the new
            // orientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void toggleFullScreen() {
        // Chooses from the portrait flag kept by onConfigurationChanged; without that call the
        // button would keep requesting the same orientation.
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onConfigurationChanged(boolean portrait) {
        this.portrait = portrait;
        if (portrait) {
            // The status bar is hidden only in landscape.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View box = find(R.id.app_video_box);
        if (box != null && box.getLayoutParams() != null) {
            // Landscape fills the parent, and portrait restores the height saved by the
            // constructor.
            box.getLayoutParams().height = portrait ? initHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            box.requestLayout();
        }
        updateFullScreenButton();
    }

    public TimaPlayer live(boolean live) {
        this.live = live;
        // Live mode hides the bottom bar with the seek bar at once, and show and hide leave it
        // alone afterwards.
        setVisible(R.id.app_video_bottom_box, !live);
        return this;
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
        // The disabled seek bar blocks seeking by the bar, and the seekable flag blocks seeking by
        // a horizontal drag.
        if (seekBar != null) seekBar.setEnabled(seekable);
    }

    public void setMaxRetryCount(int count) {
        // Applies only in live mode, and the current retryCount is not reset.
        maxRetryCount = count;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public void setSpeed(float speed) {
        videoView.setSpeed(speed);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void enableTextureView() {
        videoView.enableTextureView();
    }

    public void setCustomConfig(CustomConfig customConfig) {
        videoView.setCustomConfig(customConfig);
    }

    public void setMediaController(IMediaController controller) {
        videoView.setMediaController(controller);
    }

    public void setTouchable(boolean touchable) {
        videoView.setTouchable(touchable);
    }

    public void setSnapshotListener(SnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setActionListener(PlayerActionListener listener) {
        actionListener = listener;
    }

    public TimaPlayer onComplete(Runnable complete) {
        // Runs after the built-in completion handling, for live and other clips alike.
        completeListener = complete;
        return this;
    }

    public TimaPlayer onInfo(OnInfoListener l) {
        infoListener = l;
        return this;
    }

    public TimaPlayer onError(OnErrorListener l) {
        errorListener = l;
        return this;
    }

    public TimaPlayer onRetryError(OnRetryErrorListener l) {
        retryErrorListener = l;
        return this;
    }

    public TimaPlayer onControlPanelVisibilityChange(OnControlPanelVisibilityChangeListener l) {
        controlPanelListener = l;
        return this;
    }

    private void showSnapshot(Bitmap bitmap) {
        View snapImage = find(R.id.snap_image);
        if (snapImage instanceof ImageView) {
            ((ImageView) snapImage).setImageBitmap(bitmap);
            setVisible(R.id.snap_layout, true);
            // The snapshot preview is hidden again after two seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisible(R.id.snap_layout, false);
                }
            }, 2000);
        }
    }

    /**
     * Touch on the video box: a tap shows or hides the controls; a drag seeks (horizontal, not in
     * live mode or when not seekable) or sets volume (right half) or brightness (left half).
     */
    public void gesture(boolean enable) {
        View box = find(R.id.app_video_box);
        if (box == null) {
            return;
        }
        if (!enable) {
            // Removing the listener stops all gesture handling until gesture(true) is called
            // again.
            box.setOnTouchListener(null);
            return;
        }
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            private boolean firstScroll;
            private boolean horizontal;
            private boolean rightHalf;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets the detector go on to report scrolls for this touch; the
                // flag makes the next scroll step fix the drag's direction.
                firstScroll = true;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (controlsShowing) hide();
                else show(DEFAULT_TIMEOUT);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                // Without a down event there is no origin to measure the drag from.
                if (down == null) {
                    return false;
                }
                if (firstScroll) {
                    // Direction and half are fixed by the first scroll step and kept for the whole
                    // drag; example: a first step of 12 px across and 5 px down makes it a seek.
                    horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                    rightHalf = down.getX() > videoView.getWidth() * 0.5f;
                    firstScroll = false;
                }
                if (horizontal) {
                    // Offsets are measured from the down point, not per step, as a fraction of the
                    // view size; a horizontal drag in live mode or when not seekable does nothing.
                    if (!live && seekable) adjustSeek((move.getX() - down.getX()) / videoView.getWidth());
                } else if (rightHalf) {
                    // Dragging up gives a positive fraction, which raises volume or brightness.
                    adjustVolume((down.getY() - move.getY()) / videoView.getHeight());
                } else {
                    adjustBrightness((down.getY() - move.getY()) / videoView.getHeight());
                }
                return true;
            }
        });
        box.setClickable(true);
        box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The up event reaches onGestureEnded only when the detector does not report it as
                // handled.
                if (detector.onTouchEvent(event)) {
                    return true;
                }
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    onGestureEnded();
                }
                return false;
            }
        });
    }

    private void onGestureEnded() {
        // Clearing the captured levels makes the next drag start from the current system values.
        initialVolume = -1;
        brightness = -1;
        if (seekTarget >= 0) {
            // The seek happens once on release, not on every scroll step.
            videoView.seekTo((int) seekTarget);
            seekTarget = -1;
        }
        handler.removeMessages(MSG_HIDE_GESTURE_OVERLAY);
        // The overlays stay visible for half a second after release.
        handler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE_OVERLAY, 500);
    }

    private void adjustSeek(float percent) {
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // The jump is the drag fraction times the smaller of 100 s and the time left; example: at
        // 60000 of 600000 ms a quarter-width drag gives 25000, target 85000 and label +25s, and
        // backward drags are clamped at zero.
        long diff = (long) (Math.min(100000L, duration - position) * percent);
        seekTarget = Math.max(0, Math.min(duration, position + diff));
        setVisible(R.id.app_video_fastForward_box, true);
        setText(R.id.app_video_fastForward, (diff > 0 ? "+" : "") + diff / 1000 + "s");
        setText(R.id.app_video_fastForward_target, formatTime(seekTarget) + "/");
        setText(R.id.app_video_fastForward_all, formatTime(duration));
    }

    private void adjustVolume(float percent) {
        if (initialVolume == -1) {
            // Captured once per drag, so the fraction is always applied to this starting volume.
            initialVolume = Math.max(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Example: with max 15 and start 5, a 0.4 drag gives 6 + 5 = 11, shown as 73%.
        int index = Math.max(0, Math.min(maxVolume, (int) (maxVolume * percent) + initialVolume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // The level is a percentage of the maximum, and a zero maximum shows off.
        int level = maxVolume > 0 ? index * 100 / maxVolume : 0;
        View icon = find(R.id.app_video_volume_icon);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageResource(level == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        }
        setVisible(R.id.app_video_volume_box, true);
        setText(R.id.app_video_volume, level == 0 ? "off" : level + "%");
    }

    private void adjustBrightness(float percent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (brightness < 0) {
            // A non-positive window brightness, such as the default that follows the system
            // setting, starts the drag from 0.5.
            brightness = lp.screenBrightness <= 0 ? 0.5f : Math.max(0.01f, lp.screenBrightness);
        }
        // Clamped to 0.01 to 1.0; example: from 0.5, a drag over 0.3 of the height gives 0.8,
        // shown as 80%.
        lp.screenBrightness = Math.max(0.01f, Math.min(1.0f, brightness + percent));
        activity.getWindow().setAttributes(lp);
        setVisible(R.id.app_video_brightness_box, true);
        setText(R.id.app_video_brightness, (int) (lp.screenBrightness * 100) + "%");
    }
}
