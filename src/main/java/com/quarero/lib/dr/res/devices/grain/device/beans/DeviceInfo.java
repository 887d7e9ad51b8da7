/*
 * Carries the two device-info values the connect reads; version is later copied into
 * AllSettings.version.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

/**
 * Reply to CMD_GET_DEVICE_INFO: the firmware version, and the solution name, which tells whether
 * the device wants heartbeats (it contains "heartbeat").
 */
public class DeviceInfo extends DeviceResponse {
	public String version;
	public String solution;
}
