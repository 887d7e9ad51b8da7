/*
 * Drives an ijkplayer video view as a frame-stepping player: it keeps an on-screen control bar, a
 * seek bar and a strip of thumbnails in step with playback, and moves the position one frame at a
 * time by tapping or holding buttons. Player callbacks feed a small state field and the uiHandler
 * message loop. That loop refreshes progress once a second while the controls are showing, applies
 * gesture seeks and hides overlays. The currentPosition field is shared by frame stepping, the
 * seek bar, gestures and updateProgress, and is the position shown while paused. Call player or
 * play after construction, and call onDestroy last.
 */
package com.quarero.lib.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.quarero.lib.ffmpeg.Flide;
import com.quarero.lib.main.common.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Must be constructed on the main thread of an Activity whose layout holds the views looked up in
 * the constructor. mainHandler and the executor are created as fields during construction, so they
 * exist before any video is set.
 */
public class TimaFramePlayer {
    /**
     * Music-stream audio service used by volume gestures and for unmuting after a seek-bar drag.
     */
    private final AudioManager audioManager;
    /**
     * Upper bound of the music stream volume, read once in the constructor; adjustVolume scales
     * gesture percentages against it.
     */
    private final int maxVolume;
    /**
     * Receives the bitmap from the snapshot button; when unset, the button does nothing.
     */
    private SnapshotListener snapshotListener;

    // Menu
    private View nextFrameButton;
    private View prevFrameButton;
    private ImageView playButton;
    private ImageView volumeIcon;
    /**
     * Set only by onDestroy; the extractFrames loop checks it so no new thumbnail tasks are
     * submitted after teardown.
     */
    private boolean released;

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * Chooses the icon from the view's live isPlaying result rather than from playState, so it
     * matches what the player is actually doing.
     */
    private void updatePlayButton() {
        int resId = videoView.isPlaying() ? R.drawable.ic_tima_player_pause : R.drawable.ic_tima_player_play;
        playButton.setImageResource(resId);
    }

