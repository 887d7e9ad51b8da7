package com.tencent.android.tpush;

/**
 * Stand-in for XG Push's shown-notification result (see XGPushBaseReceiver).
 */
public class XGPushShowedResult extends XGPushTextMessage {
    public XGPushShowedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
