/*
 * Base of most responses here: a success flag with an error code and message that subclasses
 * inherit.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class Response {
    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;


    /**
     * Returns returnSuccess as is; a newly constructed instance reports false by Java default.
     */
    public boolean isSuccessful() {
        return returnSuccess;
    }

    @Override
    public String toString() {
        return "Response{" +
                "returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
