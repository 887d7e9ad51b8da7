package com.qiniu.android.http;

import org.json.JSONObject;

/**
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): the reply of one upload
 * to the stand-in backend's upload path.
 */
public final class ResponseInfo {
    public static final int CANCELLED = -2;
    public static final int NETWORK_ERROR = -1;

    /**
     * This stub keeps no request id, host or timing fields, unlike Qiniu's.
     */
    public final int statusCode;
    public final JSONObject response;
    public final String error;

    public ResponseInfo(int statusCode, JSONObject response, String error) {
        this.statusCode = statusCode;
        this.response = response;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null && response != null;
    }

    public boolean isCancelled() {
        return statusCode == CANCELLED;
    }

    @Override
    public String toString() {
        return "{ResponseInfo:statusCode:" + statusCode + ", error:" + error + ", response:" + response + "}";
    }
}
