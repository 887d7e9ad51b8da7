/*
 * Shows a dialog on MIUI or EMUI devices when that vendor's WLAN-assist status check returns 1. It
 * asks the user to turn the feature off and retry, and its positive button opens the system WiFi
 * settings. On other devices, or with any other status, nothing is shown.
 */
package com.quarero.carnet.util.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * 智能WLAN工具类
 */
public class SmartWLanUtil {
    /**
     * 如有必要，弹出提示信息框
     */
    public static void showWlanNoteIfNeed(Activity activity) {
        // MIUI is checked before EMUI, so at most one dialog appears per call.
        if (MDevice.isMIUI()) {
            if (MDevice.miuiWlanAssistantStatus() == 1) {
                // setCancelable(false) means back or outside taps don't close it; only one of the
                // two buttons does.
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("连接失败，请关闭 WLAN助理 功能后重新尝试连接！").setPositiveButton
                        ("去关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSystemWifiSetting();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
        } else if (MDevice.isEMUI()) {
            if (MDevice.emuiWlanPlusStatus() == 1) {
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("连接失败，请关闭 WLAN+ 功能后重新尝试连接！").setPositiveButton
                        ("去关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSystemWifiSetting();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
        }

    }

    /**
     * 跳转到系统WIFI设置
     */
    private static void openSystemWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The settings screen is started from ContextForever.get() rather than the given activity,
        // and starting an activity from a non-Activity context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextForever.get().startActivity(intent);
    }

}
