/*
 * Filters the push messages that PushMsgKit keeps as JSON strings, parsing each with Gson into a
 * PushMsg and checking its monitorType. WARNING messages count as alarms. REAL_TIME messages count
 * as monitor messages in the has and is checks only when taskStatus is "Y", while cleanMonitorMsg
 * removes every REAL_TIME message regardless of status. The clean methods write the reduced list
 * back through updatePushMessage; the Context parameters are not used in this code.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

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
		List<String> messages = PushMsgKit.getPushMessage();
		if (messages != null) {
			// Matches are collected first and removed after the loop, because removing from a list
			// while iterating it with for-each would throw ConcurrentModificationException.
			List<String> willRemove = new ArrayList<>();
			for (String msgString : messages) {
				PushMsg msg = parseMsg(msgString);
				if (msg != null) {
					if (WARNING_TYPE.equals(msg.monitorType)) {
						willRemove.add(msgString);
					}
				}
			}
			// removeAll drops every equal string, so repeated copies of the same warning message
			// all go.
			messages.removeAll(willRemove);
			PushMsgKit.updatePushMessage(messages);
		}
	}

	public static void cleanMonitorMsg(Context context) {
		List<String> messages = PushMsgKit.getPushMessage();
		if (messages != null) {
		List<String> willRemove = new ArrayList<>();
			for (String msgString : messages) {
				PushMsg msg = parseMsg(msgString);
				if (msg != null) {
					if (REAL_TIME_TYPE.equals(msg.monitorType)) {
						willRemove.add(msgString);
					}
				}
			}
		messages.removeAll(willRemove);
			PushMsgKit.updatePushMessage(messages);
		}
	}

	/**
	 * Returns the first parsed WARNING message in stored order, or null when there is none; empty
	 * strings parse to null and are skipped.
	 */
	public static PushMsg hasAlarmMsg(Context context) {
		List<String> messages = PushMsgKit.getPushMessage();
		for (String msgString : messages) {
			PushMsg msg = parseMsg(msgString);
			if (msg != null) {
				if (WARNING_TYPE.equals(msg.monitorType)) {
					return msg;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as hasAlarmMsg, but a REAL_TIME message matches only if its taskStatus is "Y".
	 */
	public static PushMsg hasMonitorMsg(Context context) {
		List<String> messages = PushMsgKit.getPushMessage();
		for (String msgString : messages) {
			PushMsg msg = parseMsg(msgString);
			if (msg != null) {
				if (REAL_TIME_TYPE.equals(msg.monitorType) && "Y".equals(msg.taskStatus)) {
					return msg;
				}
			}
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
	 * A null or empty string gives null. A non-empty string that is not valid JSON makes Gson
	 * throw JsonSyntaxException instead of returning null.
	 */
	public static PushMsg parseMsg(String msgString) {
		if (!TextUtils.isEmpty(msgString)) return gson.fromJson(msgString, PushMsg.class);
		return null;
	}
}
