/*
 * Socket message constants: a four-byte head array and the type strings for heartbeat and auth
 * messages.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public class SocketCommunicationConfig {
    public static final byte[] COMMUNICATION_HEAD = {-1, -2, -1, -2};

    public static final String TYPE_HEARTBEAT = "Heartbeat";
    public static final String TYPE_AUTH = "Auth";
}
