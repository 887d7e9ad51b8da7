/*
 * Decodes AAC frames in software through the AaceUtil native decoder on a worker thread and passes
 * the resulting PCM to the listener. start() spawns the thread and stop() sets the flag its loop
 * checks. The loop polls FrameQueue every 20 ms while it is empty, creates the native decoder on
 * the first frame it takes, and deletes it once the loop ends.
 */
package com.quarero.carnet.p2p.m.decode;

import android.content.Context;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.m.IDecode;
import com.quarero.carnet.p2p.m.IDecodeListener;
import com.quarero.carnet.p2p.util.AaceUtil;
import com.quarero.carnet.p2p.util.LogUtil;

public class SwAacDecode implements IDecode {
    private Context context;
    private FrameQueue frameQueue;
    private long recordMode;
    /**
     * A value of 0 means no native decoder exists; any other value comes from
     * AaceUtil.createDecoder and is freed by the thread that ends the loop.
     */
    private long decoderHandle;

    private Object lock = new Object();
    private Thread decodeThread;
    private boolean stopped = false;

    private IDecodeListener listener;

    public SwAacDecode(Context context, FrameQueue frameQueue, IDecodeListener iDecodeEventListener) {
        this.context = context;
        this.frameQueue = frameQueue;
        this.listener = iDecodeEventListener;
    }

    @Override
    public void start() {
        LogUtil.D("J SwAacDecode Start");
        stopped = false;

        decodeThread = new Thread(new AacDecodeThread(), "SwAacDecode Thread");
        decodeThread.start();
    }

    @Override
    public void stop() {
        LogUtil.D("J SwAacDecode stop");
        stopped = true;
    }

    @Override
    public void startRecord(int mode) {
        LogUtil.D("J SwAacDecode startRecord");
        recordMode = mode;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J SwAacDecode stopRecord");
        recordMode = 0;
    }

    public class AacDecodeThread implements Runnable {
        /**
         * This 1 MiB output area is reused for every frame, and the listener gets the same array
         * each time, so the next decode overwrites it.
         */
        private byte[] pcmBuffer = new byte[1024 * 1024];
        private int[] infoHolder = new int[1];

        @Override
        public void run() {
            LogUtil.D("J AacDecodeThread Start");
            // A second thread started before this one exits blocks here until the loop ends and
            // the handle is freed.
            synchronized (lock) {
                while (!stopped) {
                    if (frameQueue.getCount() > 0) {
                        Frame frame = frameQueue.removeHead();
                        if (decoderHandle == 0) {
                            decoderHandle = AaceUtil.createDecoder();
                        }
                        // The native decode fills this array; only the first three entries are
                        // passed on to onPcm.
                        int[] info = new int[4];
                        int ret = AaceUtil.decode(decoderHandle, frame.mData, frame.mSize, pcmBuffer, info);
                        if (listener != null) {
                            // When the result is not 0, no callback is made and the loop moves on
                            // to the next frame.
                            if (ret == 0) {
                                listener.onPcm(pcmBuffer, info[0], info[1], info[2]);
                            }
                        }
                    } else {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                    }
                }
                // Freed while the lock is held, so a new thread cannot take up this handle.
                if (decoderHandle != 0) {
                    AaceUtil.deleteDecoder(decoderHandle);
                    decoderHandle = 0;
                }
            }
            LogUtil.D("J AacDecodeThread end");

            // Pending frames are dropped. The handle was freed and reset to 0, so a later start
            // creates a new decoder.
            frameQueue.removeAll();

            if (stopped) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
