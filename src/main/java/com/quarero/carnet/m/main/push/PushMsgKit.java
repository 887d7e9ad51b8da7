/*
 * Keeps push state in one private preferences file: a JSON array of raw monitor-push strings under
 * "push", newest first, plus one boolean new-message flag per module key. Unread checks parse each
 * stored string into a PushMsg and test its monitorType and taskStatus. Clean methods remove
 * matching strings, rewrite the array and send ACTION_UPDATE_PUSH_MSG through
 * LocalBroadcastManager so screens refresh. Preference access goes through the running Application
 * found by reflection, so reads and writes need no Context.
 */
package com.quarero.carnet.m.main.push;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushMsgKit {
	/** 刷新推送消息 */
	public static final String ACTION_UPDATE_PUSH_MSG = "com.quarero.carnet.m.main.push.ACTION" +
			"_UPDATE_PUSH_MSG";
	/** ONROAD消息 */
	public static final String MSG_ONROAD = "MSG_ONROAD";
	/** 广告消息 */
	public static final String MSG_AD = "MSG_AD";
	/** 违章消息 */
	public static final String MSG_VIOLATE = "MSG_VIOLATE";
	/** 设备异常消息 */
	public static final String MSG_ABNORMAL = "MSG_ABNORMAL";
	
	public static final String SP_NAME = "com.quarero.carnet.util.PushMsgKit";
	
	public static String SPUtilgetString(String key, String defaultValue) {
		SharedPreferences sp = currentApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	public static void SPUtilputString(String key, String value) {
		SharedPreferences sp =
				currentApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the new value is on disk when this returns.
		sp.edit().putString(key, value).commit();
	}
	
	private static boolean getSPBoolean(String key, boolean defaultValue) {
		SharedPreferences sp = currentApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	
	private static void putSPBoolean(String key, boolean value) {
		SharedPreferences sp =
				currentApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Calls ActivityThread.currentApplication by reflection; any Throwable during lookup or
	 * invocation becomes a RuntimeException, so every preference helper here throws rather than
	 * falling back to a default.
	 */
	private static Application currentApplication() {
		try {
			Class c = Class.forName("android.app.ActivityThread");
			Method get = c.getMethod("currentApplication");
			get.setAccessible(true);
			return (Application) get.invoke(null);
		} catch (Throwable e) {
			throw new RuntimeException("Failed to get current application!");
		}
	}
	
	/**
	 * 清空推送报警消息
	 */
	public static void cleanAlarmMsg(Context context) {
		// Removes every stored message whose monitorType is WARNING or CRASH and keeps real-time
		// ones; entries that parse to null are kept. The list is rewritten and a broadcast sent
		// even if nothing matched.
		List<String> pushMsgs = getPushMessage();
		if (pushMsgs != null) {
			List<String> removePushMsgs = new ArrayList<>();
			for (String pushStr : pushMsgs) {
				PushMsg pushMsg = parseMsg(pushStr);
				if (pushMsg == null) {
					continue;
				}
				String msgType = pushMsg.monitorType;
				if ("WARNING".equals(msgType) || "CRASH".equals(msgType)) {
					removePushMsgs.add(pushStr);
				}
			}
			// Matches are collected first and removed after the loop, because removing inside the
			// for-each would throw ConcurrentModificationException.
			pushMsgs.removeAll(removePushMsgs);
			updatePushMessage(pushMsgs);
			sendPushUpdateBroadcast(context);
		}
	}
	
	private static final String MONITOR_REAL_TIME = "REAL_TIME";
	private static final String MONITOR_WARNING = "WARNING";
	private static final String MONITOR_CRASH = "CRASH";
	
	/**
	 * 清空监控消息
	 */
	public static void cleanMonitorMsg(Context context) {
		// Removes every REAL_TIME message whatever its taskStatus, so it also clears entries that
		// hasUnreadMonitorMsg would not count.
		List<String> pushMsgs = getPushMessage();
		if (pushMsgs != null) {
			List<String> removePushMsgs = new ArrayList<>();
			for (String pushStr : pushMsgs) {
				PushMsg pushMsg = parseMsg(pushStr);
				if (pushMsg == null) {
					continue;
				}
				String msgType = pushMsg.monitorType;
				if (MONITOR_REAL_TIME.equals(msgType)) {
					removePushMsgs.add(pushStr);
				}
			}
			pushMsgs.removeAll(removePushMsgs);
			updatePushMessage(pushMsgs);
			sendPushUpdateBroadcast(context);
		}
	}
	
	/**
	 * 清空某个模块的新消息标记。
	 */
	public static void cleanNewMsg(Context context, String module) {
		// Only this module's flag changes; the stored message list is untouched, and listeners
		// learn of the change through the broadcast.
		putSPBoolean(module, false);
		sendPushUpdateBroadcast(context);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void clearPushMessage() {
		// Writes an empty string rather than removing the key; getPushMessage turns the resulting
		// null parse into an empty list.
		SPUtilputString("push", "");
	}
	
	private static void sendPushUpdateBroadcast(Context context) {
		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_UPDATE_PUSH_MSG);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	public static List<String> getPushMessage() {
		String json = SPUtilgetString("push", "");
		// Gson returns null for empty input, so a never-written or cleared key yields a new,
		// mutable empty list.
		List<String> pushList =gson.fromJson(json, STRING_LIST_TYPE);
		return pushList == null? new ArrayList<String>() : pushList;
	}
	
	/**
	 * 当有新消息时，记录下。
	 */
	public static void hasNewMsg(String module) {
		putSPBoolean(module, true);
	}
	
	/**
	 * 4G首页是否有新消息
	 */
	public static boolean hasUnread4GMsg() {
		/* 当存在异常消息、有监控消息、有报警消息时，提示*/
		if (hasUnreadAlarmMsg() || hasUnreadMonitorMsg() || isNewMsg(MSG_ABNORMAL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否存在未查看的报警信息
	 */
	public static boolean hasUnreadAlarmMsg() {
		List<String> pushMsgs = getPushMessage();
		boolean hasUnreadAlarm = false;
		for (String pushStr : pushMsgs) {
			PushMsg pushMsg = PushMsgKit.parseMsg(pushStr);
			if (pushMsg == null) {
				continue;
			}
			String msgType = pushMsg.monitorType;
			if (MONITOR_WARNING.equals(msgType) || MONITOR_CRASH.equals(msgType)) {
				hasUnreadAlarm = true;
				break;
			}
		}
		return hasUnreadAlarm;
	}
	
	/**
	 * 是否存在未查看的监控信息
	 */
	public static boolean hasUnreadMonitorMsg() {
		List<String> pushMsgs = getPushMessage();
		boolean hasUnreadMonitor = false;
		for (String pushStr : pushMsgs) {
			PushMsg pushMsg = PushMsgKit.parseMsg(pushStr);
			if (pushMsg != null) {
				String msgType = pushMsg.monitorType;
				String taskStatus = pushMsg.taskStatus;
				if (MONITOR_REAL_TIME.equals(msgType) && "Y".equals(taskStatus)) {
					hasUnreadMonitor = true;
					break;
				}
			}
		}
		return hasUnreadMonitor;
	}
	
	/**
	 * 是否存在广告和onRoad消息
	 */
	public static boolean hasUnreadMsg() {
		// Unlike the 4G check, this reads only the MSG_AD and MSG_ONROAD flags, not the stored
		// list.
		boolean hasUnreadAd = isNewMsg(MSG_AD);
		boolean hasUnreadOnRoad = isNewMsg(MSG_ONROAD);
		return hasUnreadAd || hasUnreadOnRoad;
	}
	
	/**
	 * The TypeToken captures List<String> so Gson builds a typed list; both fields are initialized
	 * when the class loads.
	 */
	private static Type STRING_LIST_TYPE = new TypeToken<List<String>>() {}.getType();
	private static Gson gson = new GsonBuilder().create();
	
	/**
	 * 推送消息是否为报警消息
	 */
	public static boolean isAlarmMsg(PushMsg pushMsg) {
		// Only WARNING counts here, whereas hasUnreadAlarmMsg and cleanAlarmMsg also treat CRASH
		// as an alarm; null gives false.
		if (pushMsg != null) {
			String msgType = pushMsg.monitorType;
			return MONITOR_WARNING.equals(msgType);
		}
		return false;
	}
	
	/**
	 * 判断是否为监控消息
	 */
	public static boolean isMonitorMsg(PushMsg pushMsg) {
		if (pushMsg != null) {
			String msgType = pushMsg.monitorType;
			String taskStatus = pushMsg.taskStatus;
			if (MONITOR_REAL_TIME.equals(msgType) && "Y".equals(taskStatus)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isNewMsg(String module) {
		return getSPBoolean(module, false);
	}
	
	public static PushMsg parseMsg(String pushStr) {
		PushMsg pushMsg = null;
		// Null or empty input returns null without calling Gson, and callers skip such entries.
		if (!TextUtils.isEmpty(pushStr)) {
			pushMsg = gson.fromJson(pushStr, PushMsg.class);
		}
		return pushMsg;
	}
	
	public static void savePushMessage(String push) {
		List<String> pushList = getPushMessage();
		// Inserting at index 0 keeps the list newest first; the whole array is read, changed and
		// rewritten on every save.
		pushList.add(0, push);
		updatePushMessage(pushList);
	}
	
	public static void updatePushMessage(List<String> _list) {
		SPUtilputString("push", gson.toJson(_list));
	}
}
