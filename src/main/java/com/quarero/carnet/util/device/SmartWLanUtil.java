/*
 * On MIUI or EMUI, when that vendor's status call returns 1, this shows a dialog telling the user
 * to turn off the vendor's Wi-Fi helper feature. Its confirm button opens the system Wi-Fi
 * settings. MIUI is checked first and EMUI only when the device is not MIUI, so at most one dialog
 * appears, and none appears on other systems or other status values.
 */
package com.quarero.carnet.util.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * 检测MIUI的WLAN助理或EMUI的WLAN+是否开启，开启时提示用户去系统wifi设置关闭
 */
public class SmartWLanUtil {
    /**
     * The context comes from ContextForever rather than an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required to start the settings screen.
     */
    private static void openSystemWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextForever.get().startActivity(intent);
    }


    /**
     * The act argument serves only as the dialog's owner, so it must be an activity that can still
     * show a window.
     */
    public static void showWlanNoteIfNeed(Activity act) {
        if (MDevice.isMIUI()) {
            if (MDevice.miuiWlanAssistantStatus() == 1) {
                new AlertDialog.Builder(act)
                        .setTitle("提示")
                        .setMessage("连接失败，请关闭 WLAN助理 功能后重新尝试连接！")
                        .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSystemWifiSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();

            }
        } else if (MDevice.isEMUI()) {
            // This branch differs from the MIUI one only in the status call and the feature named
            // in the message.
            if (MDevice.emuiWlanPlusStatus() == 1) {
                new AlertDialog.Builder(act).
                        setTitle("提示")
                        .setMessage("连接失败，请关闭 WLAN+ 功能后重新尝试连接！")
                        .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSystemWifiSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
