/*
 * Plays a live stream with software H.264 and AAC decoders and draws frames through an OpenGL
 * renderer attached to the surface, so the SurfaceView must be a GLFrameSurface or the
 * constructor's casts throw. Each decoded frame is kept in the Player fields that snapshot reads,
 * handed to the renderer, and on the first frame moves the state from 1 to 2. PCM blocks go to
 * writePcm, which opens the audio track on first use. start, stop and the record methods follow
 * the same 1, 2, 3 state sequence as the hardware player.
 */
package com.quarero.carnet.p2p.m.player;

import android.content.Context;
import android.view.SurfaceView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.b.PlayState;
import com.quarero.carnet.p2p.m.IDecode;
import com.quarero.carnet.p2p.m.IDecodeListener;
import com.quarero.carnet.p2p.m.IPlayListener;
import com.quarero.carnet.p2p.m.decode.SwAacDecode;
import com.quarero.carnet.p2p.m.decode.SwH264Decode;
import com.quarero.carnet.p2p.util.FileUtil;
import com.quarero.carnet.p2p.v.gl.GLFrameRenderer;
import com.quarero.carnet.p2p.v.gl.GLFrameSurface;

public class LivePlayer extends Player {

    private static final String LOG_TAG2 = "wcs";

    private IDecode videoDecode;
    private IDecode audioDecode;

    public LivePlayer(final Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);

        ((GLFrameSurface) mSurfaceView).setEGLContextClientVersion(2);

        // The GL client version is set on the surface before this renderer is installed on it.
        mRenderer = new GLFrameRenderer(null, (GLFrameSurface) mSurfaceView);
        ((GLFrameSurface) mSurfaceView).setRenderer(mRenderer);

        // The field has no initializer, so the listener must be built here, before the decoders
        // below receive it; moving this after them would hand them null.
        decodeListener = new IDecodeListener() {
            @Override
            public void onFrame(byte[] data, int width, int height) {
                // Only a reference is kept; snapshot later converts this same array as an I420
                // image of width by height.
                mFrameYuv = data;
                mFrameWidth = width;
                mFrameHeight = height;

                // The renderer gets the new size before the pixels are copied in, so a size change
                // is applied to the frame that carries it.
                mRenderer.update(width, height);
                mRenderer.copyFrom(data, width, height);

                // first decoded frame switches the state from started to playing
                if (mState.getState() == 1) {
                    mState.setState(2);
                    if (mListener != null) {
                        mListener.onStateChanged(mState);
                    }
                }
            }

            @Override
            public void onPcm(byte[] data, int size, int sampleRate, int channels) {
                writePcm(data, size, sampleRate, channels);
            }
        };

        videoDecode = new SwH264Decode(context, videoQueue, decodeListener);
        audioDecode = new SwAacDecode(context, audioQueue, decodeListener);

        // Player creates neither the state object nor a stored listener, so both are set here.
        mState = new PlayState();
        mListener = listener;
    }

    @Override
    public String snapshot() {
        String path = super.snapshot();
        if (mListener != null) {
            mListener.onSnapshot(path);
        }
        return path;
    }

    @Override
    public void start() {
        LogUtils.d(LOG_TAG2, "J LivePlayer Start");
        // State 1 is published before the decoders start, so the first frame's check above sees 1
        // and moves it to 2.
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }

        videoDecode.start();
        audioDecode.start();
    }

    @Override
    public void startRecord() {
        LogUtils.d(LOG_TAG2, "J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        videoDecode.startRecord(mRecorder);
        LogUtils.d(LOG_TAG2, "J LivePlayer startRecord end " + mRecorder);
    }

    @Override
    public void stop() {
        LogUtils.d(LOG_TAG2, "J LivePlayer stop begin");

        // Because stop ends in state 3, a second call, or one before start, passes this check and
        // does nothing.
        if (mState.getState() == 1 || mState.getState() == 2) {
            videoDecode.stop();
            audioDecode.stop();

            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                // Clearing the field lets writePcm open a new track if audio arrives after a later
                // start.
                mAudioTrack = null;
            }

            mState.setState(3);
            if (mListener != null) {
                mListener.onStateChanged(mState);
            }
        }

        LogUtils.d(LOG_TAG2, "J LivePlayer stop end");
    }

    @Override
    public void stopRecord() {
        LogUtils.d(LOG_TAG2, "J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecode.stopRecord();

        // onRecord is sent only when a file exists at mRecordPath; otherwise the listener hears
        // nothing about this recording.
        if (mListener != null && FileUtil.isFileExists(mRecordPath)) {
            mListener.onRecord(mRecordPath);
        }
    }

    private IDecodeListener decodeListener;

}
