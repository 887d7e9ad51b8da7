/*
 * A plain data holder for one call-log row; callTime is kept as text, and callType is one of four
 * values.
 */
package com.quarero.app.vt.phone.bean;

/**
 * One call of the phone's call log.
 */
public class CallLogInfo {
    public enum CallType {
        outgoing, incoming, missed, other
    }

    public String personName;
    public String callNumber;
    public String callTime;
    public CallType callType;
}
