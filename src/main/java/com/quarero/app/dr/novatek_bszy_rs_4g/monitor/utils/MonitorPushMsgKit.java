/*
 * Filters the push messages that PushMsgKit stores as JSON strings, using the monitorType field of
 * each parsed PushMsg. "WARNING" marks an alarm message. "REAL_TIME" marks a monitor message,
 * which hasMonitorMsg and isMonitorMsg also require to have taskStatus "Y". The clean methods
 * remove every stored string of one type and write the rest back with updatePushMessage. The has
 * methods return the first matching message in stored order, or null.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.push.PushMsg;
import com.quarero.carnet.m.main.push.PushMsgKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息管理类
 */
public class MonitorPushMsgKit {

    private static final String WARNING_TYPE = "WARNING";
    private static final String REAL_TIME_TYPE = "REAL_TIME";

    /**
     * Built once in the static initializer and shared by every parseMsg call.
     */
    private static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public static void cleanAlarmMsg(Context context) {
        List<String> msgs = PushMsgKit.getPushMessage();

        if (msgs == null) {
            return;
        }

        //准备一个需要删除的List列表
        List<String> dels = new ArrayList<>();
        // Strings that are empty or parse to null are skipped here, so they stay in the stored
        // list.
        for (String strMsg : msgs) {
            PushMsg msg = parseMsg(strMsg);
            if (msg == null) {
                continue;
            }
            if (WARNING_TYPE.equals(msg.monitorType)) {
                dels.add(strMsg);
            }
        }

        //将需要删除的集合进行删除整理
        msgs.removeAll(dels);
        // Writes the filtered list back. If nothing matched, the same contents are saved
        // unchanged.
        PushMsgKit.updatePushMessage(msgs);
    }

    public static void cleanMonitorMsg(Context context) {
        List<String> msgs = PushMsgKit.getPushMessage();

        if (msgs == null) {
            return;
        }

        //准备一个需要删除的List列表
        List<String> dels = new ArrayList<>();
        // Same pass as cleanAlarmMsg, but for REAL_TIME messages. Their taskStatus is not checked
        // here, so both active and inactive monitor messages are removed.
        for (String strMsg : msgs) {
            PushMsg msg = parseMsg(strMsg);
            if (msg == null) {
                continue;
            }
            if (REAL_TIME_TYPE.equals(msg.monitorType)) {
                dels.add(strMsg);
            }
        }

        //将需要删除的集合进行删除整理
        msgs.removeAll(dels);
        PushMsgKit.updatePushMessage(msgs);
    }

    /**
     * Returns the first WARNING message and does not look at taskStatus, unlike the monitor check
     * below.
     */
    public static PushMsg hasAlarmMsg(Context context) {
        List<String> msgs = PushMsgKit.getPushMessage();

        for (String strMsg : msgs) {
            PushMsg msg = parseMsg(strMsg);
            if (msg == null) {
                continue;
            }
            if (WARNING_TYPE.equals(msg.monitorType)) {
                return msg;
            }
        }
        return null;
    }

    public static PushMsg hasMonitorMsg(Context context) {
        List<String> msgs = PushMsgKit.getPushMessage();
        for (String strMsg : msgs) {
            PushMsg msg = parseMsg(strMsg);
            if (msg == null) {
                continue;
            }
            if (REAL_TIME_TYPE.equals(msg.monitorType)) {
                // A REAL_TIME message whose status is not "Y" is passed over, and the search goes
                // on to later messages.
                if ("Y".equals(msg.taskStatus)) {
                    return msg;
                }
            }
        }
        return null;
    }

    public static boolean isAlarmMsg(PushMsg msg) {
        if (msg == null) {
            return false;
        }
        return WARNING_TYPE.equals(msg.monitorType);
    }

    public static boolean isMonitorMsg(PushMsg msg) {
        if (msg == null) {
            return false;
        }
        return REAL_TIME_TYPE.equals(msg.monitorType) && "Y".equals(msg.taskStatus);
    }

    /**
     * Returns null for null or "" without calling Gson. Any other string goes to Gson.fromJson, so
     * malformed JSON throws instead of returning null.
     */
    public static PushMsg parseMsg(String strMsg) {
        if (TextUtils.isEmpty(strMsg)) {
            return null;
        }
        return gson.fromJson(strMsg, PushMsg.class);
    }
}
