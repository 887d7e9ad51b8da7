/*
 * Turns integer notification codes into app reactions. Non-negative codes are device commands:
 * they update the recording or sound state in DrHelper, or broadcast a disconnect inside the app.
 * Negative codes are errors that may stop recording and pick a user message. Codes with no case go
 * to DrHelper.handleCustomNotify. At the end, NotifyKit.sendDrNotify receives the sendNotify flag
 * and the message, unless a case marked the code as already handled. The instance fields are not
 * used by parse.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class NovaErrorKit {

    public int code;
    public String msg;
    public boolean isRecording;
    public boolean refresh;

    /**
     * -100 算作app里面的error，用来停止录像并提示用户
     */
    public static final int APP_NO_SD_CARD = -100;

    private static final int CMD_IDLE = 0;
    private static final int CMD_START_RECORD = 1;
    private static final int CMD_STOP_RECORD = 2;
    private static final int CMD_DISCONNECT = 3;
    private static final int CMD_SOUND_ON = 4;
    private static final int CMD_SOUND_OFF = 5;
    private static final int CMD_DISCONNECT_SILENT = 6;
    private static final int CMD_NEW_USER_CONNECTED = 7;

    private static final int ERR_GENERIC = -1;
    private static final int ERR_2 = -2;
    private static final int ERR_3 = -3;
    private static final int ERR_4 = -4;
    private static final int ERR_FILE_ERROR = -5;
    private static final int ERR_6 = -6;
    private static final int ERR_NO_SPACE_7 = -7;
    private static final int ERR_WRITE_FAILED = -8;
    private static final int ERR_CARD_TOO_SLOW = -9;
    private static final int ERR_LOW_BATTERY = -10;
    private static final int ERR_NO_SPACE_11 = -11;
    private static final int ERR_TOO_MANY_FILES = -12;
    private static final int ERR_13 = -13;
    private static final int ERR_14 = -14;
    private static final int ERR_15 = -15;
    private static final int ERR_16 = -16;
    private static final int ERR_17 = -17;
    private static final int ERR_18 = -18;
    private static final int ERR_19 = -19;
    private static final int ERR_20 = -20;

    /**
     * The only entry point: it runs once per code and keeps no state between calls.
     */
    public static void parse(int paramInt) {
        String msg = null;
        boolean sendNotify = true;
        // true 表示已处理，不再发送通知
        boolean isNotified = false;
        Application ctx = ContextForever.get();

        switch (paramInt) {
            // The recording cases leave isNotified false and msg null. So parse(1) sets recording
            // to 1 and then still calls sendDrNotify(true, null).
            case CMD_STOP_RECORD:
                DrHelper.get().isRecording(0);
                break;
            case CMD_START_RECORD:
                DrHelper.get().isRecording(1);
                break;
            case CMD_SOUND_ON:
                isNotified = true;
                DrHelper.get().soundIndicator("1");
                break;
            case CMD_SOUND_OFF:
                isNotified = true;
                DrHelper.get().soundIndicator("0");
                break;
            // Both disconnect codes send the same local broadcast with "direct" set to true.
            // LocalBroadcastManager delivers it only to receivers inside this process.
            case CMD_DISCONNECT:
            case CMD_DISCONNECT_SILENT:
                isNotified = true;
                Intent disConnectIntent = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                disConnectIntent.putExtra("direct", true);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(disConnectIntent);
                break;
            // Sends the same disconnect action but without the "direct" extra, so receivers can
            // tell this case apart, and it shows a toast.
            case CMD_NEW_USER_CONNECTED:
                isNotified = true;
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT"));
                ToastUtils.showShortSafe("新用户已连接到记录仪");
                break;
            // Codes that can stop recording keep sendNotify true; the warning-only errors below
            // set it to false.
            case APP_NO_SD_CARD:
                DrHelper.get().isRecording(0);
                msg = "无存储卡或存储卡异常，请检查并格式化存储卡";
                break;
            case ERR_CARD_TOO_SLOW:
                msg = "内存卡速度过慢，请换高速卡";
                sendNotify = false;
                break;
            case ERR_WRITE_FAILED:
                DrHelper.get().isRecording(0);
                msg = "写入内存卡失败，请检查并格式化存储卡";
                break;
            case ERR_LOW_BATTERY:
                msg = "电池电量低";
                sendNotify = false;
                break;
            // Both no-space codes share one message and append the code, so parse(-7) ends its
            // message with " (-7)".
            case ERR_NO_SPACE_11:
            case ERR_NO_SPACE_7:
                msg = "存储卡空间不足，请格式化 (" + paramInt + ")";
                sendNotify = false;
                break;
            case ERR_TOO_MANY_FILES:
                msg = "存储卡文件过多，请格式化 (" + paramInt + ")";
                sendNotify = false;
                break;
            case ERR_FILE_ERROR:
                msg = "文件错误，请尝试重启记录仪";
                sendNotify = false;
                break;
            // CMD_IDLE and the unnamed error codes have no case and end up here. If
            // handleCustomNotify returns false, sendDrNotify is called with false and a null
            // message.
            default:
                isNotified = DrHelper.get().handleCustomNotify(paramInt);
                sendNotify = false;
                break;
        }

        if (!isNotified) {
            NotifyKit.sendDrNotify(sendNotify, msg);
        }
    }
}
