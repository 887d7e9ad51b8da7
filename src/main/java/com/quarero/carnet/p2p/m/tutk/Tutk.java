package com.quarero.carnet.p2p.m.tutk;

import com.quarero.carnet.p2p.jni.RdtJni;
import com.quarero.carnet.p2p.m.IP2P;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.quarero.carnet.p2p.util.LogUtil;
import com.tutk.IOTC.IOTCAPIs;

/**
 * tutk p2p model
 * param uid  设备id
 * param account
 * param password
 * param listener  IP2PListener
 */
public class Tutk implements IP2P {
    /**
     * tutk 默认设备账户名
     */
    private static final String DEFAULT_ACCOUNT = "p2puser";
    /**
     * tutk 默认设备密码
     */
    private static final String DEFAULT_PASSWORD = "YOUR_DEVICE_PASSWORD";
    /**
     * RDT 命令通道标识
     */
    private static final int CHANNEL_CMD = 101;
    /**
     * Only the command and audio channel values are used by the send methods below.
     */
    private static final int CHANNEL_VIDEO = 102;
    /**
     * RDT 音频通道标识
     */
    private static final int CHANNEL_AUDIO = 103;
    private static final int CHANNEL_FILE = 104;
    private static final int CHANNEL_RESERVED_105 = 105;
    private static final int CHANNEL_RESERVED_106 = 106;

    /**
     * Left at 0 until start() assigns it. halt() and stop() treat any non-negative value as a live
     * session.
     */
    private int sessionId;// 通信ID，tutk的sdk会创建连接和分配

    /**
     * Assigned only in startAV(), once start() has connected; stopAV() skips it while null.
     */
    private TutkAv avSession;// tutk av 类，负责视频和音频的传输
    private TutkRdt rdtSession;// tutk RDT 类，负责数据传输
    private String uid;// 设备ID
    private String account = DEFAULT_ACCOUNT; // 用户名
    private String password = DEFAULT_PASSWORD; // 密码

    /**
     * Assigned only in startRdt(), once start() has connected. stopRdt(), sendRdtAudio() and
     * sendRdtCmd() skip it while null.
     */
    private RdtJni rdtJni; // RDT创建并发送帧+接收帧回调
    // 帧回调接口，用于接收相关信息
    private IP2PListener listener;

    public Tutk(String uid, String account, String password, IP2PListener listener) {
        LogUtil.D("J Tutk create ");
        this.uid = uid;
        this.listener = listener;
        // account 有值就用，没值用默认的
        this.account = account != null ? account : DEFAULT_ACCOUNT;
        // password 有值就用，没值用默认的
        this.password = password != null ? password : DEFAULT_PASSWORD;
    }

    /**
     * 中断正在进行的连接
     */
    @Override
    public void halt() {
        LogUtil.D("J Tutk halt begin, sid:" + sessionId);
        // A negative id means IOTC_Get_SessionID failed, so there is no connect to stop.
        if (sessionId >= 0) {
            IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId);
        }
        LogUtil.D("J Tutk halt end");
    }

    /**
     * 开启Tutk连接
     *
     * @return
     */
    @Override
    public int start() {
        LogUtil.D("J Tutk start begin");
        // step 1 初始化 P2P 网络库
        int ret = IOTCAPIs.IOTC_Initialize2WithVersion(0);
        // An already initialised library counts as success, so start() can run again, for AV or
        // RDT, without a stop() in between.
        if (ret != IOTCAPIs.IOTC_ER_NoERROR && ret != IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
            LogUtil.D("J Tutk IOTC_Initialize2 " + ret);
            // Every failure in start() returns the same code 5, so callers cannot tell which step
            // failed.
            return 5;
        }
        // step 2 获取会话id
        sessionId = IOTCAPIs.IOTC_Get_SessionID();
        LogUtil.D("IOTC_Get_SessionID " + sessionId);
        if (sessionId < 0) {
            // 获取会话id失败
            LogUtil.D("IOTC_Get_SessionID " + sessionId);
            return 5;
        }
        // step 3 根据设备id，会话id，进行p2p通信的连接
        ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sessionId);
        LogUtil.D("Step 2: call IOTC_Connect_ByUID_Parallel " + uid + " " + ret);
        if (ret < 0) {
            return 5;
        }
        LogUtil.D("J Tutk start end");
        return 0;
    }

    /**
     * 开启AV通道，进行视频通道的连接
     *
     * @return P2PError
     */
    @Override
    public int startAV() {
        int ret = start();
        if (ret != 0) return 5;
        avSession = new TutkAv(sessionId, account, password, listener);
        ret = avSession.start();
        LogUtil.D("J Tutk startAV " + ret);
        // 将 av 启动返回码映射为 P2P 错误码
        if (ret == -20009) {
            return 4;
        } else if (ret == -20010) {
            return 3;
        } else if (ret < 0) {
            return 5;
        }
        return 0;
    }

    /**
     * 开启rdt 通道，进行数据通道的连接
     *
     * @return P2PError
     */
    @Override
    public int startRdt() {
        int result = start();
        if (result != 0) return 5;
        rdtJni = new RdtJni(sessionId, listener);
        rdtJni.create();
        int ret = rdtJni.start();
        LogUtil.D("J Tutk mRdtJni.start " + ret);
        if (ret < 0) {
            return 5;
        }
        return 0;
    }

    /**
     * 停止当前的P2P连接
     */
    @Override
    public void stop() {
        LogUtil.D("J Tutk stop begin, sid:" + sessionId);
        if (sessionId >= 0) {
            LogUtil.D("IOTC_Connect_Stop_BySID begin");
            int ret = IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId);
            LogUtil.D("IOTC_Connect_Stop_BySID end, rs:" + ret);
            LogUtil.D("IOTC_Session_Close begin");
            // The connect is stopped before the session is closed. The library is deinitialised
            // last, even when no session id was obtained.
            IOTCAPIs.IOTC_Session_Close(sessionId);
            LogUtil.D("IOTC_Session_Close end");
        }
        LogUtil.D("IOTC_DeInitialize begin");
        int ret = IOTCAPIs.IOTC_DeInitialize();
        LogUtil.D("IOTC_DeInitialize end, rs:" + ret);
        LogUtil.D("J Tutk stop end");
    }

    /**
     * 停止tutk av 流传输
     */
    @Override
    public void stopAV() {
        // AV is stopped before stop() closes the session it runs on.
        if (avSession != null) avSession.stop();
        stop();
    }

    /**
     * 停止tutk rdt 命令传输
     */
    @Override
    public void stopRdt() {
        if (rdtJni != null) rdtJni.stop();
        stop();
    }

    /**
     * rdt 音频数据发送
     *
     * @param commandType
     * @param data
     * @param length
     */
    @Override
    public void sendRdtAudio(int commandType, byte[] data, int length) {
        // Slot 0 holds the command type and slot 1 the channel. Slots 2 and 3 stay 0.
        int[] channelID = new int[4];
        channelID[0] = commandType;
        channelID[1] = CHANNEL_AUDIO;
        if (rdtJni != null) rdtJni.sendFrame(data, length, channelID);
    }

    /**
     * rdt 命令数据发送
     *
     * @param commandType
     * @param data
     * @param length
     */
    @Override
    public void sendRdtCmd(int commandType, byte[] data, int length) {
        int[] channelID = new int[4];
        channelID[0] = commandType;
        channelID[1] = CHANNEL_CMD;
        if (rdtJni != null) rdtJni.sendFrame(data, length, channelID);
    }
}
