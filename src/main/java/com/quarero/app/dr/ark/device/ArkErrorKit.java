/*
 * Turns a status code pushed by the device into app reactions. Negative codes are error states
 * that show a notification text. Small positive codes are events that update the recording or
 * sound state or broadcast a disconnect. parse keeps two flags: isOk, which is cleared for most
 * errors, and dealed, which suppresses the final notification when a case has already handled
 * itself. Any code with no case goes to DrHelper.handleCustomNotify.
 */
package com.quarero.app.dr.ark.device;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class ArkErrorKit {
    private static final int ERROR_CODE_1 = -1;
    private static final int ERROR_CODE_2 = -2;
    private static final int ERROR_CODE_3 = -3;
    private static final int ERROR_CODE_4 = -4;
    private static final int FILE_ERROR = -5;
    private static final int ERROR_CODE_6 = -6;
    private static final int CARD_SPACE_FULL = -7;

    private static final int CARD_WRITE_FAILED = -8;
    private static final int CARD_TOO_SLOW = -9;
    private static final int BATTERY_LOW = -10;
    private static final int CARD_SPACE_LOW = -11;
    private static final int CARD_FILE_LIMIT_EXCEEDED = -12;
    private static final int ERROR_CODE_13 = -13;
    private static final int ERROR_CODE_14 = -14;
    private static final int ERROR_CODE_15 = -15;
    private static final int ERROR_CODE_16 = -16;
    private static final int ERROR_CODE_17 = -17;
    private static final int ERROR_CODE_18 = -18;
    /**
     * APP_NO_SD_CARD is public and lies outside the -1..-20 range; parse handles it the same way
     * as the write failure.
     */
    public static final int APP_NO_SD_CARD = -100;
    private static final int ERROR_CODE_19 = -19;
    private static final int ERROR_CODE_20 = -20;


    private static final int CODE_NONE = 0;
    private static final int CODE_RECORD_START = 1;
    private static final int CODE_RECORD_STOP = 2;
    private static final int CODE_DISCONNECT = 3;
    private static final int CODE_SOUND_ON = 4;
    private static final int CODE_SOUND_OFF = 5;
    private static final int CODE_DISCONNECT_ALT = 6;
    private static final int CODE_NEW_USER_CONNECTED = 7;

    public String msg; // 错误提示信息
    public boolean isRecording;
    public boolean refresh;
    public int code;

    /**
     * The application context is fetched before the switch because the disconnect cases need it
     * for LocalBroadcastManager. Example: status -13 has no case, so handleCustomNotify(-13)
     * decides, and if it returns false, sendDrNotify(false, null) is sent with no text. Status 0
     * takes the same default path.
     */
    public static void parse(int status) {
        Application context = ContextForever.get();
        boolean isOk = true;
        String msg = null;
        boolean dealed = false;
        switch (status) {
            case FILE_ERROR:
                msg = "文件错误，请尝试重启记录仪";
                isOk = false;
                break;
            case CARD_SPACE_FULL:
                msg = "存储卡空间不足，请格式化 (-7)";
                isOk = false;
                break;
            // Unlike the other card errors, this case and APP_NO_SD_CARD leave isOk true, and they
            // reset the recording state to CODE_NONE before notifying.
            case CARD_WRITE_FAILED:
                DrHelper.get().isRecording(CODE_NONE);
                msg = "写入内存卡失败，请检查并格式化存储卡";
                break;
            case CARD_TOO_SLOW:
                msg = "内存卡速度过慢，请换高速卡";
                isOk = false;
                break;
            case BATTERY_LOW:
                msg = "电池电量低";
                isOk = false;
                break;
            case CARD_SPACE_LOW:
                msg = "存储卡空间不足，请格式化 (-11)";
                isOk = false;
                break;
            case CARD_FILE_LIMIT_EXCEEDED:
                msg = "存储卡文件过多，请格式化 (-12)";
                isOk = false;
                break;
            case APP_NO_SD_CARD:
                DrHelper.get().isRecording(CODE_NONE);
                msg = "无存储卡或存储卡异常，请检查并格式化存储卡";
                break;

            // 录制状态变化不标记为已处理，仍会发送不带提示的通知
            case CODE_RECORD_START:// 开始录制
                DrHelper.get().isRecording(1);
                break;
            case CODE_RECORD_STOP:// 已停止录制
                DrHelper.get().isRecording(0);
                break;
            case CODE_DISCONNECT://记录仪断开连接
            case CODE_DISCONNECT_ALT://记录仪断开连接
                // The extra direct=true is set only for the two disconnect codes; the new-user
                // case sends the same action without it.
                Intent intentDisconnect = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                intentDisconnect.putExtra("direct", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentDisconnect);
                dealed = true;
                break;
            case CODE_SOUND_ON://打开声音
                DrHelper.get().soundIndicator("1");
                dealed = true;
                break;
            case CODE_SOUND_OFF://关闭声音
                DrHelper.get().soundIndicator("0");
                dealed = true;
                break;
            case CODE_NEW_USER_CONNECTED:// 新用户已连接到记录仪
                // This case shows its own toast and marks the status handled, so msg is not also
                // sent as a notification.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT"));
                msg = "新用户已连接到记录仪";
                ToastUtils.showShortSafe(msg);
                dealed = true;
                break;
            default:
                // handleCustomNotify decides whether the status was consumed; isOk is forced false
                // so that an unconsumed code is reported as an error with a null message.
                dealed = DrHelper.get().handleCustomNotify(status);
                isOk = false;
                break;
        }
        // The error cases and the recording start and stop cases reach this call; only the
        // disconnect, sound and new-user cases skip it.
        if (!dealed) {
            NotifyKit.sendDrNotify(isOk, msg);
        }
    }
}
