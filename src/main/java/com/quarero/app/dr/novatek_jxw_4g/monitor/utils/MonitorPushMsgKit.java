/*
 * Reads the push messages kept by PushMsgKit as JSON strings and classifies each one by the
 * monitorType field parsed with Gson. "WARNING" marks alarm messages, and "REAL_TIME" marks
 * monitor messages, where hasMonitorMsg and isMonitorMsg also require taskStatus "Y". The clean
 * methods drop every matching string and write the remaining list back. The has methods return the
 * first matching parsed message or null. None of the methods read their Context parameter.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.push.PushMsg;
import com.quarero.carnet.m.main.push.PushMsgKit;

import java.util.ArrayList;
import java.util.List;

public class MonitorPushMsgKit {
    private static final String MONITOR_TYPE = "REAL_TIME";
    private static final String ALARM_TYPE = "WARNING";

    /**
     * One Gson instance with default settings is shared by every parse.
     */
    private static Gson gson = new GsonBuilder()
            .create();

    public static void cleanAlarmMsg(Context context) {
        List<String> pushMsg = PushMsgKit.getPushMessage();
        if (pushMsg != null) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<String> alarmMsgs = new ArrayList<>();
            for (String msg : pushMsg) {
                PushMsg parsedMsg = parseMsg(msg);
                if (parsedMsg == null) continue;
                if (ALARM_TYPE.equals(parsedMsg.monitorType)) {
                    alarmMsgs.add(msg);
                }
            }
            // removeAll drops every string equal to a match, so duplicate copies of a message go
            // too; blank entries are skipped and kept.
            pushMsg.removeAll(alarmMsgs);
            PushMsgKit.updatePushMessage(pushMsg);
        }
    }

    /**
     * Removes REAL_TIME messages whatever their taskStatus, unlike hasMonitorMsg, which only
     * reports those with "Y".
     */
    public static void cleanMonitorMsg(Context context) {
        List<String> pushMsg = PushMsgKit.getPushMessage();
        if (pushMsg != null) {
            List<String> monitorMsgs = new ArrayList<>();
            for (String msg : pushMsg) {
                PushMsg parsedMsg = parseMsg(msg);
                if (parsedMsg == null) continue;
                if (MONITOR_TYPE.equals(parsedMsg.monitorType)) {
                    monitorMsgs.add(msg);
                }
            }
            pushMsg.removeAll(monitorMsgs);
            PushMsgKit.updatePushMessage(pushMsg);
        }
    }

    public static PushMsg hasAlarmMsg(Context context) {
        List<String> pushMsg = PushMsgKit.getPushMessage();
        // Scans in list order and returns the first hit, so an older message wins over a newer one
        // if the list is kept oldest first.
        for (String msg : pushMsg) {
            PushMsg parsedMsg = parseMsg(msg);
            if (parsedMsg == null) continue;
            if (ALARM_TYPE.equals(parsedMsg.monitorType)) {
                return parsedMsg;
            }
        }
        return null;
    }

    public static PushMsg hasMonitorMsg(Context context) {
        List<String> pushMsg = PushMsgKit.getPushMessage();
        for (String msg : pushMsg) {
            PushMsg parsedMsg = parseMsg(msg);
            if (parsedMsg == null) continue;
            if (MONITOR_TYPE.equals(parsedMsg.monitorType) && "Y".equals(parsedMsg.taskStatus)) {
                return parsedMsg;
            }
        }
        return null;
    }

    public static boolean isAlarmMsg(PushMsg pushMsg) {
        if (pushMsg == null) return false;
        return ALARM_TYPE.equals(pushMsg.monitorType);
    }

    public static boolean isMonitorMsg(PushMsg pushMsg) {
        if (pushMsg == null) return false;
        return MONITOR_TYPE.equals(pushMsg.monitorType) && "Y".equals(pushMsg.taskStatus);
    }

    public static PushMsg parseMsg(String msg) {
        // Null or empty input gives null; a non-empty string that is not valid JSON makes Gson
        // throw JsonSyntaxException.
        if (TextUtils.isEmpty(msg)) return null;
        return gson.fromJson(msg, PushMsg.class);
    }
}
