/*
 * Declares the fixed set of message keys; the constants carry no values or behaviour of their own.
 */
package com.quarero.lib.transfer.enums;

/**
 * Keys of the messages between phone and head unit; a key is sent as the constant's name
 * (CAR_LOG is a prefix of the car's log keys).
 */
public enum KEY_ENUM {
    CAR_LOG,
    CAR_SIGN,
    CAR_AD,
    MOBILE_TO_VT_ADMSG,
    MOBILE_TO_VT_ADFILE
}
