package com.quarero.carnet.p2p.m.tutk;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.tutk.IOTC.RDTAPIs;

/**
 * tutk rdt 管理类，初始化 rdt 并开启通道1、通道2
 */
public class TutkRdt {
    private static final String TAG = "TutkP2P";

    private TutkRdtChannel channelOne;// tutk rdt 通道1
    private TutkRdtChannel channelTwo;// tutk rdt 通道2

    private int sid;// 与P2P相关sid通信
    private IP2PListener listener;// 帧回调接口

    public TutkRdt(int sid, IP2PListener listener) {
        LogUtils.i(TAG, "J TutkRdt create ");
        this.sid = sid;
        this.listener = listener;
    }

    public void start() {
        int retVal = RDTAPIs.RDT_InitializeWithVersion();
        // Only values above 0 count as success. A failure is only logged, and the channels still
        // start.
        if (retVal <= 0) {
            LogUtils.i(TAG, "J TutkRdt RDT_Initialize error");
        }

        // Channels 1 and 2 each run on their own thread.
        channelOne = new TutkRdtChannel(sid, 1);
        channelOne.start();

        channelTwo = new TutkRdtChannel(sid, 2);
        channelTwo.start();
    }

    public void stop() {
        if (channelOne != null) {
            channelOne.stop();
        }
        if (channelTwo != null) {
            channelTwo.stop();
        }

        // The channels' stop() only sets a flag, so their threads are waited for (each can sit in
        // RDT_Read for up to 30 s) before RDT is deinitialised.
        try {
            if (channelOne != null) {
                channelOne.join();
            }
            if (channelTwo != null) {
                channelTwo.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        RDTAPIs.RDT_DeInitialize();
    }

}
