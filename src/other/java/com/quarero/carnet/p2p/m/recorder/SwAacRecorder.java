/*
 * Captures microphone audio on a background thread, encodes it to AAC with AaceUtil and hands each
 * encoded frame to the listener as type 1. Each start call spawns a fresh thread, and stop only
 * raises a flag, so the thread finishes its current read before releasing the recorder and
 * encoder. The shared lock makes a new thread wait until an earlier one has released the
 * microphone.
 */
package com.quarero.carnet.p2p.m.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.quarero.carnet.p2p.m.IRecorder;
import com.quarero.carnet.p2p.m.IRecorderListener;
import com.quarero.carnet.p2p.util.AaceUtil;

public class SwAacRecorder implements IRecorder {
    private static final String TAG = "wcs";
    private Object lock = new Object();
    private Context context;
    private IRecorderListener listener;
    private volatile Thread thread;
    private volatile boolean stopped = false;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * This is overwritten with the channel count the AudioRecord actually opened with, before the
     * encoder is created.
     */
    private int channelCount = 1;
    private int minBufferSize;
    private int bufferSize = 4096;

    public SwAacRecorder(Context context, IRecorderListener listener) {
        this.context = context;
        this.listener = listener;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    @Override
    public void start() {
        Log.d(TAG, "J SwAacRecorder Start");
        stopped = false;
        thread = new Thread(new SwAacRecorderThread(), "SwAacRecorder Thread");
        thread.start();
    }

    @Override
    public void stop() {
        Log.d(TAG, "J SwAacRecorder stop");
        stopped = true;
    }

    public class SwAacRecorderThread implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "J SwAacRecorderThread Start");
            android.os.Process.setThreadPriority(-2);
            synchronized (lock) {
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize);
                // Construction failure shows only through getState. In that case the thread ends
                // without sending any frames.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    Log.d(TAG, "J SwAacRecorderThread AudioRecord init failed");
                    audioRecord.release();
                    return;
                }
                channelCount = audioRecord.getChannelCount();
                audioRecord.startRecording();
                long handle = AaceUtil.createEncoder(sampleRate, channelCount, 8000);
                // bufferSize is in bytes, so shifting it by 1 gives 2048 16-bit samples, or 4096
                // bytes per read.
                final short[] buffer = new short[bufferSize>>1];
                int count = 0;
                // The loop also quits when a later start has replaced the thread field, so a
                // restart retires the older thread.
                while (!stopped && thread == Thread.currentThread()) {
                    count = audioRecord.read(buffer, 0, bufferSize>>1);
                    // Zero or negative read results, which AudioRecord uses for errors, are
                    // skipped and reading continues.
                    if (count > 0) {
                        byte[] aac = AaceUtil.encode(handle, buffer, count);
                        if (aac != null) {
                            // frame type 1: AAC audio
                            listener.onFrame(1, aac);
                        }
                    }
                }
                audioRecord.stop();
                audioRecord.release();
                AaceUtil.deleteEncoder(handle);
            }
            Log.d(TAG, "J SwAacRecorderThread end");
            if (stopped) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
