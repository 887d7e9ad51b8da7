/*
 * Reads the stored push message strings from PushMsgKit, parses each as JSON into a PushMsg and
 * sorts them by monitorType. "WARNING" marks a camera alarm and "REAL_TIME" a live video message;
 * a live video message also needs taskStatus "Y" to pass the has and is checks. The clean methods
 * drop every message of one type and write the remaining list back. The has methods return the
 * first match in stored order.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.push.PushMsg;
import com.quarero.carnet.m.main.push.PushMsgKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用车机推送服务数据
 */
public class MonitorPushMsgKit {

    private static Gson gson = new GsonBuilder().create();

    /**
     * 摄像头预警类型
     */
    private static final String warningType = "WARNING";

    /**
     * 实时视频类型
     */
    private static final String realTimeType = "REAL_TIME";


    /**
     * Strings that parse to null, such as empty ones, are kept. removeAll drops every equal copy
     * of a matched string, not just one.
     */
    public static void cleanAlarmMsg(Context context) {
        List<String> list = PushMsgKit.getPushMessage();

        if (list != null) {
            List<String> removeMsgs = new ArrayList<>();
            for (String str : list) {
                PushMsg msg = parseMsg(str);
                if (msg != null && warningType.equals(msg.monitorType)) {
                    removeMsgs.add(str);
                }
            }
            list.removeAll(removeMsgs);
            PushMsgKit.updatePushMessage(list);
        }
    }

    /**
     * Removes every REAL_TIME message whatever its taskStatus, while hasMonitorMsg and
     * isMonitorMsg match only status "Y".
     */
    public static void cleanMonitorMsg(Context context) {
        List<String> list = PushMsgKit.getPushMessage();

        if (list != null) {
            List<String> removeMsgs = new ArrayList<>();
            for (String str : list) {
                PushMsg msg = parseMsg(str);
                if (msg != null && realTimeType.equals(msg.monitorType)) {
                    removeMsgs.add(str);
                }
            }
            list.removeAll(removeMsgs);
            PushMsgKit.updatePushMessage(list);
        }
    }

    /**
     * Unlike the clean methods, this iterates the list without a null check, so it expects
     * getPushMessage to return a list.
     */
    public static PushMsg hasAlarmMsg(Context context) {
        List<String> list = PushMsgKit.getPushMessage();
        for (String str : list) {
            PushMsg msg = parseMsg(str);
            if (msg != null && warningType.equals(msg.monitorType)) {
                return msg;
            }
        }
        return null;
    }

    public static PushMsg hasMonitorMsg(Context context) {
        List<String> list = PushMsgKit.getPushMessage();
        for (String str : list) {
            PushMsg msg = parseMsg(str);
            if (msg != null && realTimeType.equals(msg.monitorType) && "Y".equals(msg.taskStatus)) {
                return msg;
            }
        }
        return null;
    }

    public static boolean isAlarmMsg(PushMsg msg) {
        return msg != null && warningType.equals(msg.monitorType);
    }

    public static boolean isMonitorMsg(PushMsg msg) {
        return msg != null && realTimeType.equals(msg.monitorType) && "Y".equals(msg.taskStatus);
    }

    /**
     * Null or empty input returns null. Other text goes straight to Gson, which throws
     * JsonSyntaxException on malformed JSON.
     */
    public static PushMsg parseMsg(String strMsg) {

        if (TextUtils.isEmpty(strMsg)) {
            return null;
        }
        return gson.fromJson(strMsg, PushMsg.class);
    }
}
