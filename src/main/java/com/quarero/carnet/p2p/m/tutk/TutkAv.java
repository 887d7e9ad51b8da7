/*
 * Streams video and audio over a P2P session that is already connected, given its session id.
 * start() initialises the AV library, opens an AV client on channel 0 with the account and
 * password, and launches a video thread and an audio thread that both poll by the returned
 * avIndex. It then sends control commands to stop and restart the device streams. Each thread
 * decodes a 16-byte frame header into a Frame, copies the payload and hands it to the listener.
 * stop() sets the shared mExitThread flag once, stops the streams, closes the AV client and
 * deinitialises the library.
 */
package com.quarero.carnet.p2p.m.tutk;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.P2PError;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

/**
 * 当tutk 完成连接 # P2P / TURN / LAN 以后，进行视频流和音频流传输
 */
public class TutkAv {
    private static final String TAG = "TutkP2P";

    private int sid; // 与P2P相关sid通信
    private String account;// 账户名
    private String password;// 设备密码

    private IP2PListener listener;// 帧回调接口

    /**
     * Set by start(): a value of zero or more is the open AV client, a negative value is an error
     * code. The stream commands and stop() read it, while each thread keeps its own copy taken at
     * construction.
     */
    private int avIndex;// av 通信的索引值
    private AVAPIs avApi;// av接口的方法类

    private Thread videoThread;// 视频流线程
    private Thread audioThread;// 音频流线程

    /**
     * Only stores the arguments; nothing touches the network until start() is called.
     */
    public TutkAv(int sid, String account, String password, IP2PListener listener) {
        LogUtils.i(TAG, "J TutkModel create ");
        this.sid = sid;
        this.listener = listener;
        this.account = account;
        this.password = password;
        avApi = new AVAPIs();
    }

    /**
     * Static accessors that the inner Runnables call as getAvApi(TutkAv.this) and
     * getListener(TutkAv.this).
     */
    public static AVAPIs getAvApi(TutkAv av) {
        return av.avApi;
    }

    public static IP2PListener getListener(TutkAv av) {
        return av.listener;
    }

    /**
     * 开始传输视频流
     *
     * @return
     */
    public int start() {
        // tutk 所提供的av通信库，的初始化动作 version 3
        AVAPIs.avInitializeWithVersion(3);
        LogUtils.d(TAG, "J TutkAv Start");
        // Session id, channel 0, a 5-second timeout, and resend, security mode and auth type all 0
        // are what the client start uses.
        St_AVClientStartInConfig mAvClientStartInConfig = new St_AVClientStartInConfig();
        St_AVClientStartOutConfig mAvClientStartOutConfig = new St_AVClientStartOutConfig();
        mAvClientStartInConfig.iotc_session_id = sid;
        mAvClientStartInConfig.iotc_channel_id = 0;
        mAvClientStartInConfig.timeout_sec = 5;
        mAvClientStartInConfig.account_or_identity = account;
        mAvClientStartInConfig.password_or_token = password;
        mAvClientStartInConfig.resend = 0;
        mAvClientStartInConfig.security_mode = 0;
        mAvClientStartInConfig.auth_type = 0;

        // A negative result is returned unchanged, so the caller can map it: Tutk.startAV turns
        // -20009 into 4, -20010 into 3 and any other negative into 5.
        avIndex = AVAPIs.avClientStartEx(mAvClientStartInConfig, mAvClientStartOutConfig);
        LogUtils.i(TAG, "Step 2: call avClientStart " + avIndex);

        if (avIndex < 0) {
            LogUtils.i(TAG, "avClientStart failed " + avIndex);
            return avIndex;
        }

        // Both threads are running before the stream commands below are sent, so they are already
        // polling when the device starts sending.
        videoThread = new Thread(new VideoThread(avIndex), "Video Thread");
        audioThread = new Thread(new AudioThread(avIndex), "Audio Thread");
        videoThread.start();
        audioThread.start();

        // IOTYPE_INNER_SND_DATA_DELAY
        byte[] avBuf = new byte[2];
        // A failure here is only logged; start() still goes on and returns 0.
        int ret = AVAPIs.avSendIOCtrl(avIndex, 0xFF, avBuf, avBuf.length);
        if (ret < 0) {
            LogUtils.i(TAG, "J TutkModel IOTYPE_INNER_SND_DATA_DELAY failed " + ret);
        }

        // The stop commands go out before the start commands, so the device always gets a stop
        // followed by a start.
        stopIpcamStreams();
        startIpcamStreams();

        return 0;
    }

