/*
 * Message of type "Heartbeat", the same value as TYPE_HEARTBEAT, with no content set.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public class HeartbeatData extends CommunicationData{

    public HeartbeatData() {
        this.setType("Heartbeat");
    }

}
