/*
 * Holds in static fields one selected alarm item and one selected monitor item, and records which
 * setter ran last. Readers should check dataType before choosing a getter, because the other field
 * is never cleared and keeps its earlier value.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.MonitorItem;

public class EasyBridge {

    public static final int TYPE_ALARM = 0;
    public static final int TYPE_MONITOR = 1;

    public static final String IMG_POSITION = "POSITION";

    public static final String PAYMENT="PAYMENT";


    /**
     * Starts at -1, which matches neither TYPE_ALARM nor TYPE_MONITOR, until one of the setters
     * runs.
     */
    private static int itemType = -1;

    private static AlarmItem alarmItem;
    private static MonitorItem monitorItem;

    public static int dataType() {
        return itemType;
    }

    public static AlarmItem getAlarmItem() {
        return alarmItem;
    }

    public static MonitorItem getMonitorItem() {
        return monitorItem;
    }

    public static void setAlarmItem(AlarmItem alarmItem) {
        EasyBridge.alarmItem = alarmItem;
        EasyBridge.itemType = TYPE_ALARM;
    }

    public static void setMonitorItem(MonitorItem monitorItem) {
        EasyBridge.monitorItem = monitorItem;
        EasyBridge.itemType = TYPE_MONITOR;
    }
}
