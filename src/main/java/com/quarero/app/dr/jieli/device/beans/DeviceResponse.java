/*
 * Decoded reply or notification frame, with helpers that read its error number and parameters and
 * tolerate missing content. It also defines the engine's local error codes and the device's error
 * numbers.
 */
package com.quarero.app.dr.jieli.device.beans;

public class DeviceResponse extends BaseData {

    /**
     * These negative codes are set by the engine when no reply comes or no session exists, apart
     * from the device's numbers 0 through 17 below.
     */
    public static final int TIMA_ERROR_FAIL = -100;
    public static final int TIMA_ERROR_NETWORK = -101;

    public static final int ENONE = 0;
    public static final int E_SDCARD = 1;
    public static final int E_SD_OFFLINE = 2;
    public static final int E_ACCESS_RFU = 3;
    public static final int E_REQUEST = 4;
    public static final int E_VER_UMATCH = 5;
    public static final int E_NO_TOPIC = 6;
    public static final int E_IN_USB = 7;
    public static final int E_IN_VIDEO = 8;
    public static final int E_IN_BROWSE = 9;
    public static final int E_IN_PARKING = 10;
    public static final int E_OPEN_FILE = 11;
    public static final int E_SYS_EXCEP = 12;
    public static final int E_SET_PRARM = 13;
    public static final int E_NET_ERR = 14;
    public static final int CTP_PULL_OFFLINE = 15;
    public static final int CTP_PULL_NOSUPPORT = 16;
    public static final int CTP_RT_OPEN_FAIL = 17;

    public DeviceResponse() {
    }

    public DeviceResponse(String topic) {
        super(topic);
    }

    public static DeviceResponse createNOTIFY(String topic) {
        DeviceResponse r = new DeviceResponse(topic);
        r.content = new Content();
        r.content.op = Content.OP_NOTIFY;
        return r;
    }

    /**
     * Returns 0 when content or its error number is missing, so this value alone can't tell "none"
     * from ENONE.
     */
    public int errorNo() {
        return content != null && content.errorno != null ? content.errorno : 0;
    }

    /**
     * Unlike Content.isOK, missing content counts as failure here.
     */
    public boolean isOK() {
        return content != null && content.isOK();
    }

    public String param(String key) {
        if (content != null) {
            return content.param(key);
        } else {
            return null;
        }
    }

    /**
     * Falls back to def when the key is missing or not an integer: "10" gives 10, while "10s" or
     * null gives def.
     */
    public int paramInt(String key, int def) {
        String v = param(key);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
            }
        }
        return def;
    }

    @Override
    public String toString() {
        return "DeviceResponse{" +
                "topic='" + topic + '\'' +
                ", content=" + content +
                '}';
    }
}
