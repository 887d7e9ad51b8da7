/*
 * Static hand-off slot that lets one screen pass an alarm item or a monitor item to another. Each
 * setter stores its item and records in type which kind was set last.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities.MonitorItem;

public class EasyBridge {

    public final static int TYPE_ALARM = 0;
    public final static int TYPE_MONITOR = 1;

    public final static String IMG_POSITION = "POSITION";
    public final static String PAYMENT = "PAYMENT";

    /**
     * Stays -1 until a setter runs. Setting one kind does not clear the other item, so dataType is
     * what tells which one is current.
     */
    private static int type = -1;

    private static AlarmItem alarmItem;
    private static MonitorItem monitorItem;

    public static int dataType() {
        return type;
    }

    public static AlarmItem getAlarmItem() {
        return alarmItem;
    }

    public static MonitorItem getMonitorItem() {
        return monitorItem;
    }

    public static void setAlarmItem(AlarmItem alarmItem) {
        EasyBridge.alarmItem = alarmItem;
        type = TYPE_ALARM;
    }

    public static void setMonitorItem(MonitorItem monitorItem) {
        EasyBridge.monitorItem = monitorItem;
        type = TYPE_MONITOR;
    }
}
