/*
 * Receives Xiaomi push callbacks: successful register results store the registration id in private
 * preferences, and clicked or pass-through messages hand their JSON content to
 * PushNotificationManager.parsePushMsg, while arrived notifications are only logged. Both
 * onCommandResult and onReceiveRegisterResult accept only the register command with result code 0
 * and a non-null argument list, and both then share handleRegId.
 */
package com.quarero.carnet.m.main.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
	private static final String TPUSH_TAG = "TPushReceiver";
	
	/**
	 * Takes the first command argument as the registration id; if the list is empty or that value
	 * is empty, it asks MiPushClient for the id instead. Nothing is written when both sources are
	 * empty, so a previously saved id stays.
	 */
	private void handleRegId(Context context, List<String> cmdArg) {
		// 保存 regId到本地信息中
		String regId = null;
		if (cmdArg.size() > 0) {
			regId = cmdArg.get(0);
		}
		LogUtils.d(TPUSH_TAG, "regId from arguments:" + regId);
		if (TextUtils.isEmpty(regId)) {
			regId = MiPushClient.getRegId(context.getApplicationContext());
			LogUtils.d(TPUSH_TAG, "regId from getRegId:" + regId);
		}
		if (!TextUtils.isEmpty(regId)) {
			saveRegId(context, regId);
		}
	}
	
	private void saveRegId(Context context, String regId) {
		// Stored under "mi_push_regId" in "main_sp_name"; apply updates the in-memory preferences
		// at once and writes to disk in the background.
		SharedPreferences sp = context.getSharedPreferences("main_sp_name", Context.MODE_PRIVATE);
		
		sp.edit().putString("mi_push_regId", regId).apply();
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
		LogUtils.d(TPUSH_TAG, "onCommandResult " + message.toString());
		String cmdArg = message.getCommand();
		List<String> cmdArgs = message.getCommandArguments();
		long resultCode = message.getResultCode();
		
		// A null argument list skips the result entirely; resultCode 0 marks success.
		if (cmdArgs != null) {
			if (MiPushClient.COMMAND_REGISTER.equals(cmdArg) && resultCode == 0) {
				handleRegId(context, cmdArgs);
			}
		}
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
		super.onNotificationMessageArrived(context, miPushMessage);
		LogUtils.d(TPUSH_TAG, "onNotificationMessageArrived " + miPushMessage.toString());
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
		super.onNotificationMessageClicked(context, miPushMessage);
		LogUtils.d(TPUSH_TAG, "onNotificationMessageClicked " + miPushMessage.toString());
		
		// Only the raw content string is passed on; parsePushMsg ignores an empty one.
		PushNotificationManager.parsePushMsg(context, miPushMessage.getContent());
	}
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
		super.onReceivePassThroughMessage(context, miPushMessage);
		LogUtils.d(TPUSH_TAG, "onReceivePassThroughMessage " + miPushMessage.toString());
		
		PushNotificationManager.parsePushMsg(context, miPushMessage.getContent());
	}
	
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		LogUtils.d(TPUSH_TAG, "onReceiveRegisterResult " + message.toString());
		String cmdArg = message.getCommand();
		List<String> cmdArgs = message.getCommandArguments();
		long resultCode = message.getResultCode();
		
		if (cmdArgs != null) {
			if (MiPushClient.COMMAND_REGISTER.equals(cmdArg) && resultCode == 0) {
				if (cmdArgs.size() > 0) {
					String regId = cmdArgs.get(0);
				}
				handleRegId(context, cmdArgs);
			}
		}
	}
}
