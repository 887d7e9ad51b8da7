/*
 * Holds a success flag with error code and message; isSuccessful returns the flag.
 */
package com.quarero.app.vt.plugin.api.response;

public class Response {

    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;

    public boolean isSuccessful() {
        return returnSuccess;
    }
}
