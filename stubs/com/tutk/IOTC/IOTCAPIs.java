package com.tutk.IOTC;

/**
 * Stand-in for TUTK's IOTC P2P library (native code that reaches a camera through TUTK's servers,
 * which can't be had): it initializes and hands out session ids, but no camera can be reached
 * through it, so a connect answers that the device is offline.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    private static boolean initialized;
    private static int nextSession;

    public static synchronized int IOTC_Initialize2WithVersion(int udpPort) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        initialized = false;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Get_SessionID() {
        return initialized ? nextSession++ : IOTC_ER_NOT_INITIALIZED;
    }

    /** No camera answers through the stand-in's P2P network. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        // Never returns a session id, as TUTK's library does on success, so callers always take
        // their failure path; before initialization it answers IOTC_ER_NOT_INITIALIZED.
        return initialized ? IOTC_ER_DEVICE_OFFLINE : IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Connect_Stop_BySID(int sessionId) {
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sessionId) {
    }

    public static int IOTC_Session_Channel_ON(int sessionId, int channel) {
        return IOTC_ER_INVALID_SID;
    }

    public static int IOTC_Session_Channel_OFF(int sessionId, int channel) {
        return IOTC_ER_INVALID_SID;
    }
}
