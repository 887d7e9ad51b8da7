/*
 * Turns a push payload's JSON into a system notification and app-side state. parsePushMsg reads
 * the title, text, moduleKey and param, then, by module, stores an ad, saves a monitor message,
 * sets a new-message flag or uses param as the open URI. Each notification opens MessageActivity
 * carrying a route URI extra. For the ad, monitor, abnormal and on-the-way modules it then
 * broadcasts ACTION_UPDATE_PUSH_MSG with a PushEvent code in "position". Any exception is caught
 * and printed, so a bad payload is dropped without crashing the receiver.
 */
package com.quarero.carnet.m.main.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.push.ad.AdDaoImp;
import com.quarero.carnet.m.main.push.ad.AdInfo;

import org.json.JSONObject;

public class PushNotificationManager {
	private static final String AD_HOME_PATH = "/tcn-wap/page/ad/home.html?token=";
	
	public static final String NOTIFICATION_OPEN_URI = "NOTIFICATION_OPEN_URI";
	private static final String LOG_TAG = "XGNotificationManager";
	
	public static void parsePushMsg(Context context, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(content);
			int position = -1;
			String date = jsonData.optString("date");
			String noticeTitle = jsonData.optString("noticeTitle");
			String noticeContent = jsonData.optString("noticeContent");
			String module = jsonData.optString("moduleKey");
			String param = jsonData.optString("param");
			NotificationManager nm = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			SystemNotifyInfo info = new SystemNotifyInfo();
			// Narrowing the current milliseconds to int keeps only the low 32 bits, so the id may
			// be negative; it also serves as the PendingIntent request code.
			info.id = (int) System.currentTimeMillis();
			info.contentTitle = noticeTitle;
			info.contentText = noticeContent;
			Notification notification = null;
			// optString gives "" for a missing key, so the switch never sees null; an unknown or
			// empty module matches no case, posts nothing and leaves position at -1, so no
			// broadcast is sent.
			switch (module) {
				case PushConstant.ModuleKey.ADINFO:
					// Position is set even when the ad is not shown or its handling fails, because
					// handleAdNotification catches its own exceptions.
					handleAdNotification(context, info, param, date, nm);
					position = PushEvent.MESSAGE_AD;
					break;
				case PushConstant.ModuleKey.MONITORINFO:
					// 保存未读监控数据
					PushMsgKit.savePushMessage(param);
					notification = buildNotificationForRoute(
							context, info, "tima://device", true);
					nm.notify(info.id, notification);
					position = PushEvent.MONITORINFO;
					break;
				case PushConstant.ModuleKey.ABNORMAL:
					PushMsgKit.hasNewMsg(PushMsgKit.MSG_ABNORMAL);
					notification = buildNotificationForRoute(
							context, info, "tima://main", true);
					nm.notify(info.id, notification);
					position = PushEvent.MESSAGE_ABNORMAL;
					break;
				case PushConstant.ModuleKey.ACTIVIES:
					// 活动 or 是URL
					
					notification = buildNotificationForRoute(context, info, param, true);
					nm.notify(info.id, notification);
					break;
				case PushConstant.ModuleKey.ON_THE_WAY:
					// 在路上
					PushMsgKit.hasNewMsg(PushMsgKit.MSG_ONROAD);
					notification = buildNotificationForRoute(
							context, info, "tima://msg", false);
					nm.notify(info.id, notification);
					position = PushEvent.MESSAGE_ONROAD;
					break;
			}
			if(position != -1){
				LocalBroadcastManager.getInstance(context)
						.sendBroadcast(new Intent(PushMsgKit.ACTION_UPDATE_PUSH_MSG)
								.putExtra("position", position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存广告信息到数据库
	 */
	private static long saveAdInfo(Context context, AdInfo adinfo) {
		AdDaoImp adDaoImp = new AdDaoImp(context);
		return adDaoImp.addAdInfo(adinfo);
	}
	
	public static class SystemNotifyInfo {
		public int id;
		public String contentTitle;
		public String contentText;
	}
	
	/**
	 * hasSound only chooses HIGH or DEFAULT priority, and DEFAULT_ALL sound, vibration and lights
	 * apply in both cases. Because info.id is the request code and FLAG_UPDATE_CURRENT is used,
	 * each id gets its own PendingIntent, so one notification's extras do not overwrite another's.
	 */
	private static Notification buildNotification(
			Context context, Intent intent, SystemNotifyInfo info, String uri, boolean hasSound) {
		intent.putExtra(NOTIFICATION_OPEN_URI, uri);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, info.id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context);
		builder.setContentTitle(info.contentTitle)
				.setContentText(info.contentText).setContentIntent(pendingIntent)
				.setTicker(info.contentText)
				.setWhen(System.currentTimeMillis())
				.setPriority(hasSound ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_head)
				;
		// Notification channels exist only from API 26, so the id is set only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId("com.quarero.carnet.m.main");
		}
		return builder.build();
	}
	
	/**
	 * 以消息页 Intent 构建通知,uriFragment 作为打开的 uri 传递
	 */
	private static Notification buildNotificationForRoute(
			Context context, SystemNotifyInfo info, String uriFragment, boolean hasSound) {
		return buildNotification(
				context, createMessageActivityIntent(), info, uriFragment, hasSound);
	}
	
	private static Intent createMessageActivityIntent() {
		// The explicit component plus FLAG_ACTIVITY_CLEAR_TOP brings an existing MessageActivity
		// to the top instead of stacking another, and a new Intent per call keeps extras separate.
		ComponentName cn = new ComponentName(
				"com.quarero.carnet.m.main", "com.quarero.carnet.m.main.MessageActivity");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setComponent(cn);
		return intent;
	}
	
	private static String getDeviceToken(Context context) {
		String keyDevicetoken = "KEY_DEVICETOKEN";
		String spCommonName = "SP_COMMON";
		SharedPreferences preferences = context.getSharedPreferences(spCommonName, Context.MODE_PRIVATE);
		// Returns "" when no token is saved, which leaves the ad URL ending in "token=".
		return preferences.getString(keyDevicetoken, "");
	}
	
	private static void handleAdNotification(
			Context context, SystemNotifyInfo info, String param,
			String date, NotificationManager nm) {
		// Every ad is saved to the database first, whatever its location or status. Missing JSON
		// fields become "" through optString, so the equals checks below never see null.
		try {
			JSONObject jsonObject = new JSONObject(param);
			AdInfo adinfo = new AdInfo();
			adinfo.id = jsonObject.optString("id");
			adinfo.title = jsonObject.optString("title");
			adinfo.startTime = jsonObject.optString("startTime");
			adinfo.endTime = jsonObject.optString("endTime");
			adinfo.status = jsonObject.optString("status");
			adinfo.displayTime = jsonObject.optString("displayTime");
			adinfo.location = jsonObject.optString("location");
			adinfo.adUrl = jsonObject.optString("adUrl");
			adinfo.describe = jsonObject.optString("describe");
			adinfo.downloadUrl = jsonObject.optString("downloadUrl");
			adinfo.serAdInfoTag = jsonObject.optString("serAdInfoTag");
			adinfo.updateDate = date;
			
			long row = saveAdInfo(context, adinfo);
			
			if (adinfo.location.equals(PushConstant.AdLocation.MESSAGE_CENTER)) {
				if (adinfo.status.equals(PushConstant.AdStatus.ACTIVE) ||
						adinfo.status.equals(PushConstant.AdStatus.PREVIEW)) {
					Notification notification;
					// The notification id becomes the row value returned by addAdInfo, replacing
					// the time-based id.
					info.id = (int) row;
					PushMsgKit.hasNewMsg(PushMsgKit.MSG_AD);
					Intent intent = createMessageActivityIntent();
					String deviceToken = getDeviceToken(context);
					// With a saved token "t1", the URL is HOST_DOMAIN_MG followed by
					// "/tcn-wap/page/ad/home.html?token=t1".
					String url = TimaConfig.hosts().HOST_DOMAIN_MG + AD_HOME_PATH + deviceToken;
					intent.putExtra("title", context.getString(R.string.message_ad));
					intent.putExtra("url", url);
					notification = buildNotification(
							context, intent, info, "tima://msg", false);
					nm.notify(info.id, notification);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
