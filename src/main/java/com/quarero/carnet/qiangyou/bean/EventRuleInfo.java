/*
 * Plain data holder of six public counters, one per event named by its field; toString prints all
 * of them for logs.
 */
package com.quarero.carnet.qiangyou.bean;

/**
 * 积分事件规则: how many times a day each event earns points.
 */
public class EventRuleInfo {
    public int signTimes;
    public int mirrorScreenTimes;
    public int recordTimes;
    public int sendTopicTimes;
    public int sendCommentTimes;
    public int traceTimes;

    @Override
    public String toString() {
        return "EventRuleInfo{" +
                "signTimes=" + signTimes +
                ", mirrorScreenTimes=" + mirrorScreenTimes +
                ", recordTimes=" + recordTimes +
                ", sendTopicTimes=" + sendTopicTimes +
                ", sendCommentTimes=" + sendCommentTimes +
                ", traceTimes=" + traceTimes +
                '}';
    }
}
