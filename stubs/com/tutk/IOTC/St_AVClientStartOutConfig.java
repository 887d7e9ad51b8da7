package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's AV client start results (see IOTCAPIs).
 */
public class St_AVClientStartOutConfig {
    public int resend;
    public int two_way_streaming;
}
