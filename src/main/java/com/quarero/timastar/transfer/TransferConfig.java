/*
 * Holds the device id in a static field that other code sets and reads.
 */
package com.quarero.timastar.transfer;

/**
 * Settings of the transfer layer: the phone's device id, set once the phone-state permission is
 * granted.
 */
public class TransferConfig {
    public static String deviceId;
}
