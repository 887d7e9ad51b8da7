/*
 * Keeps one static slot for an alarm item and one for a monitor item, and tracks which setter was
 * called last. dataType returns -1 before either setter runs, then TYPE_ALARM or TYPE_MONITOR for
 * the most recent one. Setting one item never clears the other.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.MonitorItem;

public class EasyBridge {
    public static final int TYPE_ALARM = 0;
    public static final int TYPE_MONITOR = 1;
    public static final String IMG_POSITION = "POSITION";
    public static final String PAYMENT = "PAYMENT";
    /**
     * -1 until setAlarmItem or setMonitorItem is first called.
     */
    private static int currentDataType = -1;
    private static MonitorItem monitorItem;
    private static AlarmItem alarmItem;

    public static int dataType() {
        return currentDataType;
    }

    public static AlarmItem getAlarmItem() {
        return alarmItem;
    }

    public static MonitorItem getMonitorItem() {
        return monitorItem;
    }

    public static void setAlarmItem(AlarmItem alarmItem) {
        EasyBridge.alarmItem = alarmItem;
        currentDataType = TYPE_ALARM;
    }

    public static void setMonitorItem(MonitorItem monitorItem) {
        EasyBridge.monitorItem = monitorItem;
        currentDataType = TYPE_MONITOR;
    }
}
