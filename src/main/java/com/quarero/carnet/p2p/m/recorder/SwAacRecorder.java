/*
 * Records microphone audio on a background thread and encodes it with AaceUtil, passing each
 * encoded frame to the listener with 1 as the first argument. start builds a new runnable and
 * thread on each call, and stop only raises flags; the loop ends after its current read, then
 * stops and releases the AudioRecord and frees the encoder. All capture runs inside a block
 * synchronized on one lock per instance, so a thread from a second start waits until an earlier
 * one still inside it has released the microphone and encoder.
 */
package com.quarero.carnet.p2p.m.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.m.IRecorder;
import com.quarero.carnet.p2p.m.IRecorderListener;
import com.quarero.carnet.p2p.util.AaceUtil;

public class SwAacRecorder implements IRecorder {

    private static final String LOG_TAG = "wcs";

    private Object lock = new Object();

    private Context context;

    private Thread recordThread;
    private SwAacRecorderThread recordRunnable;
    /**
     * The runnable reads its own stopped field, which shadows this one, so stop must also set that
     * field for the loop to end.
     */
    private boolean stopped = false;

    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Replaced in run by the count the initialized AudioRecord reports, which for
     * CHANNEL_IN_STEREO is 2.
     */
    private int channels = 1;

    private int minBufferSize;
    /**
     * Measured in bytes: 4096 bytes of 16-bit PCM are 2048 shorts per read.
     */
    private int bufferSize = 4096;

    private IRecorderListener listener;

    public SwAacRecorder(Context context, IRecorderListener listener) {
        this.context = context;
        this.listener = listener;
        // Computed once here and used as the AudioRecord buffer size on every start.
        this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    @Override
    public void start() {
        LogUtils.d(LOG_TAG, "J SwAacRecorder Start");

        stopped = false;

        recordRunnable = new SwAacRecorderThread();
        recordThread = new Thread(recordRunnable, "SwAacRecorder Thread");
        recordThread.start();
    }

    @Override
    public void stop() {
        LogUtils.d(LOG_TAG, "J SwAacRecorder stop");
        stopped = true;
        // The check covers stop being called before the first start.
        if (recordRunnable != null) {
            recordRunnable.stopped = true;
        }
    }

    public class SwAacRecorderThread implements Runnable {

        private volatile boolean stopped = false;

        @Override
        public void run() {
            LogUtils.d(LOG_TAG, "J SwAacRecorderThread Start");

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            synchronized (lock) {
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate, channelConfig, audioFormat, minBufferSize);

                // On failed initialization the thread ends without reading, and the caller of
                // start is not told.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    LogUtils.d(LOG_TAG, "J SwAacRecorderThread AudioRecord init failed");
                    return;
                }

                channels = audioRecord.getChannelCount();

                audioRecord.startRecording();

                long encoder = AaceUtil.createEncoder(sampleRate, channels, 8000);

                // With stereo input, 2048 interleaved samples are 1024 per channel per read.
                short[] audiodata = new short[bufferSize >> 1];

                while (!stopped) {
                    int ret = audioRecord.read(audiodata, 0, bufferSize >> 1);
                    // Zero or negative results, which AudioRecord uses for errors, are skipped and
                    // the loop reads again.
                    if (ret > 0) {
                        byte[] frame = AaceUtil.encode(encoder, audiodata, ret);

                        // Null results from encode are not passed on.
                        if (frame != null) {
                            listener.onFrame(1, frame);
                        }
                    }
                }

                audioRecord.stop();
                audioRecord.release();

                AaceUtil.deleteEncoder(encoder);
            }

            LogUtils.d(LOG_TAG, "J SwAacRecorderThread end");

            // This stopped is the runnable's own volatile flag, not the outer field.
            if (stopped) {
                Thread.currentThread().interrupt();
            }
        }

    }

}
