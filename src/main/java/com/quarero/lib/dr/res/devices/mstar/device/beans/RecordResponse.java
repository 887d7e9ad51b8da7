/*
 * Sets the recording flag from the "record=" value in the reply.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

/**
 * 通用响应结果包装.
 *
 * @see DeviceResponse <pre>
 *      属性存放相应cgi结果的key-value
 *
 * @see #parse(String)
 * @see #recording
 * </pre>
 */
public class RecordResponse extends DeviceResponse {
    public static final String RECORD_STATUS_RECORDING = "Recording";
    public static final String RECORD_STATUS_STANDBY   = "Standby";

    public boolean             recording;

    @Override
    public void cusParse(String response) {
        // Only the exact values "Recording" and "Standby" change the flag. Any other value,
        // including "" when the key is missing, keeps the previous value, which is false on a new
        // object.
        switch (parseValue(response, "record=")) {
        case RECORD_STATUS_RECORDING:
            recording = true;
            break;
        case RECORD_STATUS_STANDBY:
            recording = false;
            break;
        default:
            break;
        }
    }
}
