/*
 * Holds one alarm item and one monitor item in static fields so they can be passed between
 * screens. Each setter stores its item and records its kind in type, which dataType returns.
 * Setting one kind does not clear the other, so readers should check dataType before choosing a
 * getter.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.MonitorItem;

public class EasyBridge {

    public static final String IMG_POSITION = "POSITION";
    public static final String PAYMENT = "PAYMENT";

    public static final int TYPE_ALARM = 0;
    public static final int TYPE_MONITOR = 1;

    private static AlarmItem alarmItem;
    private static MonitorItem monitorItem;
    /**
     * -1 until either setter has run.
     */
    private static int type = -1;

    public static int dataType(){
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
        EasyBridge.type = TYPE_ALARM;
    }

    public static void setMonitorItem(MonitorItem monitorItem) {
        EasyBridge.monitorItem = monitorItem;
        EasyBridge.type = TYPE_MONITOR;
    }

}
