/*
 * Wraps a peer-to-peer video stream in a FrameLayout. init builds a rendering surface and a
 * P2PPresenter; start, pause, stop and release then drive that presenter through a small state
 * machine kept in state. An anonymous presenter listener turns numeric state codes into error,
 * started or stopped callbacks on the registered TVVListener. start, pause and stop act only in
 * certain states. release returns the view to IDEL so that init can run again, while the separate
 * released flag makes init refuse.
 */
package com.quarero.carnet;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.p.IP2PPresenter;
import com.quarero.carnet.p2p.p.IP2PPresenterListener;
import com.quarero.carnet.p2p.p.P2PPresenter;
import com.quarero.carnet.p2p.v.IP2PView;
import com.quarero.carnet.p2p.v.gl.GLFrameSurface;

public class TutkVideoView extends FrameLayout implements IP2PView {
    public static interface TVVListener {
        void onError(int err);

        void onStarted();

        void onStopped();
    }

    /**
     * Static, so the value passed to the most recent init on any instance is the one every
     * instance sees.
     */
    public static boolean needOldTutkVersion;
    /**
     * The presenter listener reads the TVVListener through this at callback time, so a listener
     * set after init still receives events.
     */
    public static TVVListener getListenerOf(TutkVideoView view) {
        return view.tvvListener;
    }
    /**
     * Changed only through setReleased; while it is true, init builds nothing, and release() does
     * not touch it.
     */
    private boolean released = false;

