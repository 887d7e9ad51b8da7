/*
 * A FrameLayout that hosts a P2P video stream. init builds a full-size surface (a plain
 * SurfaceView for H.264, a GLFrameSurface otherwise) and a P2PPresenter, then moves the view from
 * IDEL to STOPPED. start, pause and stop drive the presenter's AV and RDT streams through a small
 * state machine. release tears everything down and returns to IDEL. The presenter's numeric states
 * are turned into TVVListener callbacks, and init must succeed before playback does anything.
 */
package com.quarero.carnet;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quarero.carnet.p2p.p.IP2PPresenter;
import com.quarero.carnet.p2p.p.IP2PPresenterListener;
import com.quarero.carnet.p2p.p.P2PPresenter;
import com.quarero.carnet.p2p.v.IP2PView;
import com.quarero.carnet.p2p.v.gl.GLFrameSurface;

public class TutkVideoView extends FrameLayout implements IP2PView {
    private IP2PPresenter presenter;
    private SurfaceView surfaceView;
    private TVVListener listener;
    /**
     * Read and written under the object lock. init checks it before and after building the
     * presenter, and release() does not reset it.
     */
    private boolean released = false;
    /**
     * IDEL means no presenter. init moves it to STOPPED, start to STARTED, pause to PAUSED, and
     * release back to IDEL.
     */
    private TutkVideoView.STATE state;

    public TutkVideoView(Context context) {
        super(context);
        this.state = TutkVideoView.STATE.IDEL;
    }

