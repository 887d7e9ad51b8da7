/*
 * Runs one RDT channel on its own thread. start() launches the thread, which turns the session
 * channel on, creates an RDT link with a 30-second timeout, writes "0", and then reads until
 * stopped or failed. Each received message is answered with the running count as text. stop() only
 * sets a volatile flag, which the loop sees once the current read returns, up to 30 s later.
 * join() waits for the thread to destroy the link and turn the channel off, and it needs start()
 * to have run first.
 */
package com.quarero.carnet.p2p.m.tutk;

import com.blankj.utilcode.util.LogUtils;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

/**
 * 单个 tutk rdt 通道，在独立线程中创建通道并循环读写数据
 */
public class TutkRdtChannel {
    private static final String TAG = "TutkP2P";
    private static final int BUFFER_SIZE = 10240;
    private static final int READ_TIMEOUT_MS = 30000;

    private int sid;
    private int channelId;

    private int rdtId;

    private Thread thread;

    private Object lock = new Object();
    private volatile boolean stopped = false;

    public TutkRdtChannel(int sid, int channelId) {
        LogUtils.i(TAG, "J TutkRdtChannel create ");
        this.sid = sid;
        this.channelId = channelId;
    }

    public void start() {
        thread = new Thread(new ChannelThread(), "RDT Channel Thread");
        thread.start();
    }

    public void stop() {
        stopped = true;
    }

    public void join() throws InterruptedException {
        thread.join();
    }

    public class ChannelThread implements Runnable {
        private byte[] buffer = new byte[BUFFER_SIZE];

        @Override
        public void run() {
            LogUtils.d(TAG, "J TutkRdtChannel [ChannelThread] Start");

            IOTCAPIs.IOTC_Session_Channel_ON(sid, channelId);

            // A negative id means creation failed, and the thread ends without reading.
            rdtId = RDTAPIs.RDT_Create(sid, READ_TIMEOUT_MS, channelId);
            if (rdtId < 0) {
                LogUtils.d(TAG, "J TutkRdtChannel rdtId=" + rdtId);
                return;
            }

            String writeStr = Integer.toString(0);
            RDTAPIs.RDT_Write(rdtId, writeStr.getBytes(), writeStr.getBytes().length);

            synchronized (lock) {
                int count = 0;
                while (!stopped) {
                    int ret = RDTAPIs.RDT_Read(rdtId, buffer, BUFFER_SIZE, READ_TIMEOUT_MS);
                    // A timeout only loops back to check stopped again, any other negative ends
                    // the loop, and a result of 0 is ignored.
                    if (ret < 0 && ret != RDTAPIs.RDT_ER_TIMEOUT) {
                        LogUtils.w(TAG, "J RDT_Read failed " + ret);
                        break;
                    } else if (ret > 0) {
                        byte[] readBuf = new byte[ret];
                        System.arraycopy(buffer, 0, readBuf, 0, ret);
                        LogUtils.d(TAG, "J RDT_Read " + count + " " + new String(readBuf));
                        count++;

                        // The reply is the new count, e.g. the first message read gets "1" written
                        // back.
                        String countStr = Integer.toString(count);
                        RDTAPIs.RDT_Write(rdtId, countStr.getBytes(), countStr.getBytes().length);
                    }
                }
            }
            if (stopped) {
                Thread.currentThread().interrupt();
            }

            RDTAPIs.RDT_Destroy(rdtId);

            IOTCAPIs.IOTC_Session_Channel_OFF(sid, channelId);

            LogUtils.d(TAG, "J TutkRdtChannel [ChannelThread] end");
        }
    }
}
