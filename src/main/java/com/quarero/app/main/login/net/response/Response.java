/*
 * Base response; isSuccessful() reports only the returnSuccess flag, while the error code and
 * message feed ApiErrorCodeChecker.
 */
package com.quarero.app.main.login.net.response;

public class Response {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NETWORK_ERROR = -1000;
    public static final int STATUS_UNKNOWN = -100;

    public String returnErrCode;
    public String returnErrMsg;
    public boolean returnSuccess;

    public boolean isSuccessful() {
        return returnSuccess;
    }
}
