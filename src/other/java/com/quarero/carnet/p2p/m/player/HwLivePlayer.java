/*
 * Plays a live stream with two decoders, one fed from the video queue and given the surface view,
 * the other fed from the audio queue, both reporting to one shared listener. PCM goes to the base
 * class's AudioTrack, while video callbacks only update the frame size or the play state. stop
 * does nothing until start has set state 1, and recording is handed to the video decoder after the
 * base class step.
 */
package com.quarero.carnet.p2p.m.player;

import android.content.Context;
import android.view.SurfaceView;

import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.b.PlayState;
import com.quarero.carnet.p2p.m.IDecode;
import com.quarero.carnet.p2p.m.IDecodeListener;
import com.quarero.carnet.p2p.m.IPlayListener;
import com.quarero.carnet.p2p.m.decode.HwH264Decode;
import com.quarero.carnet.p2p.m.decode.SwAacDecode;
import com.quarero.carnet.p2p.util.FileUtil;
import com.quarero.carnet.p2p.util.LogUtil;

public class HwLivePlayer extends Player {
    private IDecode videoDecode;
    private IDecode audioDecode;
    /**
     * Shared by both decoders. A null frame carries only the new width and height. A non-null
     * frame sets state 2 and notifies the listener on every frame, and only when a listener
     * exists.
     */
    private IDecodeListener decodeListener = new IDecodeListener() {
        @Override
        public void onFrame(byte[] frame, int width, int height) {
            if (frame == null) {
                mFrameWidth = width;
                mFrameHeight = height;
            } else {
                // 1 = preparing, 2 = playing, 3 = stopped
                if (mListener != null) {
                    mState.setState(2);
                    mListener.onStateChanged(mState);
                }
            }
        }

        @Override
        public void onPcm(byte[] pcm, int size, int sampleRate, int channels) {
            writePcm(pcm, size, sampleRate, channels);
        }
    };

    public HwLivePlayer(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);
        //初始化音视频解码器
        videoDecode = new HwH264Decode(context, mSurfaceView, videoQueue, decodeListener);
        audioDecode = new SwAacDecode(context, audioQueue, decodeListener);
        mState = new PlayState();
        mListener = listener;
    }

    @Override
    public void start() {
        LogUtil.D("J LivePlayer Start");
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        videoDecode.start();
        audioDecode.start();
    }

    @Override
    public void stop() {
        LogUtil.D("J LivePlayer stop begin");
        // Only a started player in state 1 or 2 is torn down, so a second stop after state 3 just
        // logs. The decoders stop before the AudioTrack is released.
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
        LogUtil.D("J LivePlayer stop end");
    }

    @Override
    public String snapshot() {
        // The path is null when the base class has no stored frame to encode, and it goes to
        // onSnapshot unchanged.
        String path = super.snapshot();
        if (mListener != null) {
            mListener.onSnapshot(path);
        }
        return path;
    }

    @Override
    public void startRecord() {
        LogUtil.D("J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        videoDecode.startRecord(mRecorder);
        LogUtil.D("J LivePlayer startRecord end " + mRecorder);
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecode.stopRecord();
        // The listener hears about the recording only if a file exists at mRecordPath once the
        // decoder has stopped recording.
        if (mListener != null && FileUtil.isFileExists(mRecordPath)) {
            mListener.onRecord(mRecordPath);
        }
    }
}