    public TutkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.state = TutkVideoView.STATE.IDEL;
    }

    public TutkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.state = TutkVideoView.STATE.IDEL;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.state = TutkVideoView.STATE.IDEL;
    }

    public synchronized void setReleased(boolean released) {
        this.released = released;
    }

    public synchronized boolean isReleased() {
        return this.released;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    private void initSurfaceView(boolean isH264) {
        if (isH264) {
            this.surfaceView = new SurfaceView(this.getContext());
        } else {
            this.surfaceView = new GLFrameSurface(this.getContext());
        }

    }

    /**
     * Unlike init and release, these state checks are not synchronized.
     */
    public boolean isIDEL() {
        return this.state == TutkVideoView.STATE.IDEL;
    }

    public boolean isSTARTED() {
        return this.state == TutkVideoView.STATE.STARTED;
    }

    public boolean isPAUSED() {
        return this.state == TutkVideoView.STATE.PAUSED;
    }

    /**
     * Returns false without changes when the view is released or already initialized, so release()
     * must run before a second init. If released becomes true during the build, false is returned
     * but the presenter, surface and STOPPED state remain until release().
     */
    public synchronized boolean init(String uid, String id, String pwd, boolean isH264, boolean isMirror) {
        Log.d("wcs", "TutkVideoView:init begin");
        if (this.isReleased()) {
            Log.d("wcs", "TutkVideoView:relaesed return");
            return false;
        } else if (this.presenter != null) {
            Log.d("wcs", "TutkVideoView:presenter != null return");
            return false;
        } else {
            IP2PPresenterListener presenterListener = new IP2PPresenterListener() {
                public void onStateChanged(int state) {
                    Log.d("wcs", "onStateChanged,state:" + state);
                    if (TutkVideoView.this.listener != null) {
                        // Codes -5 to -1 go to onError with the same code, for example -3 gives
                        // onError(-3). Code 2 gives onStarted and code 3 gives onStopped. Other
                        // codes are ignored, and none of these callbacks change this view's state
                        // field.
                        switch (state) {
                            case -5:
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                TutkVideoView.this.listener.onError(state);
                                break;
                            case 2:
                                Log.d("wcs", "onStateChanged,state: P2P_P_PLAY_PLAYING");
                                TutkVideoView.this.listener.onStarted();
                                break;
                            case 3:
                                Log.d("wcs", "onStateChanged,state: P2P_P_PLAY_STOPPED");
                                TutkVideoView.this.listener.onStopped();
                        }
                    }

                }

                public void onSnapshot(String filePath) {
                }

                public void onRecord(String filePath) {
                }
            };
            // The surface is created before the presenter, which receives this view and can reach
            // the surface through getSurfaceView.
            this.initSurfaceView(isH264);
            Log.d("wcs", "new P2PPresenter: begin");
            this.presenter = new P2PPresenter(this, uid, id, pwd, isH264, isMirror, presenterListener);
            this.surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.addView(this.surfaceView);
            Log.d("wcs", "new P2PPresenter: end");
            this.state = TutkVideoView.STATE.STOPPED;
            if (this.isReleased()) {
                Log.d("wcs", "TutkVideoView:released return 2");
                return false;
            } else {
                Log.d("wcs", "TutkVideoView:init end");
                return true;
            }
        }
    }

    /**
     * Order matters here: AV stops, then RDT if used, then the presenter is released before its
     * surface is removed. With no presenter, this only logs and resets the state to IDEL.
     */
    public synchronized void release() {
        Log.d("wcs", "TutkVideoView:release begin");
        if (this.presenter != null) {
            Log.d("wcs", "TutkVideoView:release presenter != null");
            this.presenter.stopAV();
            if (this.presenter.useRdt()) {
                this.presenter.stopRdt();
            }

            this.presenter.release();
            this.removeView(this.surfaceView);
            this.surfaceView = null;
            this.presenter = null;
        } else {
            Log.d("wcs", "TutkVideoView:release presenter == null");
        }

        this.state = TutkVideoView.STATE.IDEL;
        Log.d("wcs", "TutkVideoView:release end");
    }

    public void start() {
        Log.d("wcs", "TutkVideoView:start begin");
        // IDEL and STARTED fall to default and do nothing, so start before init has no effect.
        // From STOPPED, ERROR or PAUSED, RDT is started before AV, the reverse of the stop order
        // in pause.
        switch (this.state) {
            case STARTED:
            default:
                break;
            case STOPPED:
            case ERROR:
            case PAUSED:
                Log.d("wcs", "TutkVideoView:startAV begin");
                if (this.presenter.useRdt()) {
                    this.presenter.startRdt();
                }

                this.presenter.startAV();
                Log.d("wcs", "TutkVideoView:startAV end");
                this.state = TutkVideoView.STATE.STARTED;
        }

        Log.d("wcs", "TutkVideoView:start end");
    }

    public void pause() {
        Log.d("wcs", "TutkVideoView:pause begin");
        // Acts only from STARTED: it stops AV, then RDT if used, so the following start restarts
        // both.
        switch (this.state) {
            case PAUSED:
            case STOPPED:
            case ERROR:
            default:
                break;
            case STARTED:
                Log.d("wcs", "TutkVideoView:stopAV begin");
                this.presenter.stopAV();
                if (this.presenter.useRdt()) {
                    this.presenter.stopRdt();
                }

                Log.d("wcs", "TutkVideoView:stopAV end");
                this.state = TutkVideoView.STATE.PAUSED;
        }

        Log.d("wcs", "TutkVideoView:pause end");
    }

    public void stop() {
        Log.d("wcs", "TutkVideoView:stop begin");
        // From STARTED or PAUSED, only stopAV is called, and RDT is left as it is; after a pause,
        // stopAV runs a second time. The case falls through to default, which only logs.
        switch (this.state) {
            case PAUSED:
            case STARTED:
                Log.d("wcs", "TutkVideoView:stopAV begin");
                this.presenter.stopAV();
                Log.d("wcs", "TutkVideoView:stopAV end");
                this.state = TutkVideoView.STATE.STOPPED;
            default:
                Log.d("wcs", "TutkVideoView:stop end");
        }
    }

    public TutkVideoView.TVVListener getTvvListener() {
        return this.listener;
    }

    public void setTvvListener(TutkVideoView.TVVListener listener) {
        this.listener = listener;
    }

    public interface TVVListener {
        void onStarted();

        void onStopped();

        void onError(int state);
    }

    /**
     * States that init, start, pause, stop and release switch between; init and release are the
     * only transitions into and out of IDEL.
     */
    public static enum STATE {
        IDEL,
        STOPPED,
        STARTED,
        PAUSED,
        ERROR;

        private STATE() {
        }
    }
}
