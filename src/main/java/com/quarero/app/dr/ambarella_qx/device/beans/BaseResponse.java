/*
 * Common base for device replies: type and rval come from the device, and isOK treats only an rval
 * of 0 as success. Any negative code below, or any other nonzero value, counts as failure.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

/**
 * 基本返回类
 */
public class BaseResponse {
    public String type;
    public int rval; // 0 为成功

    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_FAIL = -1;
    public static final int TIMA_ERROR_CMD_NOT_EXIST = -2;  // 指令不存在
    public static final int TIMA_ERROR_EXEC_FAIL = -3; // 执行失败
    public static final int TIMA_ERROR_NETWORK_ERROR = -4; // 网络错误

    public static final int TIMA_ERROR_NETWORK = -1000;
    public static final int TIMA_ERROR_UNKNOWN = -256;

    public boolean isOK() {
        return rval == TIMA_ERROR_OK;
    }
}
