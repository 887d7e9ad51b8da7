/*
 * Turns a device status into a Chinese user message and posts it through NotifyKit with false as
 * the flag; only -100 has its own storage-card text, and every other status gets the unknown-error
 * text.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import com.quarero.lib.dr.res.utils.NotifyKit;

public class HisiErrorKit {

    public static final int APP_SD_ERROR = -100;

    public static void parse(int stauts) {
        String errorInfo;
        switch (stauts) {
            case APP_SD_ERROR:
                errorInfo = "无存储卡或存储卡异常";
                break;
            default:
                errorInfo = "未知错误";
                break;
        }
        NotifyKit.sendDrNotify(false, errorInfo);
    }
}
