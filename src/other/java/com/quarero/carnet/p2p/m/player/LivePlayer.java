/*
 * Plays a live stream with an H.264 decoder whose YUV output is drawn by an OpenGL renderer on the
 * supplied surface, and an AAC decoder whose PCM goes to the base class's AudioTrack. The
 * constructor wires the surface, the renderer and both decoders, and start then moves the state to
 * 1 and launches decoding. Each decoded frame is kept in mFrameYuv so the base snapshot can encode
 * the latest picture. The first frame after start moves the state from 1 to 2.
 */
package com.quarero.carnet.p2p.m.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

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
    private static final String TAG = "wcs";
    private IDecode videoDecode;
    private IDecode audioDecode;
    private IDecodeListener decodeListener;

    public LivePlayer(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);
        ((GLFrameSurface) mSurfaceView).setEGLContextClientVersion(2);
        mRenderer = new GLFrameRenderer(null, ((GLFrameSurface) mSurfaceView));
        ((GLFrameSurface) mSurfaceView).setRenderer(mRenderer);

        //初始化音视频解码器
        decodeListener = new IDecodeListener() {
            @Override
            public void onFrame(byte[] frame, int width, int height) {
                //渲染
                mFrameYuv = frame;
                mFrameWidth = width;
                mFrameHeight = height;
                mRenderer.update(width, height);
                mRenderer.copyFrom(frame, width, height);
                // 1 = preparing, 2 = playing
                if (mState.getState() == 1) {
                    mState.setState(2);
                    if (mListener != null) {
                        mListener.onStateChanged(mState);
                    }
                }
            }

            @Override
            public void onPcm(byte[] pcm, int size, int sampleRate, int channels) {
                writePcm(pcm, size, sampleRate, channels);
            }
        };
        videoDecode = new SwH264Decode(context, videoQueue, decodeListener);
        audioDecode = new SwAacDecode(context, audioQueue, decodeListener);
        mState = new PlayState();
        mListener = listener;
    }

    @Override
    public void start() {
        Log.d(TAG, "J LivePlayer Start");
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        videoDecode.start();
        audioDecode.start();
    }

    @Override
    public void stop() {
        Log.d(TAG, "J LivePlayer stop begin");
        // A second stop after state 3, or a stop before start, only logs. The decoders stop before
        // the AudioTrack is released.
        if (mState.getState() == 1 || mState.getState() == 2) {
            videoDecode.stop();
            audioDecode.stop();
            //关闭声音，释放audioTrack
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            mState.setState(3);
            if (mListener != null) {
                mListener.onStateChanged(mState);
            }
        }
        Log.d(TAG, "J LivePlayer stop end");
    }

    @Override
    public String snapshot() {
        // The path is null when no frame has been decoded yet, and the listener receives it
        // unchanged.
        String path = super.snapshot();
        if (mListener != null) {
            mListener.onSnapshot(path);
        }
        return path;
    }

    @Override
    public void startRecord() {
        Log.d(TAG, "J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        // The recorder value is prepared by the base class first and then passed to the video
        // decoder, so the order matters.
        videoDecode.startRecord(mRecorder);
        Log.d(TAG, "J LivePlayer startRecord end " + mRecorder);
    }

    @Override
    public void stopRecord() {
        Log.d(TAG, "J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecode.stopRecord();
        // The recording is reported only if its file exists after the decoder stops.
        if (mListener != null && FileUtil.isFileExists(mRecordPath)) {
            mListener.onRecord(mRecordPath);
        }
    }
}
