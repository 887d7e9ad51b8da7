/*
 * Kinds of device communication error, with NONE meaning no error.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public enum  CommunicationError {
    NONE,
    UNKOWN_ERROR,
    NETWORK_ERROR,
    AUTH_ERROR,
    USER_DISCONNECT
}