    /**
     * Each command carries 8 zero bytes. A failed send is logged and the next command is still
     * sent.
     */
    private void startIpcamStreams() {
        // 开启视频流
        int ret = AVAPIs.avSendIOCtrl(avIndex, 0x1ff, new byte[8], 8);
        if (ret < 0) {
            LogUtils.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed " + ret);
        }
        // 开启音频流
        ret = AVAPIs.avSendIOCtrl(avIndex, 0x300, new byte[8], 8);
        if (ret < 0) {
            LogUtils.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed " + ret);
        }
    }

    private void stopIpcamStreams() {
        // 关闭视频流
        int ret = AVAPIs.avSendIOCtrl(avIndex, 0x2FF, new byte[8], 8);
        if (ret < 0) {
            LogUtils.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed " + ret);
        }
        // 关闭音频流
        ret = AVAPIs.avSendIOCtrl(avIndex, 0x301, new byte[8], 8);
        if (ret < 0) {
            LogUtils.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed " + ret);
        }
    }


    /**
     * Shared exit flag. stop() sets it once, and the video loop checks it before each receive; it
     * also stops a second stop() from repeating the teardown.
     */
    public boolean mExitThread = false;
    /**
     * The video thread holds this lock for its whole receive loop.
     */
    public Object mExitLock = new Object();

    /**
     * The order is stream-stop commands, then closing the AV client, then deinitialising the
     * library. A repeated call only logs.
     */
    public void stop() {
        LogUtils.d(TAG, "J TutkAv stop begin");
        if (!mExitThread) {
            mExitThread = true;
            stopIpcamStreams();
            AVAPIs.avClientStop(avIndex);
            AVAPIs.avDeInitialize();
        }
        LogUtils.d(TAG, "J TutkAv stop end");
    }

    public class VideoThread implements Runnable {

        private int avIndex;
        public static final int HEADER_SIZE = 16;
        public byte[] header = new byte[HEADER_SIZE];
        /**
         * Payload buffer that is reused for every receive; its size is passed as the maximum the
         * call may fill.
         */
        public static final int VIDEO_BUFFER_SIZE = 200000;
        public byte[] video = new byte[VIDEO_BUFFER_SIZE];
        public int[] outBufSize = new int[1];
        public int[] outFrameSize = new int[1];
        public int[] outFlags = new int[1];
        public int[] outFrmNo = new int[1];

