/*
 * A plain holder; current stays null until the reply sets it.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

/**
 * One setting of CMD_GET_ALL_SETTINGS: its current value, as sent with CMD_SET_SETTING.
 */
public class SingleSetting {
	public String current;
}
