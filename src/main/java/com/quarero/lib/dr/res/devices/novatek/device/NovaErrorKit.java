/*
 * Turns a notification code pushed by the recorder into effects in the app. Depending on the code,
 * it updates the recording flag or sound setting in DrHelper, broadcasts a disconnect request
 * through LocalBroadcastManager, or prepares a message for NotifyKit. Codes with no case go to
 * DrHelper.handleCustomNotify. Unless a case marks itself fully handled, a notification follows,
 * and its arguments depend on the device code reported by DRApplication.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class NovaErrorKit {

    //成功
    private static final int CODE_SUCCESS = 0;
    //录像开始
    private static final int CODE_RECORD_START = 1;
    //录像停止
    private static final int CODE_RECORD_STOP = 2;
    //APP手机端断开连接
    private static final int CODE_DISCONNECT = 3;
    //启动提示音
    private static final int CODE_SOUND_ON = 4;
    //关闭提示音
    private static final int CODE_SOUND_OFF = 5;
    //记录仪端断开连接
    private static final int CODE_REMOTE_DISCONNECT = 6;
    //有新的用户连接上记录仪
    private static final int CODE_NEW_CLIENT_CONNECTED = 7;

    //一般性错误
    private static final int CODE_GENERAL_ERROR = -1;
    //设备忙碌
    private static final int CODE_BUSY = -2;
    //操作超时
    private static final int CODE_TIMEOUT = -3;
    //参数错误
    private static final int CODE_ARGUMENT_ERROR = -4;
    //文件错误
    private static final int CODE_FILE_ERROR = -5;
    //没有权限
    private static final int CODE_NO_PERMISSION = -6;
    //空间太小
    private static final int CODE_SD_SPACE_LOW = -7;
    //SD写入失败
    private static final int CODE_SD_WRITE_FAILED = -8;
    //SD卡速度太慢
    private static final int CODE_SD_TOO_SLOW = -9;
    //电池电量低
    private static final int CODE_BATTERY_LOW = -10;
    //SD卡空间不足，格式化
    private static final int CODE_SD_SPACE_LOW_FORMAT = -11;
    //SD卡文件太多
    private static final int CODE_SD_TOO_MANY_FILES = -12;
    //相机故障
    private static final int CODE_CAMERA_ERROR = -13;
    //传感器故障
    private static final int CODE_SENSOR_ERROR = -14;
    //镜头故障
    private static final int CODE_LENS_ERROR = -15;
    //GPS模组遇到问题
    private static final int CODE_GPS_ERROR = -16;
    //记录仪固件版本异常
    private static final int CODE_FIRMWARE_ERROR = -17;
    //温度过高故障
    private static final int CODE_TEMPERATURE_ERROR = -18;
    //记录仪自动进入紧急升级模式
    private static final int CODE_UPGRADE_ERROR = -19;
    //配置相关错误
    private static final int CODE_CONFIG_ERROR = -20;

    //APP无卡状态
    public static final int APP_NO_SD_CARD = -100;
    public int code;
    public boolean refresh;
    public boolean isRecording;
    public String msg;

    /**
     * ok is set only for recording start and stop, write failure and the no-card code. msg stays
     * null for codes that only change state, so code 1 notifies with ok true and no text.
     */
    public static void parse(int action) {
        boolean ok = false;
        String msg = null;
        //为true时已处理完毕，不再发送通知
        boolean special = false;
        Application app = ContextForever.get();
        switch (action) {
            case CODE_FILE_ERROR://文件错误
                msg = "文件错误，请尝试重启记录仪";
                break;
            case CODE_SD_SPACE_LOW://空间不足
            case CODE_SD_SPACE_LOW_FORMAT:
                // The code is negated for display, so -7 yields "(-7)" and -11 yields "(-11)" in
                // the message.
                msg = "存储卡空间不足，请格式化 (-" + (-(action)) + ")";
                break;
            case CODE_SD_TOO_MANY_FILES:
                msg = "存储卡文件过多，请格式化 (-12)";
                break;
            case CODE_SD_WRITE_FAILED://SD卡写入失败
                // A write failure clears the recording flag, the same update as a stop, as well as
                // warning the user.
                DrHelper.get().isRecording(0);
                msg = "写入内存卡失败，请检查并格式化存储卡";
                ok = true;
                break;
            case CODE_RECORD_START:
                DrHelper.get().isRecording(1);
                ok = true;
                break;
            case CODE_RECORD_STOP:
                DrHelper.get().isRecording(0);
                ok = true;
                break;
            case CODE_BATTERY_LOW:
                msg = "电池电量低";
                break;
            case CODE_NEW_CLIENT_CONNECTED:
                // A new client triggers a disconnect broadcast without the direct extra, plus a
                // toast. The two disconnect codes below add direct=true and show nothing.
                Intent disconnect = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                LocalBroadcastManager.getInstance(app).sendBroadcast(disconnect);
                ToastUtils.showShortSafe("新用户已连接到记录仪");
                special = true;
                break;
            case CODE_DISCONNECT:
            case CODE_REMOTE_DISCONNECT:
                Intent directDisconnect = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                directDisconnect.putExtra("direct", true);
                LocalBroadcastManager.getInstance(app).sendBroadcast(directDisconnect);
                special = true;
                break;
            case CODE_SD_TOO_SLOW:
                msg = "内存卡速度过慢，请换高速卡";
                break;
            case CODE_SOUND_ON:
                // The sound setting is stored as the strings "1" and "0". These cases and the
                // disconnect ones set special, so no notification follows.
                DrHelper.get().soundIndicator("1");
                special = true;
                break;
            case CODE_SOUND_OFF:
                DrHelper.get().soundIndicator("0");
                special = true;
                break;
            // APP_NO_SD_CARD, -100, is public, so callers outside this class can pass it in. It
            // clears the recording flag and sets ok, like a write failure.
            case APP_NO_SD_CARD:
                DrHelper.get().isRecording(0);
                msg = "无存储卡或存储卡异常，请检查并格式化存储卡";
                ok = true;
                break;
            default:
                // Every unlisted code, including 0, -2 and -3, lands here. The return value of
                // handleCustomNotify decides whether the notification below is skipped.
                special = DrHelper.get().handleCustomNotify(action);
                break;
        }
        String device = DRApplication.code();

        LogUtils.i("联咏设备收到机器通知:", "DeviceCode:" + device, "ActionCode:" + action);
        if (!special) {
            // Device code "1034" always passes true as the second argument. "1070" passes ok and
            // first sleeps 500 ms on the calling thread. Any other device uses the two-argument
            // sendDrNotify.
            if (TextUtils.equals(device, "1034")) {
                NotifyKit.sendDrNotify(ok, true, false, msg);
            } else if (TextUtils.equals(device, "1070")) {
                TimaUtils.sleep(500L);
                NotifyKit.sendDrNotify(ok, ok, false, msg);
            } else {
                NotifyKit.sendDrNotify(ok, msg);
            }
        }
    }
}
