/*
 * Bundles the parsed settings reply with values taken from other replies, so one object carries
 * the whole device configuration.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

/**
 * Reply to CMD_GET_ALL_SETTINGS. version and the Wi-Fi name and password are filled in by the
 * connect from the device info and the "network_ap" setting.
 */
public class AllSettings extends DeviceResponse {
	public Settings settings;
	public String version;
	public String wifiSSID;
	public String wifiPWD;
	/**
	 * Starts as an empty DynamicConfig rather than null, so readers need no null check.
	 */
	public DynamicConfig dynamicConfig = new DynamicConfig();
}
