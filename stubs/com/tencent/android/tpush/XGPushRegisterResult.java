package com.tencent.android.tpush;

/**
 * Stand-in for XG Push's registration result (see XGPushBaseReceiver).
 */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
