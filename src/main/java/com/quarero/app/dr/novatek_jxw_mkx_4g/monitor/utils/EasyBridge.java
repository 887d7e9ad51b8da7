/*
 * Holds the most recently set alarm item and monitor item in static fields, with currentDataType
 * recording which setter ran last. Both items stay stored side by side; dataType() tells which one
 * is current and returns -1 until either setter has been called.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.AlarmItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities.MonitorItem;

public class EasyBridge {

	public static final int TYPE_ALARM = 0;
	public static final int TYPE_MONITOR = 1;
	private static AlarmItem alarmItem;
	private static int currentDataType = -1;
	private static MonitorItem monitorItem;

	public static final String PAYMENT = "PAYMENT";
	public static final String IMG_POSITION = "POSITION";

	public static int dataType() {
		return currentDataType;
	}
	public static AlarmItem getAlarmItem() {
		return alarmItem;
	}
	public static MonitorItem getMonitorItem() {
		return monitorItem;
	}
	public static void setAlarmItem(AlarmItem item) {
		alarmItem = item;
		currentDataType = TYPE_ALARM;
	}
	public static void setMonitorItem(MonitorItem item) {
		monitorItem = item;
		currentDataType = TYPE_MONITOR;
	}
}
