/*
 * Decodes an H.264 stream with the platform MediaCodec and renders the output straight onto a
 * SurfaceView's surface. start() launches a worker thread that takes frames from the shared
 * FrameQueue and passes each one to onFrame. onFrame finds the start code, reads the NAL type,
 * queues the bytes into the codec and releases any ready output buffers for display. The codec
 * lives as long as the surface: it is created on surfaceChanged and released on surfaceDestroyed,
 * and while no codec exists onFrame does nothing. The last SPS and PPS are cached and fed to each
 * new codec, after which other frames are dropped until the next IDR slice.
 */
package com.quarero.carnet.p2p.m.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.m.IDecode;
import com.quarero.carnet.p2p.m.IDecodeListener;
import com.quarero.carnet.p2p.util.LogUtil;

import java.nio.ByteBuffer;

public class HwH264Decode implements IDecode {
    private Context context;
    private FrameQueue frameQueue;
    private SurfaceView surfaceView;

    private MediaCodec codec;

    private static final String MIME_AVC = "video/avc";
    /**
     * Used only to configure the codec; the real decoded size is read from the output format into
     * width and height.
     */
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1080;

    private Object lock = new Object();
    private Thread decodeThread;
    /**
     * Loop flag for the worker thread: stop() sets it and start() clears it.
     */
    private boolean stopped = false;
    private int recordMode;

    private byte[] buffer;

    private ByteBuffer inputBuffer;

    /**
     * Last size reported by the codec's output format; it stays 640x480 until
     * INFO_OUTPUT_FORMAT_CHANGED arrives, and it is what the listener receives.
     */
    private int width = 640;
    private int height = 480;

    private IDecodeListener listener;

    /**
     * Copies of the most recent SPS and PPS NAL units, start code included; an array is replaced
     * by a larger one if a unit exceeds its 1024 bytes, and a length of 0 means none has been
     * seen.
     */
    private byte[] spsData = new byte[1024];
    private int spsLength = 0;
    private byte[] ppsData = new byte[1024];
    private int ppsLength = 0;

    /**
     * Set after a new codec has been fed the cached parameter sets; cleared only by a NAL of type
     * 5.
     */
    private boolean skipUntilKeyFrame = false;
    /**
     * True until the current codec renders its first output buffer; startCodec resets it when it
     * creates a codec, and stop() resets it too.
     */
    private boolean firstFrame = true;

