/*
 * Sorts and prunes pushed messages held by PushMsgKit. Each raw string is parsed as JSON into a
 * PushMsg. Messages with monitorType WARNING count as alarm messages. Messages with monitorType
 * REAL_TIME and taskStatus Y count as monitor messages. The clean methods write the pruned list
 * back through updatePushMessage. The has methods return the first matching message.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.push.PushMsg;
import com.quarero.carnet.m.main.push.PushMsgKit;

import java.util.ArrayList;
import java.util.List;

public class MonitorPushMsgKit {
    private static final String REAL_TIME_TYPE = "REAL_TIME";
    private static final String WARNING_TYPE = "WARNING";
    private static Gson gson = new GsonBuilder().create();

    public static void cleanAlarmMsg(Context context) {
        List<String> strings = PushMsgKit.getPushMessage();
        if (strings != null) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException. removeAll drops every
            // equal copy of a matched string.
            List<String> removeMsgs = new ArrayList<>();
            for (String str : strings) {
                PushMsg msg = parseMsg(str);
                if (msg != null && WARNING_TYPE.equals(msg.monitorType)) {
                    removeMsgs.add(str);
                }
            }
            strings.removeAll(removeMsgs);
            PushMsgKit.updatePushMessage(strings);
        }
    }

    public static void cleanMonitorMsg(Context context) {
        List<String> strings = PushMsgKit.getPushMessage();
        if (strings != null) {
            List<String> removeMsgs = new ArrayList<>();
            for (String str : strings) {
                PushMsg msg = parseMsg(str);
                // Every REAL_TIME message is removed here whatever its taskStatus, unlike the
                // stricter check in hasMonitorMsg.
                if (msg != null && REAL_TIME_TYPE.equals(msg.monitorType)) {
                    removeMsgs.add(str);
                }
            }
            strings.removeAll(removeMsgs);
            PushMsgKit.updatePushMessage(strings);
        }
    }

    /**
     * Returns the first WARNING message in stored order, or null if none.
     */
    public static PushMsg hasAlarmMsg(Context context) {
        for (String str : PushMsgKit.getPushMessage()) {
            PushMsg msg = parseMsg(str);
            if (msg != null && WARNING_TYPE.equals(msg.monitorType))
                return msg;
        }
        return null;
    }

    public static PushMsg hasMonitorMsg(Context context) {
        for (String str : PushMsgKit.getPushMessage()) {
            PushMsg msg = parseMsg(str);
            // Requires taskStatus Y as well. A REAL_TIME message with any other status is skipped.
            if (msg != null && REAL_TIME_TYPE.equals(msg.monitorType) && "Y".equals(msg.taskStatus))
                return msg;
        }
        return null;
    }

    public static boolean isAlarmMsg(PushMsg msg) {
        return msg != null && WARNING_TYPE.equals(msg.monitorType);
    }

    public static boolean isMonitorMsg(PushMsg msg) {
        return msg != null && REAL_TIME_TYPE.equals(msg.monitorType) && "Y".equals(msg.taskStatus);
    }

    /**
     * A null or empty string yields null. Malformed JSON lets Gson's exception propagate to the
     * caller.
     */
    public static PushMsg parseMsg(String strMsg) {
        if (TextUtils.isEmpty(strMsg))
            return null;
        return gson.fromJson(strMsg, PushMsg.class);
    }
}
