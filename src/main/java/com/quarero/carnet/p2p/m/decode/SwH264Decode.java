/*
 * Decodes H.264 frames in software through the H264Util native decoder on a worker thread and
 * passes each decoded picture and its size to the listener. start() spawns the thread, which
 * creates its own native decoder, polls FrameQueue every 10 ms while it is empty, and frees that
 * decoder after stop() ends the loop.
 */
package com.quarero.carnet.p2p.m.decode;

import android.content.Context;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.m.IDecode;
import com.quarero.carnet.p2p.m.IDecodeListener;
import com.quarero.carnet.p2p.util.H264Util;
import com.quarero.carnet.p2p.util.LogUtil;

public class SwH264Decode implements IDecode {
    private Context context;
    private FrameQueue frameQueue;
    private long recordMode;
    private long decoderHandle;

    private Object lock = new Object();
    private Thread decodeThread;
    private boolean stopped = false;

    private IDecodeListener listener;

    public SwH264Decode(Context context, FrameQueue frameQueue, IDecodeListener iDecodeEventListener) {
        this.context = context;
        this.frameQueue = frameQueue;
        this.listener = iDecodeEventListener;
    }

    @Override
    public void start() {
        LogUtil.D("J SwH264Decode Start");
        stopped = false;

        decodeThread = new Thread(new H264DecodeThread(), "SwH264Decode Thread");
        decodeThread.start();

    }

    @Override
    public void stop() {
        LogUtil.D("J SwH264Decode stop");
        stopped = true;
    }

    @Override
    public void startRecord(int mode) {
        LogUtil.D("J SwH264Decode startRecord");
        recordMode = mode;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J SwH264Decode stopRecord");
        recordMode = 0;
    }

    public class H264DecodeThread implements Runnable {
        /**
         * This buffer holds 3,110,400 bytes (1920 * 1080 * 3 / 2), is reused for every frame, and
         * is handed to the listener each time.
         */
        private byte[] pcmBuffer = new byte[1920 * 1080 * 3 / 2];
        private int[] infoHolder = new int[1];

        @Override
        public void run() {

            LogUtil.D("J H264DecodeThread Start");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            // The decoder is created before the lock is taken, so a new thread can overwrite
            // decoderHandle while an older thread is still finishing its loop.
            final long handle = H264Util.InitDecoder();
            decoderHandle = handle;
            synchronized (lock) {
                while (!stopped) {
                    if (frameQueue.getCount() > 0) {
                        Frame frame = frameQueue.removeHead();

                        // New holders are made for each frame; only the width and height holders
                        // are read after decoding.
                        int[] flagSize = new int[1];
                        int[] widthHolder = new int[1];
                        int[] heightHolder = new int[1];
                        int[] lengthHolder = new int[1];

                        if (recordMode != 0) {
                        }

                        int ret = H264Util.Decode(handle, frame.mData, frame.mSize, pcmBuffer, flagSize, widthHolder, heightHolder, lengthHolder);
                        // The listener receives the same reused buffer, so it must finish with the
                        // data before the next decode overwrites it.
                        if ((listener != null) && (ret == 0)) {
                            listener.onFrame(pcmBuffer, widthHolder[0], heightHolder[0]);
                        }

                    } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                    }

                }
            }

            frameQueue.removeAll();

            LogUtil.D("J H264DecodeThread end1");

            // Only a nonzero handle is freed. decoderHandle is cleared only if it still holds this
            // thread's handle, so a newer thread's decoder is left in place.
            if (handle != 0) {
                H264Util.UninitDecoder(handle);
                if (decoderHandle == handle) {
                    decoderHandle = 0;
                }
            }

            LogUtil.D("J H264DecodeThread end2");

            if (stopped) {
                Thread.currentThread().interrupt();
            }

            LogUtil.D("J H264DecodeThread end");
        }
    }
}
