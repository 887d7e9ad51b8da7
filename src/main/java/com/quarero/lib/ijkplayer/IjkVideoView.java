/*
 * Two state fields drive the view: currentState is what the player has reached, targetState is
 * what the caller asked for, so a start() before preparation is carried out by the prepared
 * callback. openVideo releases any old player, builds a new IjkMediaPlayer with CustomConfig
 * options and the private listener fields, and prepares it asynchronously; those listeners update
 * state, video size and buffering, then pass events on to the caller's listeners. The surface is
 * kept in surface and pushed into the player whenever it appears or goes, so player and surface
 * may be created in either order.
 */
package com.quarero.lib.ijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view over IjkMediaPlayer. The player is opened as soon as a source is set; the picture
 * goes to a SurfaceView, or to a TextureView after enableTextureView(), which also allows
 * screenshots. Sound is off until setAudio(true).
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * currentState only moves through these values; isInPlaybackState treats PREPARED, PLAYING,
     * PAUSED and PLAYBACK_COMPLETED as ready.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    /**
     * Set by start and pause even before preparation; onPrepared starts playback only when it is
     * STATE_PLAYING.
     */
    private int targetState = STATE_IDLE;

    private Uri mUri;
    private IjkMediaPlayer mediaPlayer;
    private View renderView;
    /**
     * The current render surface or null; openVideo and onSurface hand it to the player.
     */
    private Surface surface;
    /**
     * Taken from the prepared and size-changed callbacks; zero means unknown, and onMeasure then
     * leaves the child at its default size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * A seek asked for before the player is ready, applied in onPrepared; 0 means none.
     */
    private int seekWhenPrepared;
    /**
     * Last percent from the buffering callback, reset to 0 on each open.
     */
    private int bufferPercentage;
    /**
     * Kept so start can apply it again; the player only receives it once it is ready.
     */
    private float speed = 1.0f;
    /**
     * Sound starts muted; openVideo applies this to every new player.
     */
    private boolean audio = false;
    private boolean heightMatchParent = false;
    private boolean touchable = true;
    private CustomConfig customConfig;
    private IMediaController mediaController;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        // Every constructor starts with a SurfaceView; enableTextureView swaps it out.
        setRenderView(new SurfaceView(context));
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderView(new SurfaceView(context));
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRenderView(new SurfaceView(context));
    }

    public void enableTextureView() {
        // Can be called at any time: the old surface is cleared and the player gets the new one
        // once the texture is available.
        setRenderView(new TextureView(getContext()));
    }

    private void setRenderView(View view) {
        // The old view is removed and the surface cleared, so the player stops drawing to a
        // surface that belongs to a detached view.
        if (renderView != null) {
            removeView(renderView);
            onSurface(null);
        }
        renderView = view;
        if (view instanceof TextureView) {
            ((TextureView) view).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // A new Surface wraps the texture each time it becomes available.
                    onSurface(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    onSurface(null);
                    // Returning true lets TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        } else {
            ((SurfaceView) view).getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    onSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    onSurface(null);
                }
            });
        }
        // Added full size and centered; onMeasure later narrows it to the video's ratio.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void onSurface(Surface newSurface) {
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    /**
     * The picture keeps the video's ratio inside the view; with setmVideoHeightMatchParent it
     * fills the height and the width follows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the view and its child first; the child is then measured again with the
        // fitted size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (renderView == null || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int childWidth = width;
        int childHeight = height;
        // Compares the two ratios with long products to avoid int overflow. A 1080 × 1920 view
        // showing a 1920 × 1080 video gives 3,686,400 against 1,166,400, so the width is kept and
        // the height becomes 1080 × 1080 / 1920 = 607. With heightMatchParent the width becomes
        // 1920 × 1920 / 1080 = 3413, wider than the view.
        if (heightMatchParent || (long) videoWidth * height < (long) width * videoHeight) {
            childWidth = height * videoWidth / videoHeight;
        } else {
            childHeight = width * videoHeight / videoWidth;
        }
        // Measured exactly; FrameLayout then centers the child by the gravity it was added with.
        renderView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

    public void setmVideoHeightMatchParent() {
        heightMatchParent = true;
        requestLayout();
    }

    public void setVideoPath(String path) {
        // A null path stores a null URI; openVideo then returns before releasing, so any current
        // player keeps running.
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new source drops any pending seek, so it starts at 0.
        seekWhenPrepared = 0;
        // Opens right away even if no surface exists yet; the surface is passed in when it
        // appears.
        openVideo();
        requestLayout();
        invalidate();
    }

    public Uri getmUri() {
        return mUri;
    }

    /**
     * Player kinds of ijkplayer (1 Android, 2 ijk, 3 exo): every kind plays through
     * IjkMediaPlayer here.
     */
    public void setMediaPlayerType(int type) {
    }

    /**
     * Takes effect when the next source is opened.
     */
    public void setCustomConfig(CustomConfig config) {
        customConfig = config;
    }

    public void setAudio(boolean enable) {
        audio = enable;
        if (mediaPlayer != null) {
            // Sets both channels to full or to silent; there is no level in between.
            mediaPlayer.setVolume(enable ? 1 : 0, enable ? 1 : 0);
        }
    }

    /** A volume of 0 mutes the sound; any other turns it on. */
    public void setVolume(int volume) {
        // For example 50 turns sound on, while 0 or a negative value mutes it.
        setAudio(volume > 0);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Before the player is ready the speed is only stored, and start applies it.
        if (isInPlaybackState()) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void setTouchable(boolean touchable) {
        // Only gates the controller toggle in onTouchEvent; the touch still goes to super.
        this.touchable = touchable;
    }

    private void openVideo() {
        // Without a source nothing happens and any current player stays.
        if (mUri == null) {
            return;
        }
        // release(false) keeps targetState, so a start asked for earlier survives the reopen and
        // playback begins once prepared.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        // The player waits after preparing, and playback begins only through start() in
        // onPrepared. It is set before the custom options, so a CustomConfig player entry with the
        // same key replaces it.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", "0");
        if (customConfig != null) {
            setOptions(player, IjkMediaPlayer.OPT_CATEGORY_PLAYER, customConfig.player());
            setOptions(player, IjkMediaPlayer.OPT_CATEGORY_FORMAT, customConfig.format());
            setOptions(player, IjkMediaPlayer.OPT_CATEGORY_CODEC, customConfig.codec());
        }
        // The private listener fields handle state first and then call the caller's listeners.
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        bufferPercentage = 0;
        try {
            player.setDataSource(mUri.toString());
            // surface may still be null here; onSurface passes it in later.
            player.setSurface(surface);
            player.setVolume(audio ? 1 : 0, audio ? 1 : 0);
            // Preparation runs asynchronously; the state stays PREPARING until preparedListener
            // runs.
            player.prepareAsync();
            currentState = STATE_PREPARING;
            // The controller is attached disabled, as the player is not ready yet.
            attachMediaController();
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + mUri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(player, 1, 0);
        }
    }

    private static void setOptions(IjkMediaPlayer player, int category, Map<String, String> options) {
        // Options are set in the map's insertion order.
        for (Map.Entry<String, String> option : options.entrySet()) {
            player.setOption(category, option.getKey(), option.getValue());
        }
    }

    private void attachMediaController() {
        // Needs both a player and a controller; setMediaController and openVideo each call this,
        // so the order they run in doesn't matter.
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // Anchors to the parent view when there is one, otherwise to this view.
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView(anchor);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            // The old controller is hidden so it doesn't stay on screen unattached.
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first, so the caller's onPrepared already sees the player as ready.
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            // Size is read here so the requestLayout at the end re-measures with the video's
            // ratio.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (seekWhenPrepared != 0) {
                // The player is ready now, so seekTo seeks directly and clears the pending value.
                seekTo(seekWhenPrepared);
            }
            // Only starts if start() was called while preparing, or if targetState survived a
            // reopen.
            if (targetState == STATE_PLAYING) {
                // start applies the stored speed when it differs from 1.0.
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
            requestLayout();
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            // The size can change during playback; the new values go through onMeasure.
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // targetState is cleared too, so a reopen through resume does not start again on its
            // own.
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            // Counts as handled when the caller set no listener; otherwise the caller's result is
            // returned.
            return onErrorListener == null || onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Returns false when the caller set no listener.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop may throw IllegalStateException in some player states; it is caught so
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Unlike release(false), both states are cleared, so resume afterwards prepares
            // without starting.
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * @param clearTargetState also forget that playback was asked for
     */
    public void release(boolean clearTargetState) {
        // Does nothing without a player, so calling it twice is harmless.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Opens the last source again.
     */
    public void resume() {
        // Any pending seek is kept; playback starts on its own only if targetState is still
        // STATE_PLAYING.
        openVideo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a touch-down in a ready state toggles the controller.
        if (touchable && ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void start() {
        // Before the player is ready only targetState is set; onPrepared calls start again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            // Speed is sent only when it differs from 1.0, right after the player starts.
            if (speed != 1.0f) {
                mediaPlayer.setSpeed(speed);
            }
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing a player that is not playing changes only targetState.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 until the player is ready; the long from the player is cast to int.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 until the player is ready.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Kept until onPrepared; a later call replaces an earlier one.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The last percent reported, or 0 when no player exists.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    private boolean isInPlaybackState() {
        // A player that has completed still counts as ready, so it can seek and start again.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are always allowed, whatever the source.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // No audio session id is exposed; 0 is always returned.
        return 0;
    }

    /**
     * @return the picture on screen, or null unless enableTextureView() was called
     */
    public Bitmap getScreenshot() {
        // TextureView.getBitmap also returns null while the texture is not available.
        return renderView instanceof TextureView ? ((TextureView) renderView).getBitmap() : null;
    }
}
