package com.tutk.IOTC;

/**
 * Stand-in for TUTK's AV library (native): with no connected session (see IOTCAPIs) an AV client
 * can't start, and nothing is received.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_INCOMPLETE_FRAME = -20015;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20016;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20017;

    public static int avInitializeWithVersion(int maxChannels) {
        return 0;
    }

    public static int avDeInitialize() {
        return 0;
    }

    /**
     * Fails with AV_ER_INVALID_SID whatever the config holds; TUTK's library returns a
     * non-negative AV index when the client starts.
     */
    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        return AV_ER_INVALID_SID;
    }

    public static void avClientStop(int avIndex) {
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int size) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvFrameData2(int avIndex, byte[] buffer, int bufferSize, int[] outBufSize, int[] outFrameSize,
                                byte[] info, int infoSize, int[] outInfoSize, int[] frameNo) {
        return AV_ER_INVALID_SID;
    }

    public int avCheckAudioBuf(int avIndex) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvAudioData(int avIndex, byte[] buffer, int bufferSize, byte[] info, int infoSize, int[] frameNo) {
        return AV_ER_INVALID_SID;
    }
}