        public VideoThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "J TutkModel [VideoThread] Start");
            synchronized (mExitLock) {

                while (!mExitThread) {
                    // Fills video with the payload and sets outFrameSize, header and outFrmNo for
                    // the current frame.
                    int ret = getAvApi(TutkAv.this).avRecvFrameData2(avIndex, video, VIDEO_BUFFER_SIZE, outBufSize, outFrameSize, header, HEADER_SIZE, outFlags, outFrmNo);

                    // When no frame is ready, the thread sleeps 30 ms and retries; an interrupt
                    // during the sleep ends the loop.
                    if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            LogUtils.w(TAG, e.getMessage());
                            break;
                        }
                    } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                        // Lost and incomplete frames are skipped, and the loop goes straight to
                        // the next receive.
                        LogUtils.w(TAG, "J TutkModel [VideoThread] Lost video frame number " + outFrmNo[0]);
                        continue;
                    } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                        LogUtils.w(TAG, "J TutkModel [VideoThread] Incomplete video frame number " + outFrmNo[0]);
                        continue;
                    } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                        // Session-ending results report an error and end the loop: closed by
                        // remote gives P2PError(1), remote timeout gives 2, invalid sid gives 3.
                        // Any other negative result is logged and retried.
                        getListener(TutkAv.this).onError(new P2PError(1));
                        break;
                    } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                        getListener(TutkAv.this).onError(new P2PError(2));
                        break;
                    } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                        getListener(TutkAv.this).onError(new P2PError(3));
                        break;
                    } else if (ret < 0) {
                        LogUtils.w(TAG, "J TutkModel [VideoThread] other error " + ret);
                        continue;
                    } else {
                        Frame frame = new Frame();
                        frame.mID = outFrmNo[0];
                        // Bytes 0–1 are read little-endian, e.g. 0x4E, 0x00 gives 78. Bytes 2, 3
                        // and 4 are single signed bytes, bytes 12–15 are a little-endian
                        // timestamp, and bytes 5–11 are ignored.
                        frame.mCodec = (header[0] & 0xFF) | ((header[1] & 0xFF) << 8);
                        frame.mFlags = (int)header[2];
                        frame.mCamIndex = (int)header[3];
                        frame.mOnlineNum = (int)header[4];
                        frame.mTimestamp = (header[12] & 0xFF) | ((header[13] & 0xFF) << 8) | ((header[14] & 0xFF) << 16) | ((header[15] & 0xFF) << 24);
                        frame.mSize = outFrameSize[0];
                        // Copies exactly outFrameSize bytes, so the listener gets its own array
                        // and the next receive cannot overwrite it.
                        frame.mData = new byte[outFrameSize[0]];
                        System.arraycopy(video, 0, frame.mData, 0, outFrameSize[0]);
                        getListener(TutkAv.this).onRecvFrame(frame);
                    }

                }
            }
            LogUtils.d(TAG, "J TutkModel [VideoThread] end");

            // When stop() caused the exit, the thread's interrupt status is set before it returns.
            if (mExitThread) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public class AudioThread implements Runnable {

        private int avIndex;
        public static final int HEADER_SIZE = 16;
        public static final int AUDIO_BUFFER_SIZE = 1024 * 5;
        public byte[] header = new byte[HEADER_SIZE];
        public byte[] audioBuffer = new byte[AUDIO_BUFFER_SIZE];
        public int[] bufferSizeOut = new int[1];
        public int[] codecOut = new int[1];
        public int[] frameIdOut = new int[1];

        public AudioThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "J TutkModel [AudioThread] Start");
            while (true) {
                // Gives the number of buffered audio frames; a negative count ends the thread.
                int frameCount = getAvApi(TutkAv.this).avCheckAudioBuf(avIndex);
                if (frameCount < 0) {
                    LogUtils.d(TAG, "J TutkModel [AudioThread] avCheckAudioBuf() failed: " + frameCount);
                    break;
                }
                // Audio is read only once at least 3 frames are queued: a count of 2 sleeps 120 ms
                // and checks again, a count of 3 goes on to receive.
                if (frameCount < 3) {
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }
                int[] frmNoBuf = new int[1];
                int ret = getAvApi(TutkAv.this).avRecvAudioData(avIndex, audioBuffer, AUDIO_BUFFER_SIZE, header, HEADER_SIZE, frmNoBuf);
                // Unlike the video loop, session-ending results here only log and end the thread;
                // the listener is not told.
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    LogUtils.w(TAG, "J TutkModel [AudioThread] AV_ER_SESSION_CLOSE_BY_REMOTE " + frmNoBuf[0]);
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    LogUtils.w(TAG, "J TutkModel [AudioThread] AV_ER_REMOTE_TIMEOUT_DISCONNECT " + frmNoBuf[0]);
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    LogUtils.w(TAG, "J TutkModel [AudioThread] AV_ER_INVALID_SID " + frmNoBuf[0]);
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    LogUtils.w(TAG, "J TutkModel [AudioThread] AV_ER_LOSED_THIS_FRAME " + frmNoBuf[0]);
                    continue;
                } else if (ret < 0) {
                    LogUtils.w(TAG, "J TutkModel [AudioThread] other error  " + frmNoBuf[0]);
                    continue;
                }
                // A non-negative ret is the payload byte count. The header is decoded the same way
                // as video, and the ret bytes are copied into a new array.
                Frame frame = new Frame();
                frame.mID = frmNoBuf[0];
                frame.mCodec = (header[0] & 0xFF) | ((header[1] & 0xFF) << 8);
                frame.mFlags = (int)header[2];
                frame.mCamIndex = (int)header[3];
                frame.mOnlineNum = (int)header[4];
                frame.mTimestamp = (header[12] & 0xFF) | ((header[13] & 0xFF) << 8) | ((header[14] & 0xFF) << 16) | ((header[15] & 0xFF) << 24);
                frame.mSize = ret;
                frame.mData = new byte[ret];
                System.arraycopy(audioBuffer, 0, frame.mData, 0, ret);
                getListener(TutkAv.this).onRecvAudio(frame);
            }
            LogUtils.d(TAG, "J TutkModel [AudioThread] end");

            if (mExitThread) {
                Thread.currentThread().interrupt();
            }
        }
    }


}
