package com.tutk.IOTC;

/**
 * Stand-in for TUTK's RDT (reliable data transfer) library (native): with no connected session
 * (see IOTCAPIs) no channel can be made.
 */
public class RDTAPIs {
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_INVALID_SID = -10011;

    public static int RDT_InitializeWithVersion() {
        return 0;
    }

    public static int RDT_DeInitialize() {
        return 0;
    }

    /**
     * Never yields an RDT id here; TUTK's library returns a non-negative one on success.
     */
    public static int RDT_Create(int sessionId, int timeoutMs, int channel) {
        return RDT_ER_INVALID_SID;
    }

    public static int RDT_Destroy(int rdtId) {
        return 0;
    }

    public static int RDT_Write(int rdtId, byte[] data, int size) {
        return RDT_ER_INVALID_SID;
    }

    public static int RDT_Read(int rdtId, byte[] buffer, int size, int timeoutMs) {
        return RDT_ER_INVALID_SID;
    }
}
