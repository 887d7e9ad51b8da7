package com.tutk.IOTC;

/**
 * Stand-in for TUTK's AV library (native): what a started AV client reports (nothing is read).
 */
public class St_AVClientStartOutConfig {
}
