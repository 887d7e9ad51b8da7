package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK (native libraries that reach devices through TUTK's P2P
 * servers; served by no registry). No P2P server is reachable from here: the library
 * initialises and hands out session ids, and connecting to a device by UID reports that the
 * device cannot be reached, as the SDK does without its servers.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_NETWORK_UNREACHABLE = -41;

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

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        return sessionId < 0 ? IOTC_ER_INVALID_SID : IOTC_ER_NETWORK_UNREACHABLE;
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
        return IOTC_ER_NoERROR;
    }
}