    /**
     * Hardware decoding renders into a plain SurfaceView; otherwise a GLFrameSurface is used,
     * which must be a SurfaceView subtype to fit this field.
     */
    private void createSurfaceView(boolean hw) {
        if (hw) {
            this.surfaceView = new SurfaceView(getContext());
        } else
            this.surfaceView = new GLFrameSurface(getContext());
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public TVVListener getTvvListener() {
        return tvvListener;
    }

    /**
     * IDEL means no presenter exists. init moves to STOPPED, and start, pause and stop then move
     * among STARTED, PAUSED and STOPPED; start also accepts ERROR.
     */
    public enum STATE {
        IDEL, STOPPED, STARTED, PAUSED, ERROR,
    }

    private SurfaceView surfaceView;
    private IP2PPresenter presenter;
    private STATE state = STATE.IDEL;
    private TVVListener tvvListener;

    public TutkVideoView(Context context) {
        super(context);
    }

    public TutkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutkVideoView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns false with no changes if released is set or a presenter already exists. Otherwise it
     * creates the surface and the presenter, adds the surface to fill the frame, and sets STOPPED.
     * The released check after construction returns false while the new presenter and surface stay
     * in place, so release is still needed to tear them down.
     */
    public synchronized boolean init(String uid, String user, String password,
            boolean hwcodec, boolean needRdt,boolean needOldTutkVersion) {
        this.needOldTutkVersion = needOldTutkVersion;
        LogUtils.d("wcs", "TutkVideoView:init begin");
        if (isReleased()) {
            LogUtils.d("wcs", "TutkVideoView:relaesed return");
            return false;
        }
        if (this.presenter != null) {
            LogUtils.d("wcs", "TutkVideoView:presenter != null return");
            return false;
        }
        IP2PPresenterListener presenterListener = new IP2PPresenterListener() {

            @Override
            public void onStateChanged(int what) {
                LogUtils.d("wcs", "onStateChanged,state:" + what);
                // Callbacks are dropped while no listener is set. Codes -5 to -1 reach onError, 2
                // reaches onStarted and 3 reaches onStopped; any other code is only logged.
                if (getListenerOf(TutkVideoView.this) != null)
                    switch (what) {
                        // negative states are reported as errors
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            getListenerOf(TutkVideoView.this).onError(what);
                            break;
                        case 2:
                            LogUtils.d("wcs", "onStateChanged,state: P2P_P_PLAY_PLAYING");
                            getListenerOf(TutkVideoView.this).onStarted();
                            break;
                        case 3:
                            LogUtils.d("wcs", "onStateChanged,state: P2P_P_PLAY_STOPPED");
                            getListenerOf(TutkVideoView.this).onStopped();
                    }
            }

            @Override
            public void onSnapshot(String path) {

            }


            @Override
            public void onRecord(String path) {
            }
        };
        // The surface is created before the presenter, so getSurfaceView already returns it while
        // the presenter is constructed.
        createSurfaceView(hwcodec);
        LogUtils.d("wcs", "new P2PPresenter: begin");
        this.presenter = new P2PPresenter(this, uid, user, password, hwcodec,
                needRdt,presenterListener);
        this.surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(this.surfaceView);
        LogUtils.d("wcs", "new P2PPresenter: end");
        state = STATE.STOPPED;
        if (isReleased()) {
            LogUtils.d("wcs", "TutkVideoView:released return 2");
            return false;
        }
        LogUtils.d("wcs", "TutkVideoView:init end");
        return true;
    }

    public boolean isIDEL() {
        return state == STATE.IDEL;
    }

    public boolean isPAUSED() {
        return state == STATE.PAUSED;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public boolean isSTARTED() {
        return state == STATE.STARTED;
    }

    /**
     * Only STARTED is paused: AV is stopped, then RDT if the presenter uses it, and the state
     * becomes PAUSED. In any other state the call only logs. Unlike init and release, this method
     * is not synchronized.
     */
    public void pause() {
        LogUtils.d("wcs", "TutkVideoView:pause begin");
        switch (state) {
            case STARTED:
                LogUtils.d("wcs", "TutkVideoView:stopAV begin");
                this.presenter.stopAV();
                if (presenter.useRdt()){
                    presenter.stopRdt();
                }
                LogUtils.d("wcs", "TutkVideoView:stopAV end");
                state = STATE.PAUSED;
                break;
        }
        LogUtils.d("wcs", "TutkVideoView:pause end");
    }

    /**
     * Stops AV and RDT, releases the presenter and detaches the surface, then returns to IDEL so
     * init can run again; the released flag is left as it is. With no presenter, only the state is
     * reset.
     */
    public synchronized void release() {
        LogUtils.d("wcs", "TutkVideoView:release begin");
        if (this.presenter != null) {
            LogUtils.d("wcs", "TutkVideoView:release presenter != null");
            this.presenter.stopAV();
            if (presenter.useRdt()){
                presenter.stopRdt();
            }
            this.presenter.release();
            this.removeView(this.surfaceView);
            this.surfaceView = null;
            this.presenter = null;
        } else
            LogUtils.d("wcs", "TutkVideoView:release presenter == null");
        this.state = STATE.IDEL;
        LogUtils.d("wcs", "TutkVideoView:release end");
    }

    public synchronized void setReleased(boolean released) {
        this.released = released;
    }

    public void setTvvListener(TVVListener tvvListener) {
        this.tvvListener = tvvListener;
    }

    /**
     * From STOPPED, ERROR or PAUSED, RDT is started before AV, the reverse of pause's order. Other
     * states, including IDEL before init, do nothing, so presenter is not reached before it
     * exists.
     */
    public void start() {
        LogUtils.d("wcs", "TutkVideoView:start begin");
        switch (state) {
            case STOPPED:
            case ERROR:
            case PAUSED:
                LogUtils.d("wcs", "TutkVideoView:startAV begin");
                if (presenter.useRdt()){
                    presenter.startRdt();
                }
                this.presenter.startAV();
                LogUtils.d("wcs", "TutkVideoView:startAV end");
                state = STATE.STARTED;
                break;
        }
        LogUtils.d("wcs", "TutkVideoView:start end");
    }

    /**
     * Stops AV from STARTED or PAUSED and sets STOPPED. Unlike pause and release, it leaves RDT
     * running, yet the next start calls startRdt again.
     */
    public void stop() {
        LogUtils.d("wcs", "TutkVideoView:stop begin");
        switch (state) {
            case STARTED:
            case PAUSED:
                LogUtils.d("wcs", "TutkVideoView:stopAV begin");
                this.presenter.stopAV();
                LogUtils.d("wcs", "TutkVideoView:stopAV end");
                state = STATE.STOPPED;
                break;
        }
        LogUtils.d("wcs", "TutkVideoView:stop end");
    }
}
