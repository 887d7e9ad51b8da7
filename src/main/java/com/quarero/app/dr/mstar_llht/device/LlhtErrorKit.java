/*
 * Turns one status string pushed by the dashcam into app-side actions. Recording and
 * sound-recording changes go to DrHelper. Wi-Fi or power shutdown sends a local disconnect
 * broadcast. Anything unrecognised is offered to DrHelper's custom handler. Known recording and
 * storage statuses, and unknown statuses the handler does not consume, end in a single
 * NotifyKit.sendDrNotify call.
 */
package com.quarero.app.dr.mstar_llht.device;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class LlhtErrorKit {
    public static final String APP_NO_SD_CARD = "SdStatus=UNREADY";
    private static final String VIDEO_RECORD_ON = "VideoRecord=ON";
    private static final String VIDEO_RECORD_OFF = "VideoRecord=OFF";
    private static final String POWER_OFF = "POWER=OFF";
    private static final String WIFI_OFF = "WIFI=OFF";
    private static final String SOUND_RECORD_ON = "SoundRecord=ON";
    private static final String SOUND_RECORD_OFF = "SoundRecord=OFF";
    public int code;
    public boolean isRecording, refresh;
    public String msg;

    /**
     * status must be non-null, because switching on a null String throws NullPointerException. For
     * example, "SdStatus=UNREADY" marks recording as stopped and then notifies with builtInStatus
     * true and the storage-card tip as the message.
     */
    public static void parse(String status) {
        Application ctx = ContextForever.get();
        boolean needNotify = true;
        boolean builtInStatus = true;
        String errorTipMsg = null;
        switch (status) {
            case VIDEO_RECORD_OFF:
                DrHelper.get().isRecording(0);
                break;
            case VIDEO_RECORD_ON:
                DrHelper.get().isRecording(1);
                break;
            case APP_NO_SD_CARD:
                DrHelper.get().isRecording(0);
                errorTipMsg = "无存储卡或存储卡异常，请检查并格式化存储卡";
                break;
            case WIFI_OFF:
            case POWER_OFF://关闭wifi或关闭电源
                // The broadcast goes through LocalBroadcastManager, so only receivers inside this
                // app get it. These two statuses never produce a status notification.
                Intent intent = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                intent.putExtra("direct", true);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                needNotify = false;
                break;
            case SOUND_RECORD_ON://需要开启录音
                DrHelper.get().soundIndicator("1");
                needNotify = false;
                break;
            case SOUND_RECORD_OFF://关闭录音
                DrHelper.get().soundIndicator("0");
                needNotify = false;
                break;
            default:
                //自定义通知处理
                needNotify = !DrHelper.get().handleCustomNotify(0);
                builtInStatus = false;
                break;
        }

        if (needNotify) {
            //业务状态通知专用出口
            NotifyKit.sendDrNotify(builtInStatus, errorTipMsg);
        }
    }
}
