/*
 * Integer result codes for device commands: zero is success, and each negative value names one
 * kind of failure.
 */
package com.quarero.app.dr.rm_xj.device;

public class TimaErrorCode {

    public static final int TIMA_ERROR_OK = 0;

    public static final int TIMA_ERROR_UNKNOWN = -1;

    public static final int TIMA_ERROR_CMD_NOT_EXIST = -2;

    public static final int TIMA_ERROR_CMD_EXEC_FAIL = -3;
    
    public static final int TIMA_ERROR_NETWORK_ERROR = -4;

}
