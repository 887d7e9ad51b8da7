/*
 * Pairs an error code from the P2P_ER_ constants with an optional description. The code defaults
 * to P2P_ER_NoERROR.
 */
package com.quarero.carnet.p2p.b;

/**
 * 错误类型
 *
 */
public class P2PError {
    /** 未产生错误 */
    public static final int P2P_ER_NoERROR = 0;
    /** 远端关闭连接 */
    public static final int P2P_ER_CLOSE_BY_REMOTE = 1;
    /** 对端响应超时，远端断开连接 */
    public static final int P2P_ER_REMOTE_TIMEOUT_DISCONNECT = 2;
    /** IOTC Session ID 无效 */
    public static final int P2P_ER_INVALID_SID = 3;
    /** 用户名密码错误 */
    public static final int P2P_ER_WRONG_ACCORPWD = 4;
    /** 启动音视频发送功能失败 */
    public static final int P2P_ER_AV_START_FAIL = 5;
    /** 错误编码 */
    public int mNo = P2P_ER_NoERROR;
    /** 错误描述 */
    public String mDesc;

    /**
     * Leaves mNo at P2P_ER_NoERROR and mDesc null.
     */
    public P2PError() {

    }

    /**
     * Sets the code only; mDesc stays null.
     */
    public P2PError(int no) {
        mNo = no;
    }

    public P2PError(int no, String desc) {
        mNo = no;
        mDesc = desc;
    }
}