    /**
     * One click handler is shared by all control buttons and dispatches on the view id; ids that
     * match no branch are ignored.
     */
    private final View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // After toggling, the controls are shown again with the default timeout, which
            // restarts the progress updates.
            if (id == R.id.app_video_play) {
                togglePlayPause();
                show(defaultTimeout);
            } else if (id == R.id.btn_exit) {
                activity.finish();
            } else if (id == R.id.btn_snapshot) {
                if (snapshotListener != null) snapshotListener.onSnapshot(takeScreenshot());
            } else if (id == R.id.btn_next_frame) {
                stepNextFrame();
            } else if (id == R.id.btn_pre_frame) {
                stepPreviousFrame();
            }
        }
    };

    /**
     * From completed or error, the seek bar is reset to zero and the view is resumed before start,
     * so playback begins again. Otherwise the call pauses or starts depending on the live
     * isPlaying value.
     */
    private void togglePlayPause() {
        if (playState == STATE_COMPLETED || playState == STATE_ERROR) {
            if (seekBar != null) {
                seekBar.setProgress(0);
                if (!bufferingProgressHidden) seekBar.setSecondaryProgress(0);
            }
            videoView.resume();
            startPlay();
        } else if (videoView.isPlaying()) {
            setState(STATE_PAUSED);
            pausePlay();
        } else {
            setState(STATE_PLAYING);
            startPlay();
        }
        // Runs after every branch so the icon, the frame strip's visibility and the stored
        // currentPosition all match the new play or pause state.
        updatePlayButton();
        syncPosition();
    }

    /**
     * Null entries are skipped, so a layout without the exit or snapshot button still wires the
     * remaining buttons.
     */
    private void setControlClickListeners(View... views) {
        for (View v : views) if (v != null) v.setOnClickListener(controlClickListener);
    }

    /**
     * Window brightness captured when a brightness gesture starts; -1 means not captured yet, and
     * onGestureEnded resets it.
     */
    private float screenBrightness = -1;

    /**
     * Music volume captured when a volume gesture starts; -1 means not captured yet, so each new
     * gesture is measured from the volume in effect when it began.
     */
    private int initialVolume = -1;

    /**
     * Pending seek position in ms from a horizontal drag or forward(); -1 means nothing pending.
     * It is applied and cleared by MSG_SEEK_GESTURE_END.
     */
    private long seekTarget = -1;

    /**
     * Default listeners are no-ops so callbacks can invoke them without null checks; the onError,
     * onInfo and onControlPanelVisibility setters replace them.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(int what, int extra) {
        }
    };

    /**
     * Working position in ms. Frame steps, seek-bar drops and gestures write it, and
     * updateProgress shows it while the frame strip is visible instead of asking the player.
     */
    private int currentPosition;

    /**
     * Duration cached by updateProgress; the seek-bar listener converts per-mille progress to ms
     * with it.
     */
    private long videoDuration;

    /**
     * True while the seek-bar thumb is held, which stops updateProgress from overwriting the bar
     * under the finger.
     */
    private boolean userSeeking;

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private OnInfoListener infoListener = new OnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
        }
    };

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    private OnControlPanelVisibilityChangeListener controlPanelListener = new OnControlPanelVisibilityChangeListener() {
        @Override
        public void change(boolean isShowing) {
        }
    };

    public interface OnControlPanelVisibilityChangeListener {
        void change(boolean isShowing);
    }

    /**
     * Turns drags on the video box into seek, volume or brightness changes, and single taps into
     * showing or hiding the controls.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean horizontalScroll;
        private boolean onRightHalf;

        /**
         * Marks the start of a new gesture so the first scroll event fixes the direction and the
         * screen half for the whole drag.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            firstScroll = true;
            return super.onDown(e);
        }

        /**
         * The direction is decided once per gesture from the first scroll step: a tie counts as
         * horizontal. For vertical drags, a start on the right half of the screen sets volume and
         * the left half sets brightness.
         */
        @Override
        public boolean onScroll(MotionEvent down, MotionEvent currentMove, float distanceX, float distanceY) {
            // Deltas are measured from the touch-down point, not per step, so each percent is the
            // total drag so far. Dragging up makes deltaY positive, which raises volume or
            // brightness.
            float deltaY = down.getY() - currentMove.getY();
            float deltaX = down.getX() - currentMove.getX();
            if (firstScroll) {
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                onRightHalf = down.getX() > screenWidth * 0.5f;
                firstScroll = false;
            }
            if (horizontalScroll) {
                // deltaX is down minus current, so it is negated: a drag to the right of 20% of
                // the view width gives +0.2 and seeks forward.
                float percent = -deltaX / videoView.getWidth();
                adjustSeek(percent);
            } else if (volumeBrightnessEnabled) {
                float percent = deltaY / videoView.getHeight();
                if (onRightHalf) adjustVolume(percent);
                else adjustBrightness(percent);
            }
            return super.onScroll(down, currentMove, distanceX, distanceY);
        }

        /**
         * A confirmed single tap toggles the controls, and showing them uses the default timeout.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlsShowing) hide();
            else show(defaultTimeout);
            return true;
        }
    }

    /**
     * When false, vertical drags do nothing; horizontal seeking still works.
     */
    private boolean volumeBrightnessEnabled = true;
    private int screenWidth;

    /**
     * Zero means show() schedules no auto-hide, so as initialized the controls stay up until
     * tapped or hidden.
     */
    private int defaultTimeout = 0;
    private boolean bufferingProgressHidden = false;

    /**
     * Runs on the main looper, so every message handler below may touch views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes once and reschedules itself every 1000 ms, but only while the controls
                // are showing and the user is not dragging the seek bar; hide() removes pending
                // copies, which ends the loop.
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    if (!userSeeking && controlsShowing) {
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 1000);
                        updatePlayButton();
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    hide();
                    break;
                // Performs the seek collected by a drag gesture, restarts the progress loop right
                // away, then clears the target so the same seek is not applied twice.
                case MSG_SEEK_GESTURE_END:
                    if (seekTarget >= 0) {
                        videoView.seekTo((int) seekTarget);
                        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        seekTarget = -1;
                    }
                    break;
                // Posted 500 ms after a gesture ends, so the volume, brightness or seek readout
                // stays briefly visible.
                case MSG_HIDE_GESTURE_OVERLAY:
                    volumeBox.setVisibility(View.GONE);
                    brightnessBox.setVisibility(View.GONE);
                    fastForwardBox.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private final Activity activity;

    /**
     * IjkVideoView is looked up from the activity layout; every playback call is made on it.
     */
    private final IjkVideoView videoView;
    // Menu
    private final SeekBar seekBar;

    // Other Menu
    private View volumeBox;
    private View videoBox;
    private View frameLayout;

    private View mediaControllerLayout;
    private View brightnessBox;
    private View fastForwardBox;
    private TextView endTimeText;
    private TextView currentTimeText;
    private TextView volumeText;
    private TextView fastForwardText;
    private TextView fastForwardTargetText;
    private TextView fastForwardAllText;
    private TextView brightnessText;

    // snapshot
    private View snapAnimView;
    private View snapLayout;
    private Animation snapshotFadeAnimation;
    private ImageView snapImage;

    /**
     * Last path passed to player or play; thumbnails, frame-rate reading and getSnapshot all read
     * from it.
     */
    private String videoPath;

    /**
     * Frames per second used to size a frame step: at the default 30 a step is (int)(1000/30) = 33
     * ms, and at 25 fps it is 40 ms. readFrameRate overwrites it.
     */
    private int frameStepRate = 30;

    /**
     * Native library loading errors are logged and reported, not rethrown, so construction
     * continues either way.
     */
    public TimaFramePlayer(Activity activity) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.e("TimaPlayer", "loadLibraries error", e);
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

        this.activity = activity;

        // The snapshot flash fades from 0.95 to 0 opacity over 800 ms. setFillAfter keeps the
        // faded state until the end listener hides the view.
        snapshotFadeAnimation = new AlphaAnimation(0.95f, 0f);
        snapshotFadeAnimation.setFillAfter(true);
        snapshotFadeAnimation.setDuration(800);
        snapshotFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                snapLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the animation the flash view is hidden, and the thumbnail layout
                // is set to hide 2 s later. Removing the earlier runnable first makes a new
                // snapshot restart that 2 s.
                snapAnimView.setAnimation(null);
                snapAnimView.setVisibility(View.GONE);
                uiHandler.removeCallbacks(hideSnapshotRunnable);
                uiHandler.postDelayed(hideSnapshotRunnable, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Screen width in pixels, captured once, is used by the gesture listener to tell the left
        // half from the right half.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        videoView = (IjkVideoView) activity.findViewById(R.id.video_view);
        videoView.enableTextureView();
        // Completion moves playState to completed, which keeps the controls up and shows the play
        // icon.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });

        // Errors move playState to error, which stops the progress loop, then pass what and extra
        // to the registered listener; returning true reports the error as handled.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                errorListener.onError(what, extra);
                return true;
            }
        });

        // Maps player info events onto playState: rendering start means playing, buffering start
        // means preparing, and buffering end means playing or paused depending on the player.
        // Every event, mapped or not, is forwarded, and false is returned.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        setState(STATE_PLAYING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setState(STATE_PREPARING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
                        break;
                }
                infoListener.onInfo(what, extra);
                return false;
            }
        });

        // Once prepared, the duration is known, so progress text, thumbnail extraction and the
        // stored frame-step position are all initialized here.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                updateProgress();
                extractFrames();
                syncPosition();
            }
        });

        videoView.setMediaPlayerType(3);

        // init SeekBar
        seekBar = (SeekBar) activity.findViewById(R.id.app_video_seekBar);
        // The seek bar is optional. Its range is 0..1000, so progress is per mille of the
        // duration: with a 120000 ms video, progress 250 means 30000 ms.
        if (seekBar != null) {
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        // init menu
        playButton = (ImageView) activity.findViewById(R.id.app_video_play);
        volumeBox = activity.findViewById(R.id.app_video_volume_box);
        volumeIcon = (ImageView) activity.findViewById(R.id.app_video_volume_icon);
        // Both frame buttons get a touch listener for hold-to-repeat and also the shared click
        // listener for single steps. These two views are used without null checks, so the layout
        // must contain them.
        nextFrameButton = activity.findViewById(R.id.btn_next_frame);
        prevFrameButton = activity.findViewById(R.id.btn_pre_frame);
        nextFrameButton.setOnTouchListener(frameTouchListener);
        prevFrameButton.setOnTouchListener(frameTouchListener);

        // set listeners for control buttons
        setControlClickListeners(
                playButton,
                nextFrameButton,
                prevFrameButton,
                activity.findViewById(R.id.btn_exit),
                activity.findViewById(R.id.btn_snapshot));

        // Thumbnails are shown in a horizontal list; addFrame appends to its adapter.
        frameAdapter = new FrameAdapter(activity);
        frameRecyclerView = (RecyclerView) activity.findViewById(R.id.frame_recyclerView);
        frameRecyclerView.setAdapter(frameAdapter);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Volume and brightness control
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        videoBox = activity.findViewById(R.id.app_video_box);
        frameLayout = activity.findViewById(R.id.layout_frame);
        mediaControllerLayout = activity.findViewById(R.id.layout_media_controller);
        brightnessBox = activity.findViewById(R.id.app_video_brightness_box);
        fastForwardBox = activity.findViewById(R.id.app_video_fastForward_box);
        endTimeText = (TextView) activity.findViewById(R.id.app_video_endTime);
        currentTimeText = (TextView) activity.findViewById(R.id.app_video_currentTime);
        volumeText = (TextView) activity.findViewById(R.id.app_video_volume);
        fastForwardText = (TextView) activity.findViewById(R.id.app_video_fastForward);
        fastForwardTargetText = (TextView) activity.findViewById(R.id.app_video_fastForward_target);
        fastForwardAllText = (TextView) activity.findViewById(R.id.app_video_fastForward_all);
        brightnessText = (TextView) activity.findViewById(R.id.app_video_brightness);

        snapAnimView = activity.findViewById(R.id.snap_anim);
        snapLayout = activity.findViewById(R.id.snap_layout);
        snapImage = (ImageView) activity.findViewById(R.id.snap_image);
    }

    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /**
     * Hides the thumbnail layout; the snapshot animation's end listener schedules it 2 s after the
     * fade ends.
     */
    private Runnable hideSnapshotRunnable = new Runnable() {
        @Override
        public void run() {
            snapLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Handles pressing and holding the frame buttons. Down pauses playback and starts a repeat
     * timer. Up marks the button released, and for a hold over 1000 ms it consumes the event so
     * the click listener does not add one more step. A shorter press returns false, and the click
     * performs a single step.
     */
    private View.OnTouchListener frameTouchListener = new View.OnTouchListener() {
        // Matches the 1000 ms delay before the first repeat step, so a press long enough to repeat
        // is one whose click is suppressed.
        int holdThresholdMs = 1000;
        long nextDownTime = 0, prevDownTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.btn_next_frame) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextFrameReleased = false;
                        nextDownTime = System.currentTimeMillis();
                        if (videoView.isPlaying()) videoView.pause();
                        startNextFrameRepeat();
                        break;
                    case MotionEvent.ACTION_UP:
                        nextFrameReleased = true;
                        long holdDuration = System.currentTimeMillis() - nextDownTime;
                        if (holdDuration > holdThresholdMs) return true;
                        break;
                }
            } else if (id == R.id.btn_pre_frame) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevFrameReleased = false;
                        prevDownTime = System.currentTimeMillis();
                        if (videoView.isPlaying()) videoView.pause();
                        startPreviousFrameRepeat();
                        break;
                    case MotionEvent.ACTION_UP:
                        prevFrameReleased = true;
                        long holdDuration = System.currentTimeMillis() - prevDownTime;
                        if (holdDuration > holdThresholdMs) return true;
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Adds one frame interval to currentPosition and clamps it to the duration. It seeks there and
     * then replaces any pending progress message with an immediate one, so the seek bar and time
     * text follow each step.
     */
    private void stepNextFrame() {
        int step = (int) (1000.0f / frameStepRate);
        Log.d(TAG, "nextFrame begin position: " + currentPosition + " step: " + step);
        currentPosition += step;
        if (currentPosition > videoView.getDuration()) currentPosition = videoView.getDuration();
        videoView.seekTo(currentPosition);
        Log.d(TAG, "nextFrame position> set:" + currentPosition + ", result:" + videoView.getCurrentPosition());
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Mirror of stepNextFrame going backwards, clamped at 0: at 30 fps, stepping back from 20 ms
     * lands on 0, not -13.
     */
    private void stepPreviousFrame() {
        int step = (int) (1000.0f / frameStepRate);
        Log.d(TAG, "previousFrame begin position: " + currentPosition + " step: " + step);
        currentPosition -= step;
        if (currentPosition < 0) currentPosition = 0;
        videoView.seekTo(currentPosition);
        Log.d(TAG, "previousFrame position> set:" + currentPosition + ", result:" + videoView.getCurrentPosition());
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Cleared on ACTION_DOWN and set on ACTION_UP; the repeat tasks read them on the UI thread to
     * decide whether to stop.
     */
    private boolean nextFrameReleased, prevFrameReleased;
    /**
     * Newest repeat timer for each button; a task whose timer is no longer the stored one cancels
     * itself, so only one repeat stream runs per button.
     */
    private Timer nextFrameTimer, prevFrameTimer;

    /**
     * The step size is fixed when the press starts, so a frame-rate change during a hold takes
     * effect only on the next press.
     */
    private void startNextFrameRepeat() {
        int step = (int) (1000.0f / frameStepRate);
        Log.d(TAG, "nextLongFrame begin position: " + currentPosition + " step: " + step);
        final Timer timer = new Timer();
        if (nextFrameTimer != null) nextFrameTimer.cancel();
        nextFrameTimer = timer;
        // The TimerTask runs on the Timer's own thread and only posts to uiHandler; the state
        // checks and the seek happen on the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nextFrameReleased || nextFrameTimer != timer) {
                            timer.cancel();
                        } else {
                            currentPosition += step;
                            if (currentPosition > videoView.getDuration())
                                currentPosition = videoView.getDuration();
                            videoView.seekTo(currentPosition);
                            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
                            uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        }
                    }
                });
            }
        };
        // The first repeat step runs 1000 ms after ACTION_DOWN, then one every 500 ms. Each press
        // replaces the previous Timer, steps run on the UI thread, and the timer is cancelled on
        // its first run after the button is released.
        timer.schedule(timerTask, 1000, 500);
    }

    /**
     * Same scheme as startNextFrameRepeat, but each step subtracts the interval and stops at 0
     * instead of at the duration.
     */
    private void startPreviousFrameRepeat() {
        int step = (int) (1000.0f / frameStepRate);
        Log.d(TAG, "previousLongFrame begin position: " + currentPosition + " step: " + step);
        final Timer timer = new Timer();
        if (prevFrameTimer != null) prevFrameTimer.cancel();
        prevFrameTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prevFrameReleased || prevFrameTimer != timer) {
                            timer.cancel();
                        } else {
                            currentPosition -= step;
                            if (currentPosition < 0) currentPosition = 0;
                            videoView.seekTo(currentPosition);
                            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
                            uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 500);
    }

    // State
    private int STATE_ERROR = -1;
    private int STATE_IDLE = 0;
    private int STATE_PREPARING = 1;
    private int STATE_PLAYING = 2;
    private int STATE_PAUSED = 3;
    private int STATE_COMPLETED = 4;
    /**
     * Tracked play state; onPause, onResume and togglePlayPause branch on it, and setState is the
     * only writer besides the field initializer.
     */
    private int playState = STATE_IDLE;

    // State
    private boolean controlsShowing = false;
    /**
     * Set once the first thumbnail reaches the adapter; with a non-empty adapter it makes later
     * onPrepared calls skip extraction.
     */
    private boolean framesLoaded = false;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_SEEK_GESTURE_END = 3;
    private static final int MSG_HIDE_GESTURE_OVERLAY = 4;
    private static final String TAG = "TimaFramePlayer";

    /**
     * Records the state; only completed and error have side effects. Completed stops the progress
     * loop, shows the controls for 3600000 ms (one hour), and resyncs the icon and position. Error
     * only stops the loop.
     */
    private void setState(int state) {
        playState = state;
        if (state == STATE_COMPLETED) {
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            show(3600000);
            updatePlayButton();
            syncPosition();
        } else if (state == STATE_ERROR) {
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        } else if (state == STATE_PREPARING || state == STATE_PLAYING) {
            // no-op
        } else if (state == STATE_PAUSED) {
            // no-op
        }
    }

    /**
     * The frame strip is visible only while not playing, and currentPosition is reset to the
     * player's position as the base for later frame steps.
     */
    private void syncPosition() {
        frameLayout.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
        currentPosition = videoView.getCurrentPosition();
    }

    /**
     * Hides both the frame strip and the controls and notifies the visibility listener.
     */
    private void hideAllPanels() {
        frameLayout.setVisibility(View.GONE);
        mediaControllerLayout.setVisibility(View.GONE);
        controlPanelListener.change(false);
        controlsShowing = false;
    }

    /**
     * Pauses only when the tracked state is playing; because pausePlay does not change playState,
     * onResume can restart playback afterwards.
     */
    public void onPause() {
        if (playState == STATE_PLAYING) pausePlay();
    }

    public void onResume() {
        if (playState == STATE_PLAYING) startPlay();
    }

    /**
     * Teardown order: flag released so thumbnail submission stops, drop every pending uiHandler
     * message, stop and release the view, end native profiling, then shut down the executor. The
     * executor is set to null, so extractFrames submits nothing afterwards.
     */
    public void onDestroy() {
        released = true;
        uiHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        videoView.release(true);
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Sets the path without starting playback and reads the frame rate from the file, so frame
     * steps match the video.
     */
    public void player(String videoPath) {
        this.videoPath = videoPath;
        videoView.setVideoPath(videoPath);
        readFrameRate();
    }

    /**
     * Sets the path and starts at once; the frame rate is not read here, so frameStepRate keeps
     * its current value.
     */
    public void play(String videoPath) {
        this.videoPath = videoPath;
        Log.d("TimaPlayer", "The url is:" + videoPath);
        videoView.setVideoPath(videoPath);
        startPlay();
    }

    /**
     * Maps thumb drags to times with the per-mille range of the seek bar. The player seeks only
     * when the thumb is released.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only the time text changes during a drag: with a duration of 60000 ms, progress
                // 500 shows "00:30".
                long progressMs = (int) (videoDuration * progress * 1.0 / 1000);
                String desc = formatTime(progressMs);
                currentTimeText.setText(desc);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Shows the controls for an hour and stops the progress loop so updates do not fight
            // the user's finger.
            userSeeking = true;
            show(3600000);
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sets currentPosition as well as seeking, so later frame steps start from the
            // released position.
            currentPosition = (int) (videoDuration * seekBar.getProgress() * 1.0 / 1000);
            videoView.seekTo(currentPosition);
            show(defaultTimeout);
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            // The music stream is unmuted before resuming progress updates after 1000 ms.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            userSeeking = false;
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }
    };

    /**
     * Only enables gestures: false, or a layout without the video box, returns without changing
     * any listener that is already installed.
     */
    public void gesture(boolean enable) {
        if (!enable || videoBox == null) return;
        final GestureDetector gestureDetector = new GestureDetector(activity, new PlayerGestureListener());
        videoBox.setClickable(true);
        videoBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector consumes stop here; otherwise ACTION_UP ends the gesture,
                // and false lets the box's own click handling proceed.
                if (gestureDetector.onTouchEvent(event)) return true;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        onGestureEnded();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Clears the captured volume and brightness so the next drag recaptures them. It commits a
     * pending seek through the handler and hides the overlays 500 ms later.
     */
    private void onGestureEnded() {
        initialVolume = -1;
        screenBrightness = -1;
        if (seekTarget >= 0) {
            uiHandler.removeMessages(MSG_SEEK_GESTURE_END);
            uiHandler.sendEmptyMessage(MSG_SEEK_GESTURE_END);
        }
        uiHandler.removeMessages(MSG_HIDE_GESTURE_OVERLAY);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE_OVERLAY, 500);
    }

    /**
     * Queues ten thumbnail requests spread evenly over the duration on the two-thread executor.
     * Results arrive in completion order, not time order, and are appended on the handler thread.
     */
    private void extractFrames() {
        if (framesLoaded && frameAdapter.getItemCount() > 0) {
            return;
        }

        long totalDuration = videoView.getDuration();
        // Each sample sits at the middle of one tenth: a 10000 ms video gives 500, 1500, ...,
        // 9500.
        float intervalF = totalDuration / 10f;
        long thumbCount = 10;
        String path = videoPath;
        dpToPx(54.7f);
        int thumbHeight = dpToPx(44);

        // Shared across tasks: when a request returns null, the most recent non-null result is
        // appended again in its place. Until some task succeeds, nothing is added.
        final String[] latestFrame = new String[1];
        for (long i = 0; i < thumbCount && !released; i++) {
            long timeUs = (long) (i * intervalF + intervalF / 2);
            // Keeps samples at least 35 ms before the end: for a 300 ms video the last sample,
            // 285, becomes 265.
            if (timeUs >= totalDuration - 35) timeUs = totalDuration - 35;
            // Once onDestroy has nulled the executor, the loop submits nothing.
            if (executor != null) {
                final long finalTimeUs = timeUs;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "executor run start...frameTime:" + finalTimeUs);
                        // The Flide call blocks on the worker thread and yields a string, or null,
                        // that addFrame hands to the adapter.
                        String thumbnail = Flide.with(activity)
                                .load(path)
                                .size(-1, thumbHeight)
                                .time(finalTimeUs)
                                .get();
                        if (thumbnail != null) latestFrame[0] = thumbnail;
                        if (latestFrame[0] != null) {
                            addFrame(latestFrame[0]);
                        }
                        Log.d(TAG, "executor run end...frameTime:" + finalTimeUs);

                    }
                });
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating: 44 dp at density 2.0 gives
     * 88.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Posts so the adapter is modified on mainHandler's thread instead of the executor thread that
     * produced the path.
     */
    private void addFrame(final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frameAdapter.addCache(path);
                framesLoaded = true;
            }
        });
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread constructing
     * the player.
     */
    private Handler mainHandler = new Handler();
    /**
     * Two worker threads produce thumbnails; onDestroy shuts the pool down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private FrameAdapter frameAdapter;
    private RecyclerView frameRecyclerView;

    /**
     * Scans every track; if several video tracks declare a frame rate, the last one wins. On an
     * IOException, or when no track declares a rate, frameStepRate is left unchanged.
     */
    private void readFrameRate() {
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(videoPath);
            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameStepRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates to whole seconds and drops the hours field when it is zero: 65000 ms gives
     * "01:05", and 3725000 ms gives "01:02:05".
     */
    private String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    private final int STREAM_VOLUME = AudioManager.STREAM_MUSIC;

    /**
     * Adds a share of the maximum volume to the volume captured at gesture start and clamps it to
     * 0..max. Example: max 15, start 5, percent 0.2 gives 3 + 5 = 8, shown as (int)(8/15*100) =
     * "53%". A result of 0 shows "off" and the muted icon.
     */
    private void adjustVolume(float percent) {
        if (this.initialVolume == -1) {
            this.initialVolume = this.audioManager.getStreamVolume(STREAM_VOLUME);
            if (this.initialVolume < 0) this.initialVolume = 0;
        }
        int index = (int) (this.maxVolume * percent) + this.initialVolume;
        if (index > this.maxVolume) index = this.maxVolume;
        else if (index < 0) index = 0;
        this.audioManager.setStreamVolume(STREAM_VOLUME, index, 0);
        int volumePercent = (int) (1.0d * index / this.maxVolume * 100.0D);
        String volumeLabel = volumePercent + "%";
        if (volumePercent == 0) volumeLabel = "off";
        this.volumeIcon.setImageResource(volumePercent == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        this.volumeBox.setVisibility(View.VISIBLE);
        this.volumeText.setText(volumeLabel);
        this.volumeText.setVisibility(View.VISIBLE);
        this.brightnessBox.setVisibility(View.GONE);
        this.fastForwardBox.setVisibility(View.GONE);
    }

    /**
     * The swing is percent times the lesser of 100000 ms and the remaining time. From 20000 ms in
     * a 300000 ms video, 0.1 targets 30000 and shows "+10s". From 20000 ms, -0.5 would give
     * -30000, so it clamps to 0 and the label becomes "-20s".
     */
    private void adjustSeek(float percent) {
        long position = this.videoView.getCurrentPosition();
        long duration = this.videoView.getDuration();
        long diff = (long) (Math.min(100000L, duration - position) * percent);
        this.seekTarget = diff + position;
        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            diff = -position;
        }
        // Only the target and currentPosition change here; the actual seek waits for
        // MSG_SEEK_GESTURE_END when the finger lifts.
        currentPosition = (int) seekTarget;
        // Changes under one second leave the overlay untouched.
        int diffSeconds = (int) diff / 1000;
        if (diffSeconds != 0) {
            this.fastForwardBox.setVisibility(View.VISIBLE);
            this.volumeBox.setVisibility(View.GONE);
            this.brightnessBox.setVisibility(View.GONE);
            String s = diffSeconds > 0 ? "+" + diffSeconds : "" + diffSeconds;
            this.fastForwardText.setText(s + "s");
            this.fastForwardTargetText.setText(formatTime(seekTarget) + "/");
            this.fastForwardAllText.setText(formatTime(duration));
        }
    }

    /**
     * A window brightness at or below 0 counts as 0.5 for the starting point. The new value is
     * start plus percent, clamped to 0.01..1.0, and dragging up half the view from 0.5 gives 1.0,
     * shown as "100%".
     */
    private void adjustBrightness(float percent) {
        if (screenBrightness < 0) {
            screenBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (screenBrightness <= 0.0f) screenBrightness = 0.5f;
            else if (screenBrightness < 0.01f) screenBrightness = 0.01f;
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + screenBrightness + ",percent:" + percent);
        brightnessBox.setVisibility(View.VISIBLE);
        volumeBox.setVisibility(View.GONE);
        fastForwardBox.setVisibility(View.GONE);
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        lpa.screenBrightness = screenBrightness + percent;
        if (lpa.screenBrightness > 1.0f) lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f) lpa.screenBrightness = 0.01f;
        brightnessText.setText(((int) (lpa.screenBrightness * 100)) + "%");
        activity.getWindow().setAttributes(lpa);
    }

    /**
     * Returns 0 without touching any view while the seek bar is being dragged. Otherwise it
     * returns the shown position in ms.
     */
    private long updateProgress() {
        if (userSeeking) return 0;
        // While the frame strip is visible, as it is when paused, the stepped currentPosition is
        // shown rather than the player's report, which may not yet reflect the last seek.
        if (frameLayout.getVisibility() != View.VISIBLE) {
            currentPosition = (int) videoView.getCurrentPosition();
        }
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Scaled to the 0..1000 range of the bar; a zero duration leaves the bar unchanged
                // to avoid dividing by zero.
                long pos = 1000L * currentPosition / duration;
                seekBar.setProgress((int) pos);
            }
            if (!bufferingProgressHidden) {
                int percent = videoView.getBufferPercentage();
                // Buffer percentage 0..100 times 10 fits the 0..1000 range.
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        videoDuration = duration;
        currentTimeText.setText(formatTime(currentPosition));
        endTimeText.setText(formatTime(videoDuration));
        return currentPosition;
    }

    /**
     * Does nothing when already hidden. Hiding also stops the progress loop.
     */
    public void hide() {
        if (controlsShowing) {
            mediaControllerLayout.setVisibility(View.GONE);
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            controlsShowing = false;
            controlPanelListener.change(false);
        }
    }

    /**
     * Shows the controls and refreshes them at once, which restarts the progress loop. Any earlier
     * auto-hide is cancelled, and a new one is scheduled only when timeout is non-zero.
     */
    public void show(int timeout) {
        if (!controlsShowing) {
            mediaControllerLayout.setVisibility(View.VISIBLE);
            controlsShowing = true;
            controlPanelListener.change(true);
        }
        updatePlayButton();
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (timeout != 0) uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HIDE_CONTROLS), timeout);
    }

    public void startPlay() {
        videoView.start();
    }

    public void pausePlay() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /**
     * Unlike stop, also clears the view's URI after stopping.
     */
    public void release() {
        videoView.stopPlayback();
        videoView.setVideoURI(null);
    }

    /**
     * Seeks the player directly without touching currentPosition; the controls are shown only for
     * user seeks.
     */
    public TimaFramePlayer seekTo(int pos, boolean fromUser) {
        videoView.seekTo(pos);
        if (fromUser) show(defaultTimeout);
        return this;
    }

    /**
     * Values outside -1..1 are ignored. Otherwise it runs the same path as a finished drag:
     * compute the target, refresh the progress, then commit the seek and schedule the overlay
     * hide.
     */
    public TimaFramePlayer forward(float percent) {
        if (percent > 1 || percent < -1) return this;
        adjustSeek(percent);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        onGestureEnded();
        return this;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public TimaFramePlayer onError(OnErrorListener l) {
        this.errorListener = l;
        return this;
    }

    public TimaFramePlayer onInfo(OnInfoListener l) {
        this.infoListener = l;
        return this;
    }

    /**
     * Same effect as onControlPanelVisibilityChange.
     */
    public TimaFramePlayer onControlPanelVisibilityChang(OnControlPanelVisibilityChangeListener l) {
        this.controlPanelListener = l;
        return this;
    }

    public void setCustomConfig(CustomConfig customConfig) {
        if (videoView != null) videoView.setCustomConfig(customConfig);
    }

    /**
     * Enables or disables volume and brightness drags.
     */
    public void volumeAndBrightness(boolean bool) {
        this.volumeBrightnessEnabled = bool;
    }

    /**
     * Decodes the frame from the file, not the screen: the position is converted from ms to µs.
     * OPTION_CLOSEST_SYNC returns the nearest sync frame, which can differ from the frame on
     * screen. A non-null result also plays the flash and thumbnail animation.
     */
    public Bitmap getSnapshot() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(activity, Uri.parse(videoPath));
        Bitmap screenshot = mmr.getFrameAtTime(this.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (screenshot != null) showSnapshot(screenshot);
        return screenshot;
    }

    /**
     * Grabs the frame the video view is rendering; null skips the animation and is passed on to
     * the listener as is.
     */
    private Bitmap takeScreenshot() {
        Bitmap screenshot = videoView.getScreenshot();
        if (screenshot != null) showSnapshot(screenshot);
        return screenshot;
    }

    /**
     * The image is set right after the animation starts; the animation's start callback makes the
     * thumbnail layout visible.
     */
    private void showSnapshot(Bitmap bitmap) {
        snapAnimView.setVisibility(View.VISIBLE);
        snapAnimView.startAnimation(snapshotFadeAnimation);
        snapImage.setImageBitmap(bitmap);
    }

    public TimaFramePlayer onControlPanelVisibilityChange(OnControlPanelVisibilityChangeListener l) {
        this.controlPanelListener = l;
        return this;
    }

    public void setMediaController(IMediaController controller) {
        if (videoView != null) {
            videoView.setMediaController(controller);
        }
    }

    /**
     * Passes the flag to the video view; it does not affect the gesture handler that gesture()
     * installs on the video box.
     */
    public void setTouchable(final boolean touch) {
        if (videoView != null) videoView.setTouchable(touch);
    }
}