    public HwH264Decode(Context context, SurfaceView surfaceView, FrameQueue frameQueue,
                        IDecodeListener iDecodeEventListener) {
        this.context = context;
        this.frameQueue = frameQueue;
        this.listener = iDecodeEventListener;
        this.surfaceView = surfaceView;

        // The codec renders into this holder's Surface, so it is created and released in step with
        // the surface.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.D("J HwH264Decode surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.D("J HwH264Decode surfaceChanged " + width + " " + height);
                // surfaceChanged can fire more than once; startCodec keeps an existing codec and
                // only creates one when codec is null.
                startCodec();
                if (spsLength != 0) {
                    // buf is the cache array itself here, so onFrame skips the copy and only
                    // rewrites the stored length.
                    onFrame(spsData, 0, spsLength);
                }
                if (ppsLength != 0) {
                    onFrame(ppsData, 0, ppsLength);
                }
                skipUntilKeyFrame = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.D("J HwH264Decode surfaceDestroyed");
                stopCodec();
            }
        });
    }

    @Override
    public void start() {
        LogUtil.D("J HwH264Decode Start");
        stopped = false;

        // Each start creates a new thread, which runs until stopped is set.
        decodeThread = new Thread(new HwH264DecodeThread(), "HwH264Decode Thread");
        decodeThread.start();
        LogUtil.D("J HwH264Decode start end ");
    }

    /**
     * Makes up to 10 attempts with a 100 ms pause after each failure, releasing any partly built
     * codec; if all attempts fail, codec stays null and onFrame returns false.
     */
    private void startCodec() {
        LogUtil.D("J HwH264Decode startCodec begin " + codec);
        if (codec == null) {
            firstFrame = true;
            int count = 10;
            while (count-- > 0) {
                try {
                    codec = MediaCodec.createDecoderByType(MIME_AVC);
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
                    // With a Surface as the output target, decoded pictures go to the display when
                    // released and are never copied into Java arrays.
                    codec.configure(mediaFormat, surfaceView.getHolder().getSurface(), null, 0);
                    codec.start();
                    break;
                } catch (Exception e) {
                    if (codec != null) {
                        codec.release();
                        codec = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    LogUtil.D("J HwH264Decode startCodec Exception:" + e.getMessage());
                    continue;
                }
            }
            LogUtil.D("J HwH264Decode startCodec end " + codec);
        } else {
            LogUtil.D("J HwH264Decode startCodec mcodec != null");
        }
    }

    /**
     * The finally block releases the codec again if an exception was caught before the field was
     * cleared, so codec ends up null on both paths.
     */
    private void stopCodec() {
        LogUtil.D("J HwH264Decode stopCodec begin " + codec);
        try {
            if (codec != null) {
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.D("J HwH264Decode stopCodec Exception:" + e.getMessage());
        } finally {
            if (codec != null) {
                codec.release();
                codec = null;
            }
        }
        LogUtil.D("J HwH264Decode stopCodec end");
    }

    /**
     * Returns false when there is no codec, the range is invalid, only a start code is present,
     * the frame is being skipped, or no input buffer was queued; otherwise it returns true, even
     * when the codec threw and the exception was caught.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        boolean ret = false;

        if (codec != null) {
            if (buf == null || offset < 0 || length <= 0 || length > buf.length - offset) {
                return ret;
            }
            // The start code is checked from index 0, and every call shown passes offset 0. For
            // example, 00 00 00 01 65 gives startPos 4, and 0x65 & 0x1F = 5 (IDR); 00 00 01 67
            // gives startPos 3, and type 7 (SPS). With no start code, byte 0 is read as the NAL
            // header.
            int startPos = 3;
            if (length > 3 && buf[0] == 0 && buf[1] == 0 && buf[2] == 0 && buf[3] == 1) {
                startPos = 4;
            } else if (length > 2 && buf[0] == 0 && buf[1] == 0 && buf[2] == 1) {
                startPos = 3;
            } else {
                startPos = 0;
            }
            // A buffer holding only a start code, such as the four bytes 00 00 00 01, has no NAL
            // header left to read.
            if (startPos >= length) {
                return ret;
            }
            // The low five bits of the NAL header give the type: 5 is an IDR slice, 7 is SPS and 8
            // is PPS.
            int nal_type = buf[startPos] & 0x1F;

            LogUtil.D("J onFrame nal_type " + nal_type + " " + length);

            // Keep SPS/PPS for re-feeding after a surface change; drop frames until the next IDR
            if (nal_type == 7) {
                if (buf != spsData) {
                    if (length > spsData.length) {
                        spsData = new byte[length];
                    }
                    System.arraycopy(buf, offset, spsData, 0, length);
                }
                spsLength = length;
            } else if (nal_type == 8) {
                if (buf != ppsData) {
                    if (length > ppsData.length) {
                        ppsData = new byte[length];
                    }
                    System.arraycopy(buf, offset, ppsData, 0, length);
                }
                ppsLength = length;
            } else if (nal_type == 5) {
                skipUntilKeyFrame = false;
            } else if (skipUntilKeyFrame) {
                return ret;
            }

            try {
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                int inputBufferIndex = 0;
                int tries = 0;

                boolean inputSuccess = false;

                while (tries < 1) {
                    tries += 1;

                    // A timeout of -1 blocks until an input buffer is free, so the worker thread
                    // waits on the codec rather than dropping frames.
                    inputBufferIndex = codec.dequeueInputBuffer(-1L);

                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();

                        inputBuffer.put(buf, offset, length);
                        // Presentation time and flags are 0 for every unit, so SPS and PPS are
                        // queued as ordinary data.
                        codec.queueInputBuffer(inputBufferIndex, 0, length,
                                0, 0);

                        inputSuccess = true;
                        break;
                    } else {

                        LogUtil.D("inputBufferIndex<0 " + Integer.toString(inputBufferIndex));
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!inputSuccess) {
                    return ret;
                }

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // A timeout of 0 only polls; output that becomes ready later is collected on a
                // later onFrame call.
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogUtil.D("INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The listener receives null data with the new size, which lets it tell a
                    // format change apart from a rendered frame.
                    MediaFormat oformat = codec.getOutputFormat();
                    LogUtil.D("INFO_OUTPUT_FORMAT_CHANGED " + oformat.toString());
                    width = oformat.getInteger("width");// 通过MediaFormat获得info，包括width和height
                    height = oformat.getInteger("height");
                    listener.onFrame(null, width, height);
                }

                // Drains all output that is ready; passing true to releaseOutputBuffer renders the
                // buffer onto the surface.
                while (outputBufferIndex >= 0) {
                    if (firstFrame){
                        // A one-byte array, not pixel data, is sent once per codec when the first
                        // picture is rendered.
                        listener.onFrame(new byte[1], width, height);
                        firstFrame = false;
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, true);
                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo,
                            0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.D("J HwH264Decode onFrame Exception:" + e.getMessage());
            }
            ret = true;

        }
        return ret;
    }

    /**
     * Only the worker loop ends; the codec keeps running until the surface is destroyed.
     */
    @Override
    public void stop() {
        LogUtil.D("J HwH264Decode stop");
        stopped = true;
        firstFrame = true;
    }

    @Override
    public void startRecord(int mode) {
        LogUtil.D("J HwH264Decode startRecord");
        recordMode = mode;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J HwH264Decode stopRecord");
        recordMode = 0;
    }

    /**
     * Holds lock for the whole loop, so a thread started while another still runs waits until that
     * one exits; when the queue is empty it polls every 10 ms.
     */
    public class HwH264DecodeThread implements Runnable {
        private byte[] outBuffer = new byte[1920 * 1080 * 3 / 2];
        private int[] lengthHolder = new int[1];

        @Override
        public void run() {
            LogUtil.D("J HwH264DecodeThread Start");
            // Foreground priority keeps decoding ahead of background work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            synchronized (lock) {
                while (!stopped) {
                    if (frameQueue.getCount() > 0) {
                        Frame frame = frameQueue.removeHead();
                        if (recordMode != 0) {
                        }
                        onFrame(frame.mData, 0, frame.mSize);
                    } else {

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                    }

                }
            }

            // Frames still queued when the loop ends are discarded.
            frameQueue.removeAll();

            if (stopped) {
                Thread.currentThread().interrupt();
            }

            LogUtil.D("J HwH264DecodeThread end");
        }
    }
}
