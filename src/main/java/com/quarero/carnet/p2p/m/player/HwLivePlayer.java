/*
 * Plays a live stream by pairing a hardware H.264 decoder, which is handed the SurfaceView, with a
 * software AAC decoder, each reading from its own frame queue. Both decoders report through one
 * shared listener: video callbacks either record the frame size or set the state to 2, and PCM
 * blocks go to the base class writePcm. start publishes state 1 and then starts both decoders, and
 * stop acts only while the state is 1 or 2, ending at state 3. Recording calls the base hooks
 * first and then the video decoder.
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

    public HwLivePlayer(final Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);

        // decodeListener is a field initializer, so it is already assigned when the constructor
        // body runs and can be passed to both decoders here.
        videoDecode = new HwH264Decode(context, mSurfaceView, videoQueue, decodeListener);
        audioDecode = new SwAacDecode(context, audioQueue, decodeListener);

        // Player creates neither the state object nor a stored listener, so both are set here.
        mState = new PlayState();
        mListener = listener;
    }

    @Override
    public String snapshot() {
        String path = super.snapshot();
        if (mListener != null) {
            // The listener is told the result even when it is null, which happens when no frame is
            // stored or the JPEG write failed.
            mListener.onSnapshot(path);
        }
        return path;
    }

    @Override
    public void start() {
        LogUtil.D("J LivePlayer Start");
        // State 1 is published before the decoders start, so a later state 2 from the first frame
        // follows it.
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }

        videoDecode.start();
        audioDecode.start();
    }

    @Override
    public void startRecord() {
        LogUtil.D("J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        // Player.startRecord only logs, so the decoder receives whatever value the public
        // mRecorder field holds.
        videoDecode.startRecord(mRecorder);
        LogUtil.D("J LivePlayer startRecord end " + mRecorder);
    }

    @Override
    public void stop() {
        LogUtil.D("J LivePlayer stop begin");

        // Because stop ends in state 3, a second call, or a call before start, passes this check
        // and does nothing.
        if (mState.getState() == 1 || mState.getState() == 2) {
            videoDecode.stop();
            audioDecode.stop();

            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                // Clearing the field lets writePcm open a new track if PCM arrives after a later
                // start.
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
    public void stopRecord() {
        LogUtil.D("J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecode.stopRecord();

        if (mListener != null && FileUtil.isFileExists(mRecordPath)) {
            mListener.onRecord(mRecordPath);
        }
    }

    /**
     * A non-null frame sets state 2 and notifies on every frame, not just the first, and the state
     * is left unchanged when there is no listener.
     */
    private IDecodeListener decodeListener = new IDecodeListener() {
        @Override
        public void onFrame(byte[] data, int width, int height) {
            // a null frame only reports the decoded size; the hardware decoder renders to the surface itself
            if(data == null) {
                mFrameWidth = width;
                mFrameHeight = height;
            } else {
                if (mListener != null) {
                    mState.setState(2);
                    mListener.onStateChanged(mState);
                }
            }
        }

        @Override
        public void onPcm(byte[] data, int size, int sampleRate, int channels) {
            writePcm(data, size, sampleRate, channels);
        }
    };

}
