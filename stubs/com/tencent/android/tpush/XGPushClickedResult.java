package com.tencent.android.tpush;

/**
 * Stand-in for XG Push's notification action result (see XGPushBaseReceiver).
 */
public class XGPushClickedResult extends XGPushTextMessage {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;
    private final long actionType;

    public XGPushClickedResult(long actionType, String title, String content, String customContent) {
        super(title, content, customContent);
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }
}
